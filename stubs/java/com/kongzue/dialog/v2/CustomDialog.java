// Stand-in for kongzue Dialog v2's CustomDialog, on android.app.Dialog: shows a layout that the
// caller binds, over a transparent window.
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

public class CustomDialog {

    public interface BindView {
        void onBind(View rootView);
    }

    private final Dialog dialog;

    private CustomDialog(Context context, int layoutResId, BindView bindView) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(context).inflate(layoutResId, new FrameLayout(context), false);
        dialog.setContentView(rootView, rootView.getLayoutParams());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (bindView != null) {
            bindView.onBind(rootView);
        }
    }

    public static CustomDialog show(Context context, int layoutResId, BindView bindView) {
        CustomDialog customDialog = new CustomDialog(context, layoutResId, bindView);
        customDialog.dialog.show();
        return customDialog;
    }

    public void doDismiss() {
        dialog.dismiss();
    }
}
