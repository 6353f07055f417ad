package com.sylato.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.bean.DeviceInfo;
import com.wise.brasalix.R;

public class ToastUtils {

	private static Toast mToast;

	public static void show(Context context, CharSequence text, int duration) {
		if (context == null) {
			return;
		}
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		mToast.show();
	}

	public static void show(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		show(context, context.getText(resId), duration);
	}

	public static void showShort(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShort(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void showLong(Context context, int resId) {
		show(context, resId, Toast.LENGTH_LONG);
	}

	/**
	 * SD卡状态提示框（弹框布局同 LiveViewIPCActivity.showSDCardInfoDialog）。
	 * result 为设备返回的SD卡状态（null 表示设备没有检测到SD卡）
	 */
	public static void showSDCardInfoDialog(Activity activity, int[] result, DeviceInfo deviceInfo) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		View toastView = LayoutInflater.from(activity).inflate(R.layout.dialog_device_del_sd, null);
		final PopupWindow popWindow = new PopupWindow(toastView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView text_title = (TextView) toastView.findViewById(R.id.text_title);
		TextView cancel = (TextView) toastView.findViewById(R.id.comfirm_del_device_cancel);
		ImageView line = (ImageView) toastView.findViewById(R.id.separator);
		TextView comfirm = (TextView) toastView.findViewById(R.id.comfirm_del_device_comfirm);
		TextView content = (TextView) toastView.findViewById(R.id.comfirm_del_device_content);
		TextView content2 = (TextView) toastView.findViewById(R.id.comfirm_del_device_content2);
		TextView content3 = (TextView) toastView.findViewById(R.id.comfirm_del_device_content3);
		TextView content4 = (TextView) toastView.findViewById(R.id.comfirm_del_device_content4);
		TextView comfirm2 = (TextView) toastView.findViewById(R.id.sd_comfirm);
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		};
		toastView.findViewById(R.id.tran_iv).setOnClickListener(dismiss);
		comfirm2.setOnClickListener(dismiss);
		cancel.setOnClickListener(dismiss);
		comfirm.setOnClickListener(dismiss);
		popWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popWindow.dismiss();
				}
				return false;
			}
		});
		popWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.tran));

		content2.setVisibility(View.GONE);
		content3.setVisibility(View.GONE);
		content4.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		comfirm.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		comfirm2.setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);
		if (result == null) {
			// 没有SD卡
			text_title.setVisibility(View.GONE);
			content.setText(R.string.WeiJianCeDaoSDK);
		} else if (result.length > 3 && result[3] > 0) {
			text_title.setVisibility(View.GONE);
			content.setText(R.string.SDKaXieCuoWu);
		} else if (result.length > 4 && result[4] > 0) {
			text_title.setVisibility(View.GONE);
			content.setText(R.string.SDKaDuCuoWu);
		} else if (result.length > 5 && result[5] > 0) {
			text_title.setVisibility(View.VISIBLE);
			text_title.setText(R.string.SDKaSunHuai);
			content.setText(R.string.SheBeiJianCeDaoSDKYSHWFLXJ);
		} else {
			text_title.setVisibility(View.GONE);
			content.setText(R.string.SDKaCuoWu);
		}
		View parent = activity.getWindow().getDecorView();
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
