/*
 * Shares the device whose iotId arrives as an intent extra with another user's account, given
 * either as a phone number or as an e-mail address. Two submit paths reach shareDevice. The
 * toolbar "commit" text reads etInputAccount and checks it against a per-mode regex. The FAB reads
 * inputEditText and is enabled only while validate accepts it. The isMobile flag, switched by the
 * two tabs, picks the input type, the country-code visibility and the "MOBILE"/"EMAIL" account
 * type. The dialing code starts from a saved preference, can be changed through
 * CountryListActivity and is saved again when changed. shareDevice sends one HTTPS request to
 * "/uc/shareDevicesAndScenes" and reports the outcome with toasts.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.utils.SharedPreferencesUtils;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.hjq.toast.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InflyShareActivity extends BaseInflyActivity implements View.OnClickListener{

    public TextInputEditText inputEditText ;
    public TextView textViewTitle;
    public ImageView ivBack;
    public String iotId;
    public TextView tvMobileAccount;
    public TextView tvEmailAccount;
    public AppCompatEditText etInputAccount;
    public TextView tvCountryNum;
    /**
     * Starts true to match the numeric input type set in initView. Each tab click sets it, and
     * both submit paths read it to choose "MOBILE" or "EMAIL".
     */
    public boolean isMobile = true;
    public TextView tvAccountIp;
    public TextView topbarMenuTextview;
    public ImageView ivMore;
    /**
     * Dialing code without the "+" sign. It is shown as "+" plus the code and sent as
     * mobileLocationCode only for mobile shares.
     */
    public String accountCode;
    public ImageView ivDeleteAccount;
    /**
     * Static accessor the FAB's text watcher uses to run validate.
     */
    public static boolean isValidAccount(InflyShareActivity activity,String address) {
        return activity.validate(address);
    }

    public static ImageView getIvDeleteAccount(InflyShareActivity activity) {
        return activity.ivDeleteAccount;
    }
    /**
     * Accepts non-empty text made only of digits, or text matching isEmail.
     */
    private boolean validate(String account) {
        if(!TextUtils.isEmpty(account) && TextUtils.isDigitsOnly(account)|| isEmail(account) ){
            return true;
        }
        return false;
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    private void initView() {
        Intent intent = getIntent();
        iotId = intent.getStringExtra("iotId");
        if(LoginBusiness.isLogin()){
            // Reads the "shareDeviceCountryNum" preference. It defaults to the logged-in user's
            // mobileLocationCode, or to "86" when nobody is logged in.
            accountCode = SharedPreferencesUtils.getParam(InflyShareActivity.this, "shareDeviceCountryNum",LoginBusiness.getUserInfo().mobileLocationCode).toString();
        }else{
            accountCode = SharedPreferencesUtils.getParam(InflyShareActivity.this, "shareDeviceCountryNum","86").toString();
        }
        textViewTitle = (TextView) findViewById(R.id.topbar_title_textview);
        textViewTitle.setText(R.string.share_title);
        ivBack = (ImageView) findViewById(R.id.topbar_back_imageview);
        topbarMenuTextview = (TextView)findViewById(R.id.topbar_menu_textview);
        ivBack.setOnClickListener(this);
        topbarMenuTextview.setOnClickListener(this);
        topbarMenuTextview.setVisibility(View.VISIBLE);
        topbarMenuTextview.setText(R.string.commit);
        topbarMenuTextview.setTextColor(getResources().getColor(R.color.infly_main));
        topbarMenuTextview.setTypeface(null, Typeface.BOLD);
        tvMobileAccount = (TextView)findViewById(R.id.tv_mobile_account);
        tvEmailAccount = (TextView)findViewById(R.id.tv_email_account);
        tvMobileAccount.setOnClickListener(this);
        tvEmailAccount.setOnClickListener(this);
        tvCountryNum = (TextView) findViewById(R.id.tv_country_num);
        tvCountryNum.setOnClickListener(this);
        tvCountryNum.setText("+"+accountCode);
        etInputAccount = (AppCompatEditText) findViewById(R.id.et_input_account);
        // The mobile tab is the initial mode, so the account box starts numeric.
        etInputAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        ivDeleteAccount = (ImageView) findViewById(R.id.iv_delete_account);
        ivDeleteAccount.setOnClickListener(this);
        tvAccountIp = (TextView) findViewById(R.id.tv_account_ip);
        etInputAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon is visible only while the account box holds text.
                if(editable.length()==0){
                    getIvDeleteAccount(InflyShareActivity.this).setVisibility(View.GONE);
                }else {
                    getIvDeleteAccount(InflyShareActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        inputEditText = (TextInputEditText) findViewById(R.id.input_box);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears any error on each keystroke; afterTextChanged sets it again if the new
                // text is still invalid.
                getInputEditText(InflyShareActivity.this).setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // enable FAB only if input is valid
                boolean inputIsValid = isValidAccount(InflyShareActivity.this,s.toString());
                // The error is shown only for non-empty invalid text, so an empty box disables the
                // FAB without showing a message.
                fab.setEnabled(inputIsValid);
                if (!TextUtils.isEmpty(s) && !inputIsValid) {
                    getInputEditText(InflyShareActivity.this).setError("invalid phone number or e-mail");
                } else {
                    getInputEditText(InflyShareActivity.this).setError(null);
                }
            }
        });
        // The FAB starts disabled until the watcher sees text that validate accepts.
        fab.setEnabled(false);



    }

    public static TextInputEditText getInputEditText(InflyShareActivity activity) {
        return activity.inputEditText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infly_share);
        initView();
    }

    private void shareDevice(String account,String accountType, String countryCode) {
        Map<String, Object> params = new HashMap<>();
        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(iotId);
        params.put("iotIdList", iotIdList);
        params.put("accountAttr", account);
        params.put("accountAttrType", accountType);
        // The location code is sent only for phone accounts; e-mail shares omit it even though
        // accountCode is passed in.
        if("MOBILE".equals(accountType)){
            params.put("mobileLocationCode",countryCode);
        }

        // 创建API请求并设置参数。
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/shareDevicesAndScenes").setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.8").setAuthType("iotAuth")
                .setParams(params).build();

        // 发送请求。
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Shown when the request itself fails, as opposed to a non-200 code in a response.
                ToastUtils.show(getString(R.string.share_fail_two));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int sCode = ioTResponse.getCode();
                // A 2063 code shows share_fail_one. Because 2063 is not 200, the next check then
                // also shows share_fail_two, so two toasts appear.
                if(2063==sCode){
                    ToastUtils.show(getString(R.string.share_fail_one));
                }
                if(200!=sCode){
                    ToastUtils.show(getString(R.string.share_fail_two));
                }else{
                    ToastUtils.show(getString(R.string.share_success));
                }
            }
        });
    }
    private boolean isEmail(String account) {
        try {
            String check = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(account);
            return matcher.matches();
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topbar_back_imageview:
                finish();
                break;
            case R.id.tv_country_num:
                Intent intent = new Intent(InflyShareActivity.this, CountryListActivity.class);
                intent.putExtra("type","num");
                intent.putExtra("accountCode",accountCode);
                // Uses request code 1000. onActivityResult checks only the result code, 2021, not
                // this request code.
                startActivityForResult(intent,1000);
                break;

            case R.id.tv_mobile_account:
                isMobile=true;
                etInputAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
                tvMobileAccount.setTextColor(getResources().getColor(R.color.infly_main));
                tvMobileAccount.setTypeface(null, Typeface.BOLD);
                tvCountryNum.setVisibility(View.VISIBLE);
                tvEmailAccount.setTextColor(getResources().getColor(com.kongzue.dialog.R.color.black));
                tvEmailAccount.setTypeface(null, Typeface.NORMAL);
                tvEmailAccount.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                // Switching tabs clears the typed account and swaps the hint, so text typed for
                // one mode is never submitted as the other.
                etInputAccount.setText("");
                etInputAccount.setHint(R.string.input_phone_num);
                break;
            case R.id.iv_delete_account:
                etInputAccount.setText("");
                ivDeleteAccount.setVisibility(View.GONE);
                break;
            case R.id.tv_email_account:
                isMobile=false;
                etInputAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                tvEmailAccount.setTextColor(getResources().getColor(R.color.infly_main));
                tvEmailAccount.setTypeface(null, Typeface.BOLD);
                tvCountryNum.setVisibility(View.GONE);
                tvMobileAccount.setTextColor(getResources().getColor(com.kongzue.dialog.R.color.black));
                tvMobileAccount.setTypeface(null, Typeface.NORMAL);
                tvMobileAccount.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                etInputAccount.setText("");
                etInputAccount.setHint(R.string.input_email_num);
                break;
            case R.id.topbar_menu_textview:
                if(isMobile){
                    // The phone regex runs only for dialing code 86; any other code is sent
                    // without a format check.
                    if("86".equals(accountCode)){
                        String sRegex = "^(\\+?0?86\\-?)?1[345789]\\d{9}$";
                        Pattern p = Pattern.compile(sRegex);
                        // "+86" is prefixed before matching, so the typed number must be 1
                        // followed by 3, 4, 5, 7, 8 or 9 and then nine more digits. "13812345678"
                        // matches, while "12812345678" fails on its second digit.
                        Matcher m = p.matcher("+86"+etInputAccount.getText().toString().trim());
                        if (!m.matches()) {
                            tvAccountIp.setVisibility(View.VISIBLE);
                            tvAccountIp.setText(R.string.input_ok_phone_account);
                            return;
                        }
                    }
                    // INVISIBLE rather than GONE keeps the hint's space in the layout, so the
                    // fields do not shift when it hides.
                    tvAccountIp.setVisibility(View.INVISIBLE);
                    shareDevice(etInputAccount.getText().toString(),"MOBILE", accountCode);
                }else{
                    String sRegex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                    Pattern p = Pattern.compile(sRegex);
                    Matcher m = p.matcher(etInputAccount.getText().toString().trim());
                    if (!m.matches()) {
                        tvAccountIp.setVisibility(View.VISIBLE);
                        tvAccountIp.setText(R.string.input_ok_email_account);
                        return;
                    }
                    tvAccountIp.setVisibility(View.INVISIBLE);
                    shareDevice(etInputAccount.getText().toString(),"EMAIL", accountCode);
                }

                break;
            case R.id.fab:
                if(isMobile){
                    // No regex runs on this path; the FAB is enabled only while validate accepts
                    // inputEditText's text.
                    shareDevice(inputEditText.getText().toString(),"MOBILE", accountCode);
                }else{
                    shareDevice(inputEditText.getText().toString(),"EMAIL", accountCode);
                }
                break;
            default:
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2021 is the only result code handled. The new code is shown and written back to the same
        // preference key initView reads, so the next visit starts with it.
        if(resultCode==2021){
            accountCode = data.getStringExtra("accountCode");
            tvCountryNum.setText("+" +accountCode);
            SharedPreferencesUtils.setParam(InflyShareActivity.this, "shareDeviceCountryNum", accountCode);
        }
    }
}
