/*
 * Shows the title and three description lines for one brushing mode, chosen by the mode intent
 * extra.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

public class ToothBrushModeAboutActivity extends BaseInflyActivity implements View.OnClickListener {

    public TextView textViewTitle;
    public ImageView ivBack;
    public TextView tvModeAbout1;
    public TextView tvModeAbout2;
    public TextView tvModeAbout3;

    public String mode = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tooth_brush_mode_about);

        // Replaces the default "1". If the starting intent has no mode extra, mode becomes null.
        mode = getIntent().getStringExtra("mode");

        initView();

    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);

        tvModeAbout1 = (TextView) findViewById(R.id.tv_mode_about1);
        tvModeAbout2 = (TextView) findViewById(R.id.tv_mode_about2);
        tvModeAbout3 = (TextView) findViewById(R.id.tv_mode_about3);

        // Values "0", "1" and "2" each pick a title and three texts. Any other value, including
        // null, matches no branch and sets no text here. Calling equals on the literal avoids a
        // NullPointerException when mode is null.
        if ("0".equals(mode)) {
            textViewTitle.setText(R.string.deciduous_teeth_mode_not_s);
            tvModeAbout1.setText(R.string.ruya_introduce_one);
            tvModeAbout2.setText(R.string.ruya_introduce_two);
            tvModeAbout3.setText(R.string.ruya_introduce_three);
        } else if ("1".equals(mode)) {
            textViewTitle.setText(R.string.change_teeth_mode_not_s);
            tvModeAbout1.setText(R.string.huanya_introduce_one);
            tvModeAbout2.setText(R.string.huanya_introduce_two);
            tvModeAbout3.setText(R.string.huanya_introduce_three);
        }else if ("2".equals(mode)) {
            textViewTitle.setText(R.string.permanent_teeth_mode_not_s);
            tvModeAbout1.setText(R.string.hengya_introduce_one);
            tvModeAbout2.setText(R.string.hengya_introduce_two);
            tvModeAbout3.setText(R.string.hengya_introduce_three);
        }

        // The back arrow is the only view routed to onClick, which closes the screen.
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.topbar_back_imageview) {
            finish();
        }
    }

}
