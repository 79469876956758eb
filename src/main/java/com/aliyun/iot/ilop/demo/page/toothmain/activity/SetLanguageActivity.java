/*
 * Language picker. The radio checked on open comes from the "language" preference: 0 auto, 1
 * Chinese, 2 English, and anything else auto. Tapping a radio writes that preference, saves a
 * selection through LocalManageUtil, then restarts into MainActivity.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.page.ilopmain.MainActivity;
import com.aliyun.iot.ilop.demo.page.toothmain.utils.LocalManageUtil;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;

/**
 * 语言设置
 *
 */

public class SetLanguageActivity extends BaseInflyActivity implements View.OnClickListener{

    public ImageView ivBack;
    public TextView textViewTitle;
    public ImageView ivMore;
    public RadioGroup rgLanguage;

    public RadioButton radioButtonAuto;
    public RadioButton radioButtonCn;
    public RadioButton radioButtonEn;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);

        initView();
        // Read as a string with 0 as the default, the same mapping SecondSettingActivity uses for
        // its language label.
        String param1 = SharedPreferencesUtils.getParam(SetLanguageActivity.this,"language",0).toString();

        if (param1.equals("0")){

            rgLanguage.check(R.id.rb_auto);
        }else if (param1.equals("1")){
            rgLanguage.check(R.id.rb_cn);
        }else if (param1.equals("2")){
            rgLanguage.check(R.id.rb_en);
        }else {
            rgLanguage.check(R.id.rb_auto);
        }
    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.set_language);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        ivBack.setOnClickListener(this);

        rgLanguage = (RadioGroup) findViewById(R.id.rg_language_item);
        radioButtonAuto = (RadioButton) findViewById(R.id.rb_auto);
        radioButtonCn = (RadioButton) findViewById(R.id.rb_cn);
        radioButtonEn = (RadioButton) findViewById(R.id.rb_en);

        // Listeners sit on the buttons, not the group, so the check calls in onCreate neither save
        // a choice nor restart.
        radioButtonAuto.setOnClickListener(this);
        radioButtonCn.setOnClickListener(this);
        radioButtonEn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.rb_auto:
                // The preference keeps the radio index read by this screen and the settings label.
                // LocalManageUtil receives its own code for the choice.
                SharedPreferencesUtils.setParam(this,"language",0);
                LocalManageUtil.saveSelectLanguage(this,0);
                restart();
                break;
            case R.id.rb_cn:
                SharedPreferencesUtils.setParam(this,"language",1);
                LocalManageUtil.saveSelectLanguage(this,1);
                restart();
                break;
            case R.id.rb_en:
                SharedPreferencesUtils.setParam(this,"language",2);
                LocalManageUtil.saveSelectLanguage(this,3);
                restart();
                break;
            default:
                break;
        }
    }
    /**
     * Opens MainActivity with params set to "reload" and the alpha fade in place of the normal
     * transition, then finishes this screen.
     */
    private void restart() {
        Intent intent = new Intent(SetLanguageActivity.this, MainActivity.class);
        intent.putExtra("params","reload");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
        finish();
    }
}
