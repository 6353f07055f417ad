/*
 * Shows the activity_no_notify_help layout under a title bar that carries the ShouBuDaoTongZhi
 * string. The only interaction is a tap on the left_ll view, which onClick answers by finishing
 * the activity.
 */
package com.velbevo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

/**
 * 收不到报警推送怎么办（关于 → 收不到通知）
 */
public class NoNotifyHelpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_notify_help);
        back = (ImageView) findViewById(R.id.back);
        // The back image and its visibility are set here in code, so this screen does not rely on
        // the layout's own image or visibility for that view.
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.ShouBuDaoTongZhi));
        // The listener goes on left_ll, not on the back image, and onClick matches that same id,
        // so the layout id and the case label must stay in step.
        findViewById(R.id.left_ll).setOnClickListener(this);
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
}
