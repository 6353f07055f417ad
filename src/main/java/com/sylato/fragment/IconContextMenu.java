/*
 * Builds a list dialog whose rows show an icon and text, and reports the tapped row's actionTag to
 * the registered listener. Items are added to the adapter first. createMenu builds the AlertDialog
 * once and then reuses it, refreshing the title and rows on each call. The listener is read at
 * click time, so it can be set or replaced at any point before a tap.
 */
package com.sylato.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带图标的上下文菜单（对话框列表），点击一项回调该项的 actionId
 */
public class IconContextMenu implements DialogInterface.OnCancelListener {

    private final Activity parentActivity;
    /**
     * Only returned by getDialogId, for callers that track dialogs by id.
     */
    private final int dialogId;
    private final IconMenuAdapter menuAdapter;
    /**
     * While null, a tap closes the dialog without any callback.
     */
    private IconContextMenuOnClickListener clickHandler = null;
    private AlertDialog mDialog;

    public interface IconContextMenuOnClickListener {
        void onClick(int menuId);
    }

    public IconContextMenu(Activity parent, int id) {
        this.parentActivity = parent;
        this.dialogId = id;
        menuAdapter = new IconMenuAdapter(parentActivity);
    }

    public int getDialogId() {
        return dialogId;
    }

    public void clearItems() {
        menuAdapter.clearItems();
    }

    /**
     * Pass -1 as imageResourceId for a text-only row; any other value is loaded as a drawable
     * right away.
     */
    public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
        menuAdapter.addItem(new IconContextMenuItem(res, title, imageResourceId, actionTag));
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener) {
        clickHandler = listener;
    }

    /** 生成（或取回）菜单对话框 */
    public Dialog createMenu(String menuTitle) {
        // The dialog is created on the first call only. Later calls just update the title and
        // rows, so items added or cleared afterwards appear the next time createMenu runs.
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
            builder.setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    // Looks the item up by its position in the adapter and passes its actionTag
                    // rather than the position, so callers receive their own ids.
                    IconContextMenuItem item = (IconContextMenuItem) menuAdapter.getItem(i);
                    if (clickHandler != null) {
                        clickHandler.onClick(item.actionTag);
                    }
                }
            });
            builder.setInverseBackgroundForced(true);
            mDialog = builder.create();
            mDialog.setOnCancelListener(this);
        }
        // A null or empty title leaves the previous title in place rather than clearing it.
        if (menuTitle != null && menuTitle.length() > 0) {
            mDialog.setTitle(menuTitle);
        }
        // Tells the list to redraw, because items may have changed since the dialog was built.
        menuAdapter.notifyDataSetChanged();
        return mDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cleanup();
    }

    private void cleanup() {
        if (mDialog != null) {
            // Dismiss only hides the dialog; mDialog is kept, so createMenu shows the same
            // instance again.
            mDialog.dismiss();
        }
    }

    protected class IconMenuAdapter extends BaseAdapter {
        private final Activity context;
        private final List<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();

        public IconMenuAdapter(Activity context) {
            this.context = context;
        }

        public void addItem(IconContextMenuItem menuItem) {
            mItems.add(menuItem);
        }

        public void clearItems() {
            mItems.clear();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses actionTag as the row id, so two items with the same tag get the same id.
            return mItems.get(position).actionTag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IconContextMenuItem item = mItems.get(position);
            // Reuses a recycled TextView when one is offered, otherwise makes a new one. Every
            // property is set again below, so a reused row keeps nothing from its old item.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Converts 12 dp to pixels: at density 2.0 this is 24 px, used for the padding on all
            // sides and between icon and text.
            int padding = (int) (12 * density);
            textView.setTag(item);
            textView.setText(item.text);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(padding, padding, padding, padding);
            textView.setCompoundDrawablePadding(padding);
            // A null image (from -1) leaves the row without an icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
            return textView;
        }
    }

    protected class IconContextMenuItem {
        public final CharSequence text;
        public final Drawable image;
        public final int actionTag;

        public IconContextMenuItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
            text = title;
            // Only -1 skips loading; any other id goes to Resources.getDrawable, which throws if
            // the resource does not exist.
            image = imageResourceId != -1 ? res.getDrawable(imageResourceId) : null;
            this.actionTag = actionTag;
        }
    }
}
