package com.sylato.base;

import android.support.v4.app.Fragment;

import com.sylato.SlidingFragmentActivity;
import com.sylato.util.ActivityHelper;

/**
 * 侧滑菜单主界面（MainActivity 内容区）中的页面
 */
public class BaseContentFragment extends Fragment {

    private ActivityHelper mHelper;
    private int mTitleResId;

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(getActivity());
        }
        return mHelper;
    }

    public void setTitle(int resId) {
        mTitleResId = resId;
        if (getActivity() != null) {
            getActivity().setTitle(resId);
        }
    }

    public int getTitleResId() {
        return mTitleResId;
    }

    /** 打开/关闭侧滑菜单 */
    public void toggleSlidingMenu() {
        if (getActivity() instanceof SlidingFragmentActivity) {
            ((SlidingFragmentActivity) getActivity()).toggle();
        }
    }
}
