// Stand-in for kongzue Dialog v2's SelectDialog (not served): a title, a message and two buttons,
// on Android's AlertDialog.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class SelectDialog {

    public static void show(Context context, String title, String content,
                            String okButtonCaption, DialogInterface.OnClickListener onOkButtonClickListener,
                            String cancelButtonCaption, DialogInterface.OnClickListener onCancelButtonClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(okButtonCaption, onOkButtonClickListener)
                .setNegativeButton(cancelButtonCaption, onCancelButtonClickListener)
                .show();
    }
}
