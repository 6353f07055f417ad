/*
 * Shows the activity_qa_help layout with the ChangJianWenTi string as its title. onCreate wires
 * the left_ll view to this activity, and onClick closes the screen when that view is tapped and
 * ignores every other id.
 */
package com.velbevo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylato.base.BaseActivity;
import com.wise.brasalix.R;

/**
 * 常见问题（关于 → 常见问题）
 */
public class QAHelpActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_help);
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.ChangJianWenTi));
        // onCreate wires only left_ll to this listener, so its wiring never sends another id to
        // the default branch of onClick.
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
