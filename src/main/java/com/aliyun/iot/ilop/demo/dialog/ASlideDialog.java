/*
 * Dialog subclass that adds only a context-only constructor, using Dialog's default theme.
 */
package com.aliyun.iot.ilop.demo.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the account tab's side menu, closed with hide().
 */
public class ASlideDialog extends Dialog {

    public ASlideDialog(Context context) {
        super(context);
    }
}
