/*
 * Adds a finger lock entry for a device, or updates the entry passed in the intent, and keeps the
 * device's list through SerializableDataUtil. onCreate loads the intent extras and the stored
 * list, then initView sets the title and button text for the chosen mode. A tap on the add button
 * checks the input, matchLockName rejects duplicate names, and showSuccessDialog opens a prompt.
 * The prompt's confirm button calls back into onClick, which rebuilds the list, writes it and
 * finishes with result code 9.
 */
package com.sylato;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.util.SerializableDataUtil;
import com.sylato.util.StringUtils;
import com.sylato.util.ToastUtils;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class AddFingerLockActivity extends BaseActivity implements OnClickListener {
    private ImageView back;
    private TextView title;
    private LinearLayout root_ll2;
    private EditText finger_lock_name_et, finger_lock_pwd_et, finger_lock_username_et, finger_lock_phone_et;
    private TextView add_finger_lock_bt;
    /**
     * Filled from the trimmed fields on each add tap; the confirm branch later builds the bean
     * from name and pwd, so they carry the checked values from the first tap to the second.
     */
    private String name = "", muserName = "", mphone = "", pwd = "";
    private PopupWindow mSystemPromptDialog;

    private DeviceInfo deviceInfo;
    /**
     * Non-null means edit mode; it decides the title, the button text, the dialog message and
     * which stored entry gets replaced.
     */
    private FingerLockBean mEditFingerLockBean;
    private List<FingerLockBean> mFingerLockList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_finger_lock);
        mEditFingerLockBean = (FingerLockBean) getIntent().getSerializableExtra("FingerLockBean");
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        // The list is kept per device; a null read becomes an empty list so the name check,
        // removal and add work the first time a lock is saved.
        mFingerLockList = (List<FingerLockBean>) SerializableDataUtil.readFingerLockObject(deviceInfo);
        if (mFingerLockList == null) {
            mFingerLockList = new ArrayList<>();
        }
        initView();
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        if (null != mEditFingerLockBean) {
            title.setText(getResources().getString(R.string.GengXinZhiNengSuo));
        } else {
            title.setText(getResources().getString(R.string.TianJiaZhiNengSuo));
        }
        back.setImageResource(R.drawable.selector_back_img);
        root_ll2 = (LinearLayout) findViewById(R.id.root_ll2);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        finger_lock_name_et = (EditText) findViewById(R.id.finger_lock_name_et);
        finger_lock_pwd_et = (EditText) findViewById(R.id.finger_lock_pwd_et);
        add_finger_lock_bt = (TextView) findViewById(R.id.add_finger_lock_bt);
        finger_lock_username_et = (EditText) findViewById(R.id.finger_lock_username_et);
        finger_lock_phone_et = (EditText) findViewById(R.id.finger_lock_phone_et);
        add_finger_lock_bt.setOnClickListener(this);
        if (null != mEditFingerLockBean) {
            add_finger_lock_bt.setText(R.string.GengXin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_finger_lock_bt:
                name = finger_lock_name_et.getText().toString().trim();
                pwd = finger_lock_pwd_et.getText().toString().trim();
                muserName = finger_lock_username_et.getText().toString().trim();
                mphone = finger_lock_phone_et.getText().toString().trim();

                if (StringUtils.isEmpty(name)) {
                    ToastUtils.show(this, R.string.QingShuRuSuoMingCheng, Toast.LENGTH_SHORT);
                } else if (StringUtils.isEmpty(pwd) || pwd.length() < 8) {
                    ToastUtils.show(this, R.string.QingShuRu8WeiMiY, Toast.LENGTH_SHORT);
                } else {
                    matchLockName(name);
                }
                break;
            case R.id.back:
                finish();
                break;
            // The prompt's confirm button, given this activity as its listener in
            // showSuccessDialog, so this case only runs after both checks and the duplicate test
            // have passed.
            case R.id.priavte_set_tv:
                if (mSystemPromptDialog != null) {
                    mSystemPromptDialog.dismiss();
                }
                FingerLockBean addFingerLockBean = new FingerLockBean(pwd, name);
                // In edit mode the entry that has the original name is removed first, so an update
                // replaces it instead of leaving both; the new bean is then appended at the end.
                if (null != mEditFingerLockBean) {
                    for (int i = 0; i < mFingerLockList.size(); i++) {
                        if (mFingerLockList.get(i).getName().equals(mEditFingerLockBean.getName())) {
                            mFingerLockList.remove(mFingerLockList.get(i));
                        }
                    }
                }
                mFingerLockList.add(addFingerLockBean);

                // The whole list is written back for this device before finishing, and result code
                // 9 tells the caller the stored locks changed.
                SerializableDataUtil.writeFingerLockObject(mFingerLockList, deviceInfo);
                setResult(9);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * A name clashes when a stored entry already has it, unless edit mode keeps the original name.
     * Editing "Door" and keeping "Door" passes; renaming it to "Gate" while "Gate" exists shows
     * the warning.
     */
    public void matchLockName(String str) {
        boolean isExist = false;
        for (FingerLockBean fingerLockBean : mFingerLockList) {
            if (str.equals(fingerLockBean.getName())
                    && (mEditFingerLockBean == null || !str.equals(mEditFingerLockBean.getName()))) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            ToastUtils.show(this, R.string.NiYiTianJiaGaiSuoMC, Toast.LENGTH_SHORT);
        } else {
            showSuccessDialog();
        }
    }

    public void showSuccessDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_system_private, null);
        // The popup fills the screen and is centred on root_ll2; the control area is hidden so
        // only the single confirm button shows.
        mSystemPromptDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        TextView priavte_set_tv = (TextView) view.findViewById(R.id.priavte_set_tv);
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        RelativeLayout control_rel = (RelativeLayout) view.findViewById(R.id.control_rel);
        TextView private_important_tv = (TextView) view.findViewById(R.id.private_important_tv);
        private_important_tv.setText(R.string.TiShi);
        if (null != mEditFingerLockBean) {
            content_tv.setText(R.string.GengXinChengGong);
        } else {
            content_tv.setText(R.string.TianJiaChengGong);
        }
        priavte_set_tv.setVisibility(View.VISIBLE);
        priavte_set_tv.setText(R.string.QueDing);
        control_rel.setVisibility(View.GONE);
        priavte_set_tv.setOnClickListener(this);
        View tran = (View) view.findViewById(R.id.tran);
        // A tap on this view only dismisses the prompt; nothing is saved unless the confirm button
        // is pressed.
        tran.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSystemPromptDialog.dismiss();
            }
        });
        mSystemPromptDialog.showAtLocation(root_ll2, Gravity.CENTER, 0, 0);
    }

}
