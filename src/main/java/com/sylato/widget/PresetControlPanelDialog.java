/*
 * Lists presets from its own copy of the list and turns taps into calls on a PresetControl. Going
 * to a preset closes the panel; delete, add and refresh leave it open. The panel never edits the
 * list itself. The owner pushes new data with setPresetList and calls changeAddStatus after an add
 * succeeds.
 */
package com.sylato.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylato.bean.PresetInfo;
import com.wise.brasalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时画面里的预置位面板：点一项转到该预置位，删除一项，输入名字添加当前位置为预置位，刷新列表
 */
public class PresetControlPanelDialog extends Dialog implements View.OnClickListener {

	/** 面板的操作交给实时画面去发命令 */
	public interface PresetControl {
		void addPreset(String name);

		void delOnePreset(int cruiseIndex);

		void goPreset(int cruiseIndex);

		void refreshPresetList();
	}

	private Activity mActivity;
	private PresetControl mPresetControl;
	/**
	 * Starts empty so the adapter always has a valid list to read.
	 */
	private List<PresetInfo> mPresetList = new ArrayList<PresetInfo>();
	private PresetAdapter mAdapter;
	private EditText preset_panel_name_et;
	private TextView preset_panel_empty_tv;

	public PresetControlPanelDialog(Activity activity, PresetControl presetControl, List<PresetInfo> presetList) {
		super(activity, R.style.Theme_Transparent);
		mActivity = activity;
		mPresetControl = presetControl;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_preset_control_panel);
		setCanceledOnTouchOutside(true);

		preset_panel_name_et = (EditText) findViewById(R.id.preset_panel_name_et);
		preset_panel_empty_tv = (TextView) findViewById(R.id.preset_panel_empty_tv);
		findViewById(R.id.preset_panel_add_tv).setOnClickListener(this);
		findViewById(R.id.preset_panel_refresh_tv).setOnClickListener(this);

		ListView preset_panel_lv = (ListView) findViewById(R.id.preset_panel_lv);
		mAdapter = new PresetAdapter();
		preset_panel_lv.setAdapter(mAdapter);
		preset_panel_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the preset's own index, not the row position, when sending the command.
				mPresetControl.goPreset(mPresetList.get(position).getPresetIndex());
				dismiss();
			}
		});
		// Must run after mAdapter and the empty label are set, since setPresetList uses both.
		setPresetList(presetList);
	}

	/** 预置位列表有变化（设备推送了新的一项） */
	public void setPresetList(List<PresetInfo> presetList) {
		// Copies the list, so later edits by the caller do not change the rows until the next
		// call. Null gives an empty panel with the empty label shown.
		mPresetList = presetList != null ? new ArrayList<PresetInfo>(presetList) : new ArrayList<PresetInfo>();
		preset_panel_empty_tv.setVisibility(mPresetList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/** 添加成功后清空输入，面板回到可再添加的状态 */
	public void changeAddStatus() {
		preset_panel_name_et.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preset_panel_add_tv:
			// Trimmed, so a name made only of spaces counts as empty.
			String name = preset_panel_name_et.getText().toString().trim();
			if (name.length() == 0) {
				Toast.makeText(mActivity, R.string.QingShuRuYuZhiWeiMC, Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks for an exact, case-sensitive match against the names now listed; a duplicate
			// is rejected with a toast.
			for (PresetInfo info : mPresetList) {
				if (name.equals(info.getPresetName())) {
					Toast.makeText(mActivity, R.string.YuZhiWeiMingChengZhongF, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The field is not cleared here; the owner calls changeAddStatus once the add
			// succeeds.
			mPresetControl.addPreset(name);
			break;
		case R.id.preset_panel_refresh_tv:
			mPresetControl.refreshPresetList();
			break;
		default:
			break;
		}
	}

	private class PresetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPresetList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPresetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.widget_item_preset_panel, null);
			}
			final PresetInfo info = mPresetList.get(position);
			((TextView) convertView.findViewById(R.id.preset_item_name_tv)).setText(info.getPresetName());
			// The listener is set on every bind because rows are recycled. The captured info is
			// this row's current preset, so delete sends the right index.
			convertView.findViewById(R.id.preset_item_del_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPresetControl.delOnePreset(info.getPresetIndex());
				}
			});
			return convertView;
		}
	}
}
