/*
 * Shows a grid of finger locks saved for one device, read and written through SerializableDataUtil
 * and keyed by the DeviceInfo passed in the intent. Tapping a lock opens FingerLockPwdActivity.
 * Tapping the cell past the last lock shows an instruction dialog that leads to
 * AddFingerLockActivity, and long-pressing a lock offers edit or delete. mFingerLockList is the
 * one list shared by the click handlers, the delete action and the adapter, so grid positions
 * index straight into it. Adding and editing both return through request code 9, after which the
 * list is reloaded from storage.
 */
package com.sylato;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.adapter.FingerLockAdapter;
import com.sylato.base.BaseActivity;
import com.sylato.bean.DeviceInfo;
import com.sylato.bean.FingerLockBean;
import com.sylato.util.PermissionUtils;
import com.sylato.util.SerializableDataUtil;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

public class DoorBellHelperActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ImageView back;
    private TextView title;
    private GridView fingerlock_gv;
    private FingerLockBean mCurFingerLockBean;
    private FingerLockAdapter mFingerLockAdapter;
    /**
     * This empty list is replaced by whatever initData reads, so it only lasts until onCreate
     * finishes.
     */
    private List<FingerLockBean> mFingerLockList = new ArrayList<>();
    private DeviceInfo deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_bell_help);
        PermissionUtils.requestPermission(this,4);
        PermissionUtils.requestPermission(this,5);
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        if (deviceInfo == null) {
            // Without a "deviceInfo" extra, a DeviceInfo built from "NOUID" values is used, so
            // storage calls and the extras passed to the next screens never receive null.
            deviceInfo = new DeviceInfo("NOUID", "NOUID", "NOUID", "NOUID", 1);
        }
        // Order matters: initData calls setData on the adapter, which stays null until initView
        // creates it.
        initView();
        initData();
    }

    /**
     * Builds a dialog for one lock with two buttons: edit reopens AddFingerLockActivity in update
     * mode with the lock attached, and delete drops the lock.
     */
    public void showEditLockDialog(FingerLockBean mFingerLockBean) {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View mView = mAlertDialog.getLayoutInflater().inflate(R.layout.dialog_edit_lock, null);
        mAlertDialog.setView(mView);
        TextView lock_name_tv = mView.findViewById(R.id.lock_name_tv);
        lock_name_tv.setText(mFingerLockBean.getName());
        Button edit_lock_btn = mView.findViewById(R.id.edit_lock_btn);
        Button del_lock_btn = mView.findViewById(R.id.del_lock_btn);
        edit_lock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                Intent intent = new Intent(DoorBellHelperActivity.this, AddFingerLockActivity.class);
                intent.putExtra("update", true);
                intent.putExtra("deviceInfo", deviceInfo);
                intent.putExtra("FingerLockBean", mFingerLockBean);
                // Editing uses the same request code 9 as adding, so onActivityResult reloads the
                // list the same way for both.
                startActivityForResult(intent, 9);
            }
        });

        del_lock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the first element equal to the bean; since onItemLongClick took the bean
                // from this same list, it matches that entry.
                mFingerLockList.remove(mFingerLockBean);
                // The whole remaining list is written back for this device before the adapter is
                // refreshed, so the grid and storage agree after a delete.
                SerializableDataUtil.writeFingerLockObject(mFingerLockList, deviceInfo);
                mFingerLockAdapter.setData(mFingerLockList);
                mAlertDialog.dismiss();
            }
        });



        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }


    public void initData() {
        mFingerLockList = (List<FingerLockBean>) SerializableDataUtil.readFingerLockObject(deviceInfo);
        // A null read becomes an empty list, so size() and get() in the click handlers never fail.
        if(mFingerLockList == null){
            mFingerLockList = new ArrayList<>();
        }

        mFingerLockAdapter.setData(mFingerLockList);

    }

    /**
     * Nothing is reloaded on resume; the list changes only through initData after a matching
     * result, or through a delete.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.MenLingZhuShou));
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);

        fingerlock_gv = findViewById(R.id.fingerlock_gv);
        mFingerLockAdapter = new FingerLockAdapter(this);
        fingerlock_gv.setAdapter(mFingerLockAdapter);
        fingerlock_gv.setOnItemClickListener(this);
        fingerlock_gv.setOnItemLongClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the cell after the last lock is the "add" entry
        if(position == mFingerLockList.size()){
            showIndicateDialog();
        }else {
            FingerLockBean mFingerLockBean = mFingerLockList.get(position);
            Intent intent = new Intent(this, FingerLockPwdActivity.class);
            intent.putExtra("deviceInfo", deviceInfo);
            intent.putExtra("mFingerLockBean", mFingerLockBean);
            startActivity(intent);
        }
    }

    public void showIndicateDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View mView = mAlertDialog.getLayoutInflater().inflate(R.layout.dialog_indicate_finger_lock, null);
        mAlertDialog.setView(mView);

        TextView camera_reset_next = (TextView) mView.findViewById(R.id.camera_reset_next);
        camera_reset_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                Intent intent = new Intent(DoorBellHelperActivity.this, AddFingerLockActivity.class);
                intent.putExtra("deviceInfo", deviceInfo);
                startActivityForResult(intent, 9);
            }
        });

        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 9. Any other result, such as a cancel that leaves the default result
        // code, keeps the current list on screen.
        if (requestCode == 9 && resultCode == 9) {
            initData();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // With 3 locks, positions 0 to 2 open the edit dialog. Position 3 is the add cell, so the
        // method returns false and leaves the press unhandled.
        if (position < mFingerLockList.size()) {
            showEditLockDialog(mFingerLockList.get(position));
            return true;
        }
        return false;
    }
}
