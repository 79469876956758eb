/*
 * DialogFragment with two choice buttons that both report to a single listener, which tells them
 * apart by view id. onCreateView reads the listener once, so the caller must set it before the
 * dialog is shown. A listener set later never reaches the buttons, and a null one leaves them
 * inert. showAllowingStateLoss adds the fragment through commitAllowingStateLoss, so it can be
 * shown after the host's state has been saved.
 */
package com.aliyun.iot.ilop.demo.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.aliyun.iot.demo.R;

/**
 * Asks how to reset the password, by phone or by e-mail; both buttons go to the listener given.
 */
public class ResetSelectorDialogFragment extends DialogFragment {

    /**
     * This is held only in memory, not in the saved state, so a fragment recreated by the system
     * starts with it null.
     */
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /** Shows the dialog even after the activity has saved its state. */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, which is why this runs
        // before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_reset_selector, container, false);
        view.findViewById(R.id.btn_register_phone).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_register_email).setOnClickListener(onClickListener);
        return view;
    }
}
