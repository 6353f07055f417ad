/*
 * Runs an about or help screen: it shows the installed version name, toggles a saved P2P-mode
 * display flag through a hidden tap sequence on the title, and, depending on checks in
 * UIFuntionUtil and UbiaApplication, offers a language chooser and two help pages. Choosing a
 * language goes from the chooser dialog to a DialogUtil confirmation to commit. Commit writes the
 * "Language" preference and only afterwards sends message 999 to mUpdateHandler. The handler
 * relaunches MainActivity in a cleared task and ends the process, so the stored choice is read on
 * the next start. mAlertDialog is shared between showChooseDialog and every option callback.
 */
package com.sylato;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.sylato.util.DialogUtil;
import com.sylato.util.PreferenceUtil;
import com.sylato.util.ToastUtils;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;
import com.velbevo.NoNotifyHelpActivity;
import com.velbevo.QAHelpActivity;

import java.util.Locale;

public class AboutActivity extends BaseActivity {

	private ImageView back;
	private TextView title;
	/**
	 * Number of fast consecutive taps on the title so far; zero means no sequence is in progress,
	 * and only a slow tap resets it to zero.
	 */
	private int clickcount = 0;
	/**
	 * Time in milliseconds of the last counted tap. Each new tap is compared with it, not with the
	 * first tap of the sequence, so the 500 ms window slides forward with every tap.
	 */
	private long clicktime = 0;
	private TextView version_tv; // 版本
	private long clicknow = 0;

