// Stand-in for kongzue Dialog v2's OnMenuItemClickListener (not served): told which menu row was chosen.
package com.kongzue.dialog.listener;

public interface OnMenuItemClickListener {

    void onClick(String text, int index);
}
