/*
 * Click handler that dismisses the fragment's mSystemPrivateDialog if it exists, reading the field
 * directly; when it is null the click does nothing.
 */
package com.sylato.fragment;

import android.view.View;

class PrivateAskDismissListener implements View.OnClickListener {

    final MainCameraFragment fragment;

    PrivateAskDismissListener(MainCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mSystemPrivateDialog != null) {
            fragment.mSystemPrivateDialog.dismiss();
        }
    }
}