	private TextView current_lan_tv;
	/**
	 * Language chooser built anew by each showChooseDialog call; the option and confirmation
	 * callbacks dismiss whichever instance the field holds when they run.
	 */
	Dialog mAlertDialog;

	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so
	 * messages are handled on that thread's looper, which for an activity is the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 999 is acted on. Each confirmed language choice sends it after the preference
			// is written, and any other message is ignored.
			switch (msg.what) {
			case 999:
				// Restart the app so the new language takes effect
				Intent i = new Intent(AboutActivity.this, MainActivity.class);
				// CLEAR_TASK together with NEW_TASK removes every activity in the existing task,
				// this one included, so MainActivity starts as the only screen.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				// Ending the process right after the launch request means the new MainActivity
				// comes up in a fresh process, so nothing held in memory by the old one carries
				// over and static fields such as UbiaApplication.ISSHOW_P2PMODE start over.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.GuanYu);
		setContentView(R.layout.menu_about);
		// setContentView must run before initView, because every findViewById there would return
		// null without the layout.
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(this.getResources().getString(R.string.GuanYu));
		// The default title text is replaced by the help string under the smart-lock check, so
		// only one of the two is ever shown.
		if(UIFuntionUtil.isSmartLock()){
			title.setText(this.getResources().getString(R.string.BangZhu));
		}

		// Rapid repeated taps on the title enable showing the P2P connection mode
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap starts a sequence. Each later tap less than 500 ms after the
				// previous counted tap adds one, and once the count passes 10, every such tap
				// enables P2P mode again, so the toast repeats. Eleven taps 300 ms apart, from 0
				// to 3000 ms, reach 11 on the last tap and enable it. A tap 500 ms or more after
				// the last counted one disables the mode and resets the count to 0. That tap does
				// not start a new sequence; the next one does.
				if (clickcount == 0) {
					clickcount = clickcount + 1;
					clicktime = System.currentTimeMillis();
				} else if ((System.currentTimeMillis() - clicktime) < 500) {
					clickcount = clickcount + 1;
					clicktime = System.currentTimeMillis();
					if (clickcount > 10) {
						showp2pmode(true);
					}
				} else {
					showp2pmode(false);
					clickcount = 0;
				}
			}
		});
		back.setImageResource(R.drawable.selector_back_img);
		back.setVisibility(View.VISIBLE);
		
		version_tv = (TextView) findViewById(R.id.version_tv);
		findViewById(R.id.velbevo_introduction).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
		});
		// Any failure while reading the package info leaves the version text empty, and unlike
		// getVersionName, no "v" prefix is added.
		try {
		    String pName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		    version_tv.setText(pName);
		} catch (Exception e) {
		    e.printStackTrace();
		    version_tv.setText("");
		}
		
		current_lan_tv =(TextView) findViewById(R.id.current_lan_tv);
		
		// The left header area closes this screen and returns to whatever activity lies under it.
		findViewById(R.id.left_ll).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout change_language_rl = (RelativeLayout) findViewById(R.id.change_language_rl);
		// When showChangeLan is false, the row keeps whatever visibility the layout gives it and
		// gets no click listener.
		if(UIFuntionUtil.showChangeLan()){
			change_language_rl.setVisibility(View.VISIBLE);
			change_language_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				showChooseDialog();
			}
			});
		}
		
		// Both help rows are made visible and wired only under the China setting check; otherwise
		// they keep their layout visibility and have no listeners.
		if(UbiaApplication.isChinaSetting()){
			RelativeLayout rl_notify = (RelativeLayout) findViewById(R.id.notify_rl);
			rl_notify.setVisibility(View.VISIBLE);
			rl_notify.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(AboutActivity.this,NoNotifyHelpActivity.class));
				}
			});
			
			RelativeLayout rl_qa = (RelativeLayout) findViewById(R.id.qa_rl);
			rl_qa.setVisibility(View.VISIBLE);
			rl_qa.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(AboutActivity.this,QAHelpActivity.class));
				}
			});
			
		}
	}

	/**
	 * Saves the flag under "ISSHOW_P2PMODE" and mirrors it into the static
	 * UbiaApplication.ISSHOW_P2PMODE, so running code sees the change without reading preferences.
	 * Only enabling shows a toast.
	 */
	private void showp2pmode(boolean ismode) {
		if (ismode) {
			PreferenceUtil.getInstance().putBoolean("ISSHOW_P2PMODE",
					true);
			UbiaApplication.ISSHOW_P2PMODE = true;
			ToastUtils.showShort(AboutActivity.this, "可以看到连接方式了！");
		} else {
			PreferenceUtil.getInstance().putBoolean("ISSHOW_P2PMODE",
					false);
			UbiaApplication.ISSHOW_P2PMODE = false;
		}
	}


	// 获取版本名字
	private String getVersionName() {
		// Returns the version name with a "v" prefix, so "2.1" becomes "v2.1". If the package is
		// not found the result is just "v", and a null versionName would give "vnull".
		PackageManager packageManager = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "v" + versionName;
	}
	
	/**
	 * Builds a fresh chooser on each call, replaces mAlertDialog with it, then fills and
	 * highlights thirteen options before showing it. The stored language changes only when an
	 * option's confirmation is committed.
	 */
	private void showChooseDialog() {

		mAlertDialog = new Dialog(this,  R.style.Theme_Transparent);
		View view = mAlertDialog.getLayoutInflater().inflate(
				R.layout.item_ipc_setting_choose, null);
		mAlertDialog.setContentView(view);
		TextView setting_title = (TextView) view
				.findViewById(R.id.setting_title_tv);
		TextView options01_tv = (TextView) view.findViewById(R.id.options01_tv);
		TextView options02_tv = (TextView) view.findViewById(R.id.options02_tv);
		TextView options03_tv = (TextView) view.findViewById(R.id.options03_tv);
		TextView options04_tv = (TextView) view.findViewById(R.id.options04_tv);
		TextView options05_tv = (TextView) view.findViewById(R.id.options05_tv);
		TextView options06_tv = (TextView) view.findViewById(R.id.options06_tv);
		TextView options07_tv = (TextView) view.findViewById(R.id.options07_tv);
		TextView options08_tv = (TextView) view.findViewById(R.id.options08_tv);
		TextView options09_tv = (TextView) view.findViewById(R.id.options09_tv);
		TextView options11_tv = (TextView) view.findViewById(R.id.options11_tv);
		TextView options12_tv = (TextView) view.findViewById(R.id.options12_tv);
		TextView options10_tv = (TextView) view.findViewById(R.id.options10_tv);
		TextView options13_tv = (TextView) view.findViewById(R.id.options13_tv);
		// All thirteen rows are set visible here rather than left to the layout's defaults.
		options01_tv.setVisibility(View.VISIBLE);
		options02_tv.setVisibility(View.VISIBLE);
		options03_tv.setVisibility(View.VISIBLE);
		options04_tv.setVisibility(View.VISIBLE);
		options05_tv.setVisibility(View.VISIBLE);
		options06_tv.setVisibility(View.VISIBLE);
		options07_tv.setVisibility(View.VISIBLE);
		options08_tv.setVisibility(View.VISIBLE);
		options09_tv.setVisibility(View.VISIBLE);
		options10_tv.setVisibility(View.VISIBLE);
		options11_tv.setVisibility(View.VISIBLE);
		options12_tv.setVisibility(View.VISIBLE);
		options13_tv.setVisibility(View.VISIBLE);
		setting_title.setText(getString(R.string.QieHuanYuYan));
		options01_tv.setText(getString(R.string.JianTiZhongWen));
		options02_tv.setText(getString(R.string.English));
		options03_tv.setText(getString(R.string.TiếngViệt));
		options04_tv.setText(getString(R.string.Italiano));
		options05_tv.setText(getString(R.string.Français));
		options06_tv.setText(getString(R.string.Deutsch));
		options07_tv.setText(getString(R.string.Español));
		options08_tv.setText(getString(R.string.RiBenYu));
		options09_tv.setText(getString(R.string.GenSuiXiTong));
		options10_tv.setText(getString(R.string.Русскийязык));
		options11_tv.setText(getString(R.string.PuTaoYa));
		options12_tv.setText(getString(R.string.HanYu));
		options13_tv.setText(getString(R.string.BoLangYu));
		// Highlights the option matching the exact string returned by getLanguageEnv; if no branch
		// matches, no option is highlighted. Portuguese matches three forms, "pt", "pt-BR" and
		// "pt-PT", and all of them map to option 11.
		String lan = UbiaApplication.getLanguageEnv();
		if ("zh-CN".equals(lan)) {
			options01_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		} else if ("English".equals(lan)) {
			options02_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		} else if("pt".equals(lan)||"pt-BR".equals(lan)||"pt-PT".equals(lan)){
			options11_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}else if("vi".equals(lan)){
			options03_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("Italy".equals(lan)){
			options04_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("France".equals(lan)){
			options05_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("de".equals(lan)){
			options06_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("es".equals(lan)){
			options07_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("Japan".equals(lan)){
			options08_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("ru".equals(lan)){
			options10_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("auto".equals(lan)){
			options09_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("kr".equals(lan)){
			options12_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		else if("pl".equals(lan)){
			options13_tv.setTextColor(getResources().getColor(
					R.color.blue_light));
		}
		// Each option closes the chooser first and only then asks for confirmation, so the two
		// dialogs never stack. The dismissal repeated in commit and cancel has no further effect
		// on a dialog that is already dismissed.
		options01_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
								+ "", new DialogUtil.Dialogcallback() {
							
					@Override
					public void commit() {
						// Locale.SIMPLIFIED_CHINESE.getLanguage() is "zh", so only the language
						// part is stored and the region is dropped.
						PreferenceUtil.getInstance().putString(
								"Language",
								Locale.SIMPLIFIED_CHINESE.getLanguage());
						mAlertDialog.dismiss();
						// Sent after putString, so the write is requested before the restart
						// begins.
						mUpdateHandler.sendEmptyMessage(999);
					}
							
					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options11_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
								+ "", new DialogUtil.Dialogcallback() {
							
					@Override
					public void commit() {
						// Stores plain "pt"; the highlight check also accepts "pt-BR" and "pt-PT",
						// but this option writes neither.
						PreferenceUtil.getInstance().putString(
								"Language",
								"pt");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}
							
					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options13_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
								+ "", new DialogUtil.Dialogcallback() {
							
					@Override
					public void commit() {
						// Polish is stored as the literal "pl", the same string the highlight
						// check tests for option 13.
						PreferenceUtil.getInstance().putString(
								"Language",
								"pl");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}
							
					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});

		options02_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
								+ "", new DialogUtil.Dialogcallback() {
							
					@Override
					public void commit() {
						// Locale.ENGLISH.getLanguage() yields "en".
						PreferenceUtil.getInstance().putString(
								"Language",
								Locale.ENGLISH.getLanguage());
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}
							
					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options03_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Vietnamese is stored as the literal "vi", matching the highlight test
						// for option 03.
						PreferenceUtil.getInstance().putString(
								"Language",
								"vi");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options04_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Locale.ITALY.getLanguage() yields "it", the language part of it_IT.
						PreferenceUtil.getInstance().putString(
								"Language",
								Locale.ITALY.getLanguage()	);
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options05_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Locale.FRANCE.getLanguage() yields "fr", the language part of fr_FR.
						PreferenceUtil.getInstance().putString(
								"Language",
								Locale.FRANCE.getLanguage());
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options06_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Literal "de", which is also the string the highlight check tests for
						// option 06.
						PreferenceUtil.getInstance().putString(
								"Language",
								"de");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options07_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Literal "es", matching the highlight test for option 07.
						PreferenceUtil.getInstance().putString(
								"Language",
								"es");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options08_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Locale.JAPAN.getLanguage() yields "ja", the language part of ja_JP.
						PreferenceUtil.getInstance().putString(
								"Language",
								Locale.JAPAN.getLanguage());
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		options10_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Literal "ru", matching the highlight test for option 10.
						PreferenceUtil.getInstance().putString(
								"Language",
								"ru");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});
			}
		});
		//      韩语
		options12_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Locale.KOREA.getLanguage() yields "ko", the language part of ko_KR.
						PreferenceUtil.getInstance().putString(
								"Language",
								Locale.KOREA.getLanguage());
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});
			}
		});
		//		自动
		options09_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mAlertDialog.dismiss();
				DialogUtil.getInstance().showDelDialog(
						AboutActivity.this,
						getText(R.string.QieHuanYuYan) + "",
						getText(R.string.QieHuanYuYanHouYingYJZQGHYYSFGH)
						+ "", new DialogUtil.Dialogcallback() {

					@Override
					public void commit() {
						// Stores "auto" rather than a language code, the same value the highlight
						// check uses for option 09.
						PreferenceUtil.getInstance().putString(
								"Language",
								"auto");
						mAlertDialog.dismiss();
						mUpdateHandler.sendEmptyMessage(999);
					}

					@Override
					public void cancel() {
						mAlertDialog.dismiss();
					}
				});

			}
		});
		// Shown only after all thirteen listeners are attached, so no option can be tapped before
		// its listener exists.
		mAlertDialog.show();

	}
}
