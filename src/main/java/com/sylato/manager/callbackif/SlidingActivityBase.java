/*
 * Declares what an activity holding a MainSlidingMenu must offer. This covers setting the content
 * behind the main view from a layout ID or a View, showing or toggling the content and the menus,
 * and enabling the sliding action bar.
 */
package com.sylato.manager.callbackif;

import android.view.View;
import android.view.ViewGroup;

import com.sylato.widget.MainSlidingMenu;

public interface SlidingActivityBase {

    public void setBehindContentView(int id);

    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    public void setBehindContentView(View v);

    public MainSlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean enabled);
}
