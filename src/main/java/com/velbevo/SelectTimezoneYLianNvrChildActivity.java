/*
 * Shows the TimeZoneList array as a list, marks the entry at the passed-in index, and scrolls near
 * it. Choosing another entry parses that entry's hour and minute digits into an hour count and
 * hundredths of an hour. These go to CPPPPChannelManagement along with the list position, device
 * uid and the NVR channel taken from the intent. The extras are read in onCreate before initView,
 * which needs mTimezoneIndex to scroll. The inner adapter works directly on the activity's
 * timeZoneList, mTimezoneIndex, dev_uid and mNvrChannel.
 */
package com.velbevo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.CPPPPChannelManagement;
import com.sylato.base.BaseActivity;
import com.sylato.bean.UpdateType;
import com.sylato.util.LogHelper;
import com.wise.brasalix.R;

public class SelectTimezoneYLianNvrChildActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView title;
    private ListView timezonelistview;

    private String[] timeZoneList;
    private ImageView back;

    /**
     * Created while timeZoneList is still null; getCount returns 0 until initView fills the array
     * and notifies the adapter.
     */
    TimezoneListAdapter mListAdapter = new TimezoneListAdapter();

    /**
     * Index of the timezone the device reports now, or 0 without the "TimezoneIndex" extra. It
     * drives the highlight and the initial scroll, and it suppresses a resend when the same row is
     * tapped.
     */
    int mTimezoneIndex;
    UpdateType mUpdateType;
    String dev_uid;
    private int mNvrChannel;
    private int nvrConversionChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.ShiQu);
        setContentView(R.layout.activity_select_timezone_list);
        Bundle bundle = getIntent().getExtras();
        dev_uid = bundle.getString("dev_uid");
        // -1 when the caller gives no "nvrChannel" extra; this value is passed unchanged to
        // SetTimeZoneParam.
        mNvrChannel = bundle.getInt("nvrChannel", -1);
        nvrConversionChannel = bundle.getInt("nvrConversionChannel", -1);
        mTimezoneIndex = bundle.getInt("TimezoneIndex");
        LogHelper.v("test", "mTimezoneIndex =" + mTimezoneIndex);
        // Called only after the extras are read, because the scroll position in initView comes
        // from mTimezoneIndex.
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);

        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.ShiQu));
        back.setImageResource(R.drawable.selector_back_img);

        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        timezonelistview = (ListView) findViewById(R.id.timezonelistview);
        // A list item click just closes the activity; the send happens only in the click listener
        // that getView sets on the row's time_zone_change_rl layout.
        timezonelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                finish();
            }

        });


        // Must be assigned before the length check below and before the adapter is asked for its
        // count.
        timeZoneList = getResources().getStringArray(R.array.TimeZoneList);
        timezonelistview.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();

        // For 40 entries and index 12, 12 < 33, so row 7 is selected and five rows above the
        // current one stay visible. For index 36, row 36 is selected as is.
        if (mTimezoneIndex < timeZoneList.length - 7) {
            timezonelistview.setSelection(mTimezoneIndex - 5);
        } else {
            timezonelistview.setSelection(mTimezoneIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_ll:
                finish();
                break;

            default:
                break;
        }
    }

    class TimezoneListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while the array is not yet loaded.
            return (null == timeZoneList) ? 0 : timeZoneList.length;
        }

        @Override
        public Object getItem(int position) {
            return timeZoneList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates only when there is no recycled view, and caches the three child views in a
            // ViewHolder set as the tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SelectTimezoneYLianNvrChildActivity.this, R.layout.item_time_zone, null);
                holder.timezoneNameView = (TextView) convertView
                        .findViewById(R.id.timezoneName);
                holder.timezoneTimeView = (TextView) convertView
                        .findViewById(R.id.timezoneTime);
                holder.timeZoneChangeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.time_zone_change_rl);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first 13 characters fill the time column and the remainder fills the name
            // column. Entries shorter than 13 characters make subSequence throw.
            String str = timeZoneList[position];
            holder.timezoneTimeView.setText("" + str.subSequence(0, 13));
            holder.timezoneNameView
                    .setText("" + str.subSequence(13, str.length()));

            holder.timeZoneChangeLayout.setTag(position);

            // A fresh listener on every bind ties the click to the position being displayed now,
            // not the one a recycled view last showed.
            holder.timeZoneChangeLayout
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Choosing the timezone that is already set just closes the screen.
                            if (position != mTimezoneIndex) {
                                LogHelper
                                        .v("test", "mTimezoneIndex ="
                                                + mTimezoneIndex
                                                + "   position =" + position);

                                // Reads two digits at characters 6–7 as the hour and 9–10 as the
                                // minutes. parseInt throws NumberFormatException if they are not
                                // digits.
                                int Hour = Integer.parseInt(""
                                        + timeZoneList[position].subSequence(6,
                                        8));
                                int min = Integer.parseInt(""
                                        + timeZoneList[position].subSequence(9,
                                        11));

                                // Positions under 34 use |Hour − 12| and the rest use |Hour + 12|.
                                // An hour field of 03 becomes 9 at position 5 and 15 at position
                                // 50.
                                if (position < 34) {
                                    Hour -= 12;
                                    Hour = Math.abs(Hour);
                                } else {
                                    Hour += 12;
                                    Hour = Math.abs(Hour);
                                }
                                // Converts minutes to hundredths of an hour with truncation: 30
                                // gives 50, 15 gives 25, 40 gives 66.
                                int Mins = (int) (100 * min / 60f);
                                // Unlike the IPC screen, this call also carries mNvrChannel to
                                // select the channel behind the NVR.
                                CPPPPChannelManagement.getInstance()
                                        .SetTimeZoneParam(dev_uid, position, Hour, Mins, mNvrChannel);
                                Log.i("deviceinfo", "Hour =" + Hour + "   min ="
                                        + Mins + "    this.mPostition = "
                                        + position + "   "
                                        + timeZoneList[position] + "  time = "
                                        + timeZoneList[position].subSequence(6,
                                        8) + "  time = "
                                        + timeZoneList[position].subSequence(9,
                                        11));
                            }

                            // Runs for both the unchanged and the changed case, so any tap on the
                            // row layout ends the activity.
                            finish();
                        }
                    });
            // Sets the colour in both cases, since a recycled row would otherwise keep the
            // highlight of the row it showed before.
            if (mTimezoneIndex == position) {
                holder.timezoneNameView.setTextColor(getResources().getColor(
                        R.color.blue_light));
                holder.timezoneTimeView.setTextColor(getResources().getColor(
                        R.color.blue_light));
            } else {
                holder.timezoneNameView.setTextColor(getResources().getColor(
                        R.color.grgray));
                holder.timezoneTimeView.setTextColor(getResources().getColor(
                        R.color.grgray));
            }
            return convertView;
        }

        class ViewHolder {
            TextView timezoneNameView;
            TextView timezoneTimeView;
            RelativeLayout timeZoneChangeLayout;
        }
    }
}
