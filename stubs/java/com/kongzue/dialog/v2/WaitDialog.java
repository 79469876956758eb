// Stand-in for kongzue dialog v2's WaitDialog (not served): a spinner and a message on Android's
// own Dialog. Only the members the app calls.
package com.kongzue.dialog.v2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WaitDialog {
    /** The dialogs shown and not yet dismissed; the static dismiss() closes them all. */
    private static final List<WaitDialog> SHOWN = new ArrayList<>();

    private final Dialog dialog;

    private WaitDialog(Context context, String tip) {
        dialog = new Dialog(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        box.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(tip);
        box.addView(text);
        dialog.setContentView(box);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> SHOWN.remove(this));
    }

    public static WaitDialog show(Context context, String tip) {
        WaitDialog waitDialog = new WaitDialog(context, tip);
        SHOWN.add(waitDialog);
        waitDialog.dialog.show();
        return waitDialog;
    }

    public WaitDialog setCanCancel(boolean canCancel) {
        dialog.setCancelable(canCancel);
        return this;
    }

    public static void dismiss() {
        for (WaitDialog waitDialog : new ArrayList<>(SHOWN)) {
            waitDialog.dialog.dismiss();
        }
        SHOWN.clear();
    }
}
