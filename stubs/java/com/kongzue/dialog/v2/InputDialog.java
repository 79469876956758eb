// Stand-in for kongzue Dialog v2's InputDialog (not served): an Android AlertDialog with one text
// field (id android.R.id.edit) and OK and cancel buttons.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;

public final class InputDialog {

    public static void show(Context context, String title, String tip, String okButtonCaption,
                            final InputDialogOkButtonClickListener onOkButtonClickListener,
                            String cancelButtonCaption, DialogInterface.OnClickListener onCancelButtonClickListener) {
        final EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setSingleLine();
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(tip)
                .setView(input)
                .setNegativeButton(cancelButtonCaption, onCancelButtonClickListener)
                .setPositiveButton(okButtonCaption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOkButtonClickListener.onClick((AlertDialog) dialog, input.getText().toString());
                    }
                })
                .create();
        dialog.show();
    }
}
