package com.sylato.base;

import android.support.v4.app.Fragment;

import com.sylato.util.ActivityHelper;

public class BaseFragment extends Fragment {

    private ActivityHelper mHelper;

    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(getActivity());
        }
        return mHelper;
    }
}
