/*
 * Click handler that steps through two settings jumps from MobileInfoUtils, keeping its progress
 * in MainCameraFragment's clickCount, isjumpPowerDialog and isjumpStartDialog fields. Every branch
 * that acts sets isShowPrivateAsk.
 */
package com.sylato.fragment;

import android.view.View;

import com.sylato.util.MobileInfoUtils;
import com.sylato.util.PreferenceUtil;

class PrivateAskSettingListener implements View.OnClickListener {

    final MainCameraFragment fragment;

    PrivateAskSettingListener(MainCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.isjumpPowerDialog = PreferenceUtil.getInstance().getBoolean("isjumpPowerDialog", true);
        // With clickCount 0 and the stored preference true, a false return from jumpPowerInterface
        // persists isjumpStartDialog false and stays at 0, while a true return moves to 1. The
        // next click then falls to the isjumpStartDialog branch.
        if (fragment.clickCount == 0 && fragment.isjumpPowerDialog) {
            if (!MobileInfoUtils.jumpPowerInterface(fragment.getActivity())) {
                PreferenceUtil.getInstance().putBoolean("isjumpStartDialog", false);
                fragment.clickCount = 0;
                fragment.isShowPrivateAsk = true;
            } else {
                fragment.clickCount = 1;
                fragment.isShowPrivateAsk = true;
            }
        } else if (fragment.isjumpStartDialog) {
            fragment.clickCount = 2;
            fragment.isShowPrivateAsk = true;
            // The field is reread from preferences only after this branch was chosen, so the false
            // written above affects the following click, not this one.
            fragment.isjumpStartDialog = PreferenceUtil.getInstance().getBoolean("isjumpStartDialog", true);
            MobileInfoUtils.jumpStartInterface(fragment.getActivity());
        }
    }
}
