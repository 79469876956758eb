// Stand-in for kongzue Dialog v2 (not served): the OK button of an InputDialog, with the text typed.
package com.kongzue.dialog.listener;

import android.app.Dialog;

public interface InputDialogOkButtonClickListener {
    void onClick(Dialog dialog, String inputText);
}
