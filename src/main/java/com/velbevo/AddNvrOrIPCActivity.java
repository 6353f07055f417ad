/*
 * First screen of the add-device flow. It sets its title from the add type and may swap the prompt
 * texts. It then routes its rows to the next screens, each started with request code 1113 and
 * given the add type under "ADDTYPE_CONFIG_STR". When a child returns 1114, that result and its
 * data go to this screen's caller and this screen finishes. Because the screens it opens relay
 * 1114 the same way, a completed add unwinds the whole chain.
 */
package com.velbevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.AddDeivceIpcLanSearchActivity;
import com.sylato.AddDeivceLanSearchActivity;
import com.sylato.base.BaseActivity;
import com.sylato.util.UIFuntionUtil;
import com.wise.brasalix.R;

public class AddNvrOrIPCActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout un_connect_mode, connect_mode, lan_search_ll;
    private TextView direct_mode;
    private ImageView back;
    private TextView title;
    /**
     * Stays -1 when the launching intent has no "ADDTYPE_CONFIG_STR" extra.
     */
    private int addType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Eyedot);
        this.setContentView(R.layout.add_nvr_ipc);
        addType = getIntent().getIntExtra("ADDTYPE_CONFIG_STR",
                -1);
        initView();
    }

    private void initView() {
        un_connect_mode = (LinearLayout) findViewById(R.id.un_connect_network);
        connect_mode = (LinearLayout) findViewById(R.id.connect_network);
        lan_search_ll = (LinearLayout) findViewById(R.id.lan_search_ll);
        direct_mode = (TextView) findViewById(R.id.direct_mode);
        TextView text1 = findViewById(R.id.add_camera_prompt_tv);
        TextView text2 = findViewById(R.id.add_camera_prompt_tv2);
        // The layout's own prompt texts are kept unless UIFuntionUtil.isSineojiAddTip returns
        // true.
        if (UIFuntionUtil.isSineojiAddTip()){
            text1.setText(R.string.ZaiJiXuXiaYiBuZQQQBNDSJ);
            text2.setText(R.string.VelbeVoJieDaoWuXianWL);
        }

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);

        // Only 65280 gets the first title; every other value, including 1 and -1, gets the second.
        if(addType==65280){
            title.setText(getResources().getString(
                    R.string.TianJiaSheXiangJiSheB));
        }else{
            title.setText(getResources().getString(
                    R.string.TianJiaLuXiangJiSheB));
        }

        back.setImageResource(R.drawable.selector_back_img);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.left_ll).setOnClickListener(this);

        un_connect_mode.setOnClickListener(this);
        connect_mode.setOnClickListener(this);
        direct_mode.setOnClickListener(this);
        lan_search_ll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.un_connect_network:
                // No "ENTERCONFIGWAY_CONFIG_STR" is sent, so the next screen reads -1 for it and
                // keeps all the rows its own visibility rules allow.
                Intent intent = new Intent(this,
                        AddNvrOrIPCWithNetWorkStateActivity.class);
                intent.putExtra("ADDTYPE_CONFIG_STR", addType);
                startActivityForResult(intent, 1113);
                break;
            case R.id.connect_network:
                // That screen runs its own Wi-Fi check before going further.
                Intent intent1 = new Intent(this,
                        AddConnectionNvrOrIPCActivity.class);
                intent1.putExtra("ADDTYPE_CONFIG_STR", addType);
                startActivityForResult(intent1, 1113);
                break;
            case R.id.left_ll:
                finish();
                break;
            case R.id.direct_mode:
                break;
            // Unlike the matching row in AddConnectionNvrOrIPCActivity, no Wi-Fi check runs first,
            // and the type is sent under "ADDTYPE_CONFIG_STR".
            case R.id.lan_search_ll:
                if (addType == 1) {
                    Intent intent_lan = new Intent(this,
                            AddDeivceLanSearchActivity.class);
                    intent_lan.putExtra("ADDTYPE_CONFIG_STR", addType);
                    startActivityForResult(intent_lan, 1113);
                } else if (addType == 65280) {
                    Intent intent_lan = new Intent(this,
                            AddDeivceIpcLanSearchActivity.class);
                    intent_lan.putExtra("ADDTYPE_CONFIG_STR", addType);
                    startActivityForResult(intent_lan, 1113);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result up before finishing lets a success deep in the flow close every
        // screen back to the one that started it.
        if (requestCode == 1113 && resultCode == 1114) {
            this.setResult(1114, data);
            finish();
        }
    }
}
