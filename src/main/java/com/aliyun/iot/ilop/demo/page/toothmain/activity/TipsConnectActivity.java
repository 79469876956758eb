/*
 * Shows a tip screen before connecting. A round checkbox gates the button that opens
 * SearchDeviceActivity, and the back arrow closes the screen.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.view.RoundCheckBox;

public class TipsConnectActivity extends BaseInflyActivity {
    public RoundCheckBox rbCheck;
    public Button btnStartConnect;
    public ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_connect);

        rbCheck = (RoundCheckBox)findViewById(R.id.rb_ok_check);
        btnStartConnect = (Button) findViewById(R.id.btn_start_connect);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);

        // Checking the box enables the start button and gives it the btn_selector background.
        // Unchecking disables it and switches to btn_uncheck, so after the first change the
        // button's look matches its enabled state.
        rbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnStartConnect.setEnabled(true);
                    btnStartConnect.setBackground(getResources().getDrawable(R.drawable.btn_selector));
                } else {
                    btnStartConnect.setEnabled(false);
                    btnStartConnect.setBackground(getResources().getDrawable(R.drawable.btn_uncheck));
                }
            }
        });

        btnStartConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so going back from the search screen returns
                // to it.
                Intent intent = new Intent(TipsConnectActivity.this, SearchDeviceActivity.class);
                startActivity(intent);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
