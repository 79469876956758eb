/*
 * Dialog opened for one MAC and a starting avatar index. onCreate loads the matching InflyDevices
 * row and fills in its nickname, the arrows step the avatar index within CARTOON's bounds, and
 * confirm writes both values back to that same entity. If no row matches, confirm still reports
 * the avatar to the callback and posts the event, but nothing is stored. The callback must be set
 * before confirm to receive the avatar.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.InflyDevices;
import com.aliyun.iot.ilop.demo.page.toothmain.sql.MessageEvent;
import com.infly.electrictoothbrush.sql.InflyDevicesDao;

import org.greenrobot.eventbus.EventBus;

/**
 * The kid's user settings: pick the cartoon avatar and change the nickname of the brush with this
 * MAC. Both are stored on its InflyDevices row; the new avatar goes to the callback and the
 * nickname to the device list ("setNickName").
 */
public class KidUserSetDialog extends Dialog implements View.OnClickListener {

    /**
     * Avatar drawables by index. The stored cartoon id is an index into this array, so its order
     * must not change and a stored value must be between 0 and 3.
     */
    private static final int[] CARTOON = {R.drawable.ic_kid_cartoon0, R.drawable.ic_kid_cartoon1,
            R.drawable.ic_kid_cartoon2, R.drawable.ic_kid_cartoon3};

    private final String mac;
    /**
     * This must be a valid CARTOON index on entry, because onCreate indexes with it directly and
     * an out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    private int cartoonImageId;
    private ChildSetCallback childSetCallback;
    private InflyDevices inflyDevices;
    private ImageView ivKidCartoon;
    private EditText etInputNickname;

    public KidUserSetDialog(Context context, String mac, int cartoonImageId) {
        super(context, R.style.CustomDialog);
        this.mac = mac;
        this.cartoonImageId = cartoonImageId;
    }

    public void setChildSetCallback(ChildSetCallback childSetCallback) {
        this.childSetCallback = childSetCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request comes before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_kid_user_set_dialog);
        ivKidCartoon = findViewById(R.id.iv_kid_cartoon);
        ivKidCartoon.setImageResource(CARTOON[cartoonImageId]);
        etInputNickname = findViewById(R.id.et_input_nickname);
        inflyDevices = DemoApplication.getContext().getDaoSession().getInflyDevicesDao().queryBuilder()
                .where(InflyDevicesDao.Properties.MacAddress.eq(mac)).unique();
        if (inflyDevices != null) {
            etInputNickname.setText(inflyDevices.getNickName());
        }
        findViewById(R.id.iv_kid_left).setOnClickListener(this);
        findViewById(R.id.iv_kid_right).setOnClickListener(this);
        findViewById(R.id.tv_kid_nickname_confirm).setOnClickListener(this);
        findViewById(R.id.iv_kid_user_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_kid_left:
                // The index does not wrap: from 0 the left arrow does nothing, and from 3 the
                // right arrow does nothing.
                if (cartoonImageId > 0) {
                    cartoonImageId--;
                    ivKidCartoon.setImageResource(CARTOON[cartoonImageId]);
                }
                break;
            case R.id.iv_kid_right:
                if (cartoonImageId < CARTOON.length - 1) {
                    cartoonImageId++;
                    ivKidCartoon.setImageResource(CARTOON[cartoonImageId]);
                }
                break;
            case R.id.tv_kid_nickname_confirm:
                String nickName = etInputNickname.getText().toString().trim();
                // An empty or blank name leaves the dialog open and saves nothing, not even a
                // changed avatar.
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                if (inflyDevices != null) {
                    inflyDevices.setCartonImageId(cartoonImageId);
                    inflyDevices.setNickName(nickName);
                    // update writes by primary key, which is why the entity loaded in onCreate is
                    // reused here.
                    DemoApplication.getContext().getDaoSession().getInflyDevicesDao().update(inflyDevices);
                }
                if (childSetCallback != null) {
                    // The callback receives the array index, not the drawable id.
                    childSetCallback.setUserInfo(getContext(), cartoonImageId);
                }
                EventBus.getDefault().post(new MessageEvent("setNickName", nickName));
                dismiss();
                break;
            case R.id.iv_kid_user_close:
                // Closing discards any avatar stepping; only confirm keeps changes.
                dismiss();
                break;
        }
    }
}
