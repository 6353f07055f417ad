/*
 * Settings screen for an alarm sound spinner, three switches, the user's avatar, a password change
 * dialog and links to the about screen and device configuration. Spinner and switch values persist
 * through PreferenceUtil and are restored in onCreate. The avatar is a JPEG on external storage
 * named by userIcon: clicks on it start an image pick with crop extras, and onActivityResult
 * reloads that file into the image view. The password dialog checks its fields and then calls
 * updateLoginPwd, which broadcasts a logout and closes this activity.
 */
package com.sylato.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.sylato.AboutActivity;
import com.sylato.DeviceConfigFragment;
import com.sylato.base.BaseActivity;
import com.sylato.manager.UserManager;
import com.sylato.util.PreferenceUtil;
import com.sylato.widget.MyProgressBar;
import com.sylato.widget.MySwitch;
import com.wise.brasalix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SettingsFragmentActivity extends BaseActivity implements
		View.OnClickListener {

	private Button changePictureButton;
	private Button removePictureButton;
	private ImageView avatarImageView;
	protected static final int RCODE_FROM_ALBUME = 0;
	/**
	 * Equal to RCODE_FROM_ALBUME (0), so both names stand for the same request code.
	 */
	protected static final int REQUEST_CROP_ICON = RCODE_FROM_ALBUME;
	private MySwitch swhChangeVedioPicture;
	private MySwitch swhChangeDecodeType;
	private MySwitch swhChangePushMute;
	private MyProgressBar mProgressBar;
	/**
	 * Base name of the avatar file, "admin" by default; onCreate replaces it with the user name's
	 * part before '@', so "abc@xyz" gives "abc" and the file external-storage-root/abc.jpg.
	 */
	String userIcon = "admin";

	/**
	 * Shared by the change and remove buttons, the avatar image and the right-arrow view, all
	 * wired in onCreate.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_picture:
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				if (userIcon != null) {
					// The picker is asked to write its cropped result straight to the avatar file,
					// with a 1:1 crop scaled to 120 by 120 pixels, if the picker app honours these
					// extras.
					intent.putExtra(
							"output",
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory().getAbsolutePath()
									+ "/" + userIcon + ".jpg")));
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 120);
					intent.putExtra("outputY", 120);
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					startActivityForResult(intent, RCODE_FROM_ALBUME);
				}
				break;
			case R.id.remove_picture:
				if (userIcon != null) {
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/" + userIcon + ".jpg");
					if (file.exists()) {
						// Only the file is removed here; the image view keeps showing the current
						// bitmap.
						file.delete();
					}
				}
				break;
			case R.id.avatar:
			case R.id.profilephoto_ic_action_right:
				// The progress bar is shown on this path only, and onActivityResult dismisses it
				// whatever the result.
				mProgressBar.show();
				Intent intent2 = new Intent(Intent.ACTION_PICK);
				intent2.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				if (userIcon != null) {
					intent2.putExtra(
							"output",
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory().getAbsolutePath()
									+ "/" + userIcon + ".jpg")));
					intent2.putExtra("crop", "true");
					intent2.putExtra("aspectX", 1);
					intent2.putExtra("aspectY", 1);
					intent2.putExtra("outputX", 120);
					intent2.putExtra("outputY", 120);
					intent2.putExtra("scale", true);
					intent2.putExtra("scaleUpIfNeeded", true);
					startActivityForResult(intent2, RCODE_FROM_ALBUME);
				}
				break;
			}
		}
	};

	/**
	 * Opens the file and decodes it; returns null when the file is missing, and BitmapFactory also
	 * yields null when the data cannot be decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("img", "resultCode......" + resultCode);
		// Runs for every result, including a cancelled pick, so the bar never stays on screen.
		mProgressBar.dismiss();
		// Only the result code is checked, not requestCode; on RESULT_OK the picture is reloaded
		// from the file the picker was told to write.
		switch (resultCode) {
		case RESULT_OK:
			if (userIcon != null) {
				File file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/" + userIcon + ".jpg");
				if (file.exists()) {
					Bitmap bitmap = getLoacalBitmap(file.getAbsoluteFile()
							+ "");
					avatarImageView.setImageBitmap(bitmap);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.CaiDan);
		setContentView(R.layout.fragment_profile_settings);

		findViewById(R.id.rlAbout).setOnClickListener(this);

		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.sounds,
				android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		// Apply the adapter to the spinner
		spinner.setAdapter(adapter);

		// The stored index must lie within the sounds array, or setSelection fails.
		spinner.setSelection(PreferenceUtil.getInstance().getInt("ALARMSOUND"));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("选择结果是：", parent.getItemAtPosition(position).toString());
				// Stores the position, not the label, so reordering the sounds array changes what
				// a saved value means.
				PreferenceUtil.getInstance().putInt("ALARMSOUND", position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		swhChangeVedioPicture = (MySwitch) findViewById(R.id.menu_detailswitch);
		// The value is restored before the listener is attached, so restoring it neither writes
		// the preference back nor sends the refresh broadcast.
		swhChangeVedioPicture.setChecked(PreferenceUtil
				.getInstance()
				.getBoolean("IS_THUMBNAIL_CHECKED"));
		swhChangeVedioPicture
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferenceUtil.getInstance().putBoolean(
								"IS_THUMBNAIL_CHECKED", isChecked);
						Log.i("IOTCamera", "设置缩略图 = " + isChecked);
						Intent intent = new Intent();
						// Notifies receivers listening for "action.refreshFriend" that the
						// thumbnail setting changed.
						intent.setAction("action.refreshFriend");
						sendBroadcast(intent);
					}
				});

		swhChangeDecodeType = (MySwitch) findViewById(R.id.menu_decode);
		swhChangeDecodeType.setChecked(PreferenceUtil
				.getInstance()
				.getBoolean("IS_HAREWAREDECODE_CHECKED"));
		swhChangeDecodeType
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferenceUtil.getInstance().putBoolean(
								"IS_HAREWAREDECODE_CHECKED",
								isChecked);
						Log.i("IOTCamera", "设置硬件解码= " + isChecked);
					}
				});

		swhChangePushMute = (MySwitch) findViewById(R.id.menu_muteswitch);
		swhChangePushMute.setChecked(PreferenceUtil
				.getInstance()
				.getBoolean("IS_PUSHMUTE_CHECKED"));
		swhChangePushMute
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferenceUtil.getInstance().putBoolean(
								"IS_PUSHMUTE_CHECKED", isChecked);
						Log.i("IOTCamera", "设置swhChangePushMute = " + isChecked);
					}
				});

		findViewById(R.id.pwd).setOnClickListener(this);
		findViewById(R.id.updatedevice).setOnClickListener(this);
		findViewById(R.id.rlCameraUpgrade).setOnClickListener(this);
		changePictureButton = (Button) findViewById(R.id.change_picture);
		removePictureButton = (Button) findViewById(R.id.remove_picture);
		avatarImageView = (ImageView) findViewById(R.id.avatar);
		changePictureButton.setOnClickListener(avatarClickListener);
		removePictureButton.setOnClickListener(avatarClickListener);
		avatarImageView.setOnClickListener(avatarClickListener);
		findViewById(R.id.profilephoto_ic_action_right).setOnClickListener(
				avatarClickListener);
		// getUser() and its user name must be non-null; an empty name or one without '@' leaves
		// userIcon as "admin".
		String UserName = UserManager.getInstance().getUser().getUserName();
		if (UserName.length() != 0) {
			int index = UserName.indexOf((int) '@');
			if (index != -1) {
				userIcon = UserName.substring(0, index);
			}
		}
		// Shows an avatar saved earlier, if its file exists.
		if (userIcon != null) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + userIcon + ".jpg");
			if (file.exists()) {
				Bitmap bitmap = getLoacalBitmap(file.getAbsoluteFile() + "");
				avatarImageView.setImageBitmap(bitmap);
			}
		}
		// Created last, so it must not be used by anything that runs earlier in onCreate.
		mProgressBar = new MyProgressBar(SettingsFragmentActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updatedevice:
			// DeviceConfigFragment is a Fragment: shown in this screen, back returns here
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, DeviceConfigFragment.getInstance())
					.addToBackStack(null).commit();
			break;
		case R.id.pwd: {
			// The ContextThemeWrapper applies the HoloAlertDialog style to the dialog.
			final AlertDialog dialog = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.HoloAlertDialog))
					.create();
			dialog.setTitle(R.string.XiuGaiMiMa);
			dialog.setIcon(android.R.drawable.ic_menu_more);

			View modifyPwdView = dialog.getLayoutInflater().inflate(
					R.layout.modify_security_code, null);
			dialog.setView(modifyPwdView);
			final EditText etOldPassword = (EditText) modifyPwdView
					.findViewById(R.id.edtOldPassword);
			final EditText etNewPassword = (EditText) modifyPwdView
					.findViewById(R.id.edtNewPassword);
			final EditText etConfirmPassword = (EditText) modifyPwdView
					.findViewById(R.id.edtConfirmPassword);

			Button btnOK = (Button) modifyPwdView.findViewById(R.id.btnOK);
			Button btnCancel = (Button) modifyPwdView
					.findViewById(R.id.btnCancel);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String oldPassword = etOldPassword.getText().toString();
					String newPassword = etNewPassword.getText().toString();
					String confirmPassword = etConfirmPassword.getText()
							.toString();

					// Checks run in order: all three fields filled, old password correct, new
					// equals confirm; the first failure shows a toast and returns, leaving the
					// dialog open for another try.
					if (oldPassword.length() == 0 || newPassword.length() == 0
							|| confirmPassword.length() == 0) {
						Toast.makeText(
								getApplicationContext(),
								getText(R.string.QingShuRuSuoYouXuanX)
										.toString(), Toast.LENGTH_SHORT).show();
						return;
					}
					// Compared ignoring case, so "Abc" matches a stored "abc"; the same holds for
					// the new/confirm check below.
					if (!oldPassword.equalsIgnoreCase(UserManager.getInstance()
							.getUser().getUserPassword())) {
						Toast.makeText(
								getApplicationContext(),
								getText(R.string.JiuMiMaShuRuCuoW).toString(),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!newPassword.equalsIgnoreCase(confirmPassword)) {
						Toast.makeText(
								getApplicationContext(),
								getText(R.string.LiangCiShuRuDeXinMMBYZ)
										.toString(), Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The dialog is dismissed only after updateLoginPwd returns, and that call
						// finishes the activity.
						updateLoginPwd(newPassword);
						dialog.dismiss();
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
			break;
		case R.id.rlAbout:
			startActivity(new Intent(SettingsFragmentActivity.this,
					AboutActivity.class));
			break;
		default:
			break;
		}
	}

	protected void updateLoginPwd(String newPassword) {

		String token = getHelper().getConfig("TOKEN");
		String token_secret = getHelper().getConfig("TOKEN_SECRET");
		String newPwd = newPassword.trim();
		String user_name = getHelper().getConfig("USER_NAME");
		// a new password: the shell logs out, the user signs in again
		sendBroadcast(new Intent("action.doLogout"));
		// Closes the settings screen once the logout broadcast has been sent.
		finish();
	}
}
