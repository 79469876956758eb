// Stand-in for kongzue Dialog v2's BottomMenu (not served): a menu of rows at the bottom of the
// screen, on Android's AlertDialog, with a cancel button when asked for.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.kongzue.dialog.listener.OnMenuItemClickListener;

import java.util.List;

public final class BottomMenu {

    public static void show(AppCompatActivity activity, final List<String> list,
                            final OnMenuItemClickListener listener, boolean showCancelButton, String cancelButtonCaption) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(list.get(which), which);
                    }
                });
        if (showCancelButton) {
            builder.setNegativeButton(cancelButtonCaption, null);
        }
        AlertDialog dialog = builder.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }
}
