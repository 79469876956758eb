// Stand-in for kongzue dialog v2's MessageDialog (not served): a title, a message and an OK
// button on Android's own AlertDialog. Only the members the app calls.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;

public class MessageDialog {
    private final AlertDialog dialog;

    private MessageDialog(Context context, String title, String message) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public static MessageDialog show(Context context, String title, String message) {
        MessageDialog messageDialog = new MessageDialog(context, title, message);
        messageDialog.dialog.show();
        return messageDialog;
    }
}
