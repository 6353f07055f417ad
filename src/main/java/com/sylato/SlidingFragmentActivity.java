/*
 * A FragmentActivity whose whole window is a MainSlidingMenu. Every setContentView overload leads
 * to the three-argument one, which puts the view into the menu's content area. Every
 * setBehindContentView overload puts its view into the menu area. The menu is created in onCreate,
 * so subclasses must call super.onCreate before setting either view. Whether the menu was open is
 * saved in onSaveInstanceState and restored in onPostCreate. The toggle and show methods hand off
 * to the menu.
 */
package com.sylato;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sylato.manager.callbackif.SlidingActivityBase;
import com.sylato.widget.MainSlidingMenu;

/**
 * 带侧滑菜单的 FragmentActivity：setBehindContentView 设置菜单，setContentView 设置内容
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

    private MainSlidingMenu mSlidingMenu;
    /**
     * Becomes true the first time content is set. This makes sure the sliding menu is attached to
     * the window through super.setContentView only once.
     */
    private boolean mContentAttached = false;
    private boolean mSlidingActionBarEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new MainSlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If a subclass never set any content, an empty FrameLayout is put in, so the menu still
        // becomes the window's content.
        if (!mContentAttached) {
            setContentView(new FrameLayout(this));
        }
        // The saved flag is read only when restoring state, so on a first start the menu stays
        // closed.
        boolean open = savedInstanceState != null && savedInstanceState.getBoolean("SlidingActivityHelper.open");
        if (open) {
            mSlidingMenu.showMenu(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("SlidingActivityHelper.open", mSlidingMenu.isMenuShowing());
    }

    @Override
    public void setContentView(int id) {
        // Inflating with a null root drops the layout root's own layout params. The view is then
        // given MATCH_PARENT params by the next overload.
        setContentView(LayoutInflater.from(this).inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // Only the view goes to the menu; the params are not passed on. Later calls replace the
        // content inside the menu that is already attached.
        mSlidingMenu.setContent(v);
        if (!mContentAttached) {
            mContentAttached = true;
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(LayoutInflater.from(this).inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        // As with the content, only the view is handed to the menu and the params are dropped.
        mSlidingMenu.setMenu(v);
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public MainSlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void toggle() {
        mSlidingMenu.toggle();
    }

    @Override
    public void showContent() {
        mSlidingMenu.showContent();
    }

    @Override
    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    /** 本应用只有左侧菜单，没有右侧（secondary）菜单：显示内容 */
    @Override
    public void showSecondaryMenu() {
        mSlidingMenu.showContent();
    }

    @Override
    public void setSlidingActionBarEnabled(boolean enabled) {
        mSlidingActionBarEnabled = enabled;
    }
}
