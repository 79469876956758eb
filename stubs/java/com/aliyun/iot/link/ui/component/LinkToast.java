// Stand-in for the Aliyun IoT link UI's LinkToast (not served): Android's short Toast.
package com.aliyun.iot.link.ui.component;

import android.content.Context;
import android.widget.Toast;

public final class LinkToast {

    public static Toast makeText(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
