package com.sylato.fragment;

import android.view.View;

class MainCameraFragmentClosure28 implements View.OnClickListener {

    final MainCameraFragment fragment;

    MainCameraFragmentClosure28(MainCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mSystemPrivateDialog != null) {
            fragment.mSystemPrivateDialog.dismiss();
        }
    }
}
