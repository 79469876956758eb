// Stand-in for kongzue Dialog v2's CustomDialog (not served): a dialog showing the caller's own
// layout, on Android's Dialog; the layout's buttons close it, a tap outside or back does not; the layout keeps its own size.
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

public final class CustomDialog {

    public interface BindView {
        void onBind(View rootView);
    }

    private final Dialog dialog;

    private CustomDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public static CustomDialog show(Context context, int layoutId, BindView bindView) {
        View view = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        bindView.onBind(view);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view, view.getLayoutParams());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        return new CustomDialog(dialog);
    }

    public void doDismiss() {
        dialog.dismiss();
    }
}
