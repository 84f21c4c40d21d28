/*
 * Shows a blocking loading dialog. onCreateDialog builds an AlertDialog with the loading layout
 * and theme and makes it non-cancelable. onStart, which runs once the dialog exists, darkens the
 * screen behind it, clears its window background and disables its buttons and outside-touch
 * cancel. Neither a back press nor a tap outside can dismiss it, so its owner has to dismiss it in
 * code.
 */
package com.synovia.handdrawing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class LoadingDialogFragment extends DialogFragment
{
    //----------------------------------------------------------------------
    @Override
    public void onStart()
    {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Dim amount ranges from 0 to 1 and takes effect only with FLAG_DIM_BEHIND, added next.
        wlp.dimAmount = 0.93f;  // reduce background to some point
        wlp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        // remove background
        window.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

        // The cast holds because onCreateDialog always returns an AlertDialog.
        AlertDialog alertDialog = (AlertDialog) this.getDialog();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);

        alertDialog.setCanceledOnTouchOutside(false);
    }

    //----------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // build alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( getActivity(), R.style.LoadingDialogTheme);

        // get layout inflater
        LayoutInflater inflater = this.getActivity().getLayoutInflater();

        // inflate and set the layout for dialog
        // pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.fragment_loading_dialog, null);
        // DialogFragment applies its own cancelable flag to the dialog it shows, so this is what
        // blocks dismissal by back press.
        this.setCancelable(false);

        // set dialogBuilder properties
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(false);
        // create dialog from dialogBuilder
        return dialogBuilder.create();
    }
    //----------------------------------------------------------------------
    public LoadingDialogFragment newInstance()
    {
        // Returns a new fragment with no arguments; the instance it is called on plays no part.
        return new LoadingDialogFragment();
    }
    //----------------------------------------------------------------------
}
