/*
 * Shows a menu of three brushing modes. Tapping a row opens ToothBrushModeAboutActivity with the
 * chosen mode, and the top bar's back arrow closes the screen. The activity is its own click
 * listener for all four views, wired in onCreate.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activitycb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.BaseInflyActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.activity.ToothBrushModeAboutActivity;

/**
 * 模式
 */

public class BrushModeActivity extends BaseInflyActivity implements View.OnClickListener {

    public LinearLayout llModeOne;
    public LinearLayout llMOdeTwo;
    public LinearLayout llModeThree;
    public TextView textViewTitle;
    public ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_mode);

        llModeOne = findViewById(R.id.ll_mode1);
        llMOdeTwo = findViewById(R.id.ll_mode2);
        llModeThree = findViewById(R.id.ll_mode3);
        llModeOne.setOnClickListener(this);
        llMOdeTwo.setOnClickListener(this);
        llModeThree.setOnClickListener(this);
        textViewTitle = findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.brush_mode_info);
        ivBack = findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);



    }

    @Override
    public void onClick(View v) {
        // Rows ll_mode1 to ll_mode3 map to the mode strings "0", "1" and "2"; any other view
        // reaching this listener is ignored.
        switch (v.getId()) {
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.ll_mode1:
                toModeAbout("0");
                break;
            case R.id.ll_mode2:
                toModeAbout("1");
                break;
            case R.id.ll_mode3:
                toModeAbout("2");
                break;
            default:
                break;
        }
    }

    private void toModeAbout(String modeNumber){
        // The mode travels as a String extra named "mode", so the receiving screen has to read it
        // as a string, not as an int.
        Intent intent = new Intent(this, ToothBrushModeAboutActivity.class);
        intent.putExtra("mode",modeNumber);
        startActivity(intent);
    }
}
