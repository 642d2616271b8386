package com.garlario.teacher.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

@SuppressLint("ValidFragment")
public class ErrorDialog {
    public static final String BUNDLE_ARG_MESSAGE = "message";

    private String mMessage;

    private AlertDialog mAlertDialog;

    public static ErrorDialog newInstance(String message) {
        ErrorDialog dialog = new ErrorDialog();
        dialog.mMessage = message;

        return dialog;
    }

    /**
     * A null context shows nothing. The AlertDialog is built before the branch so the fragment can
     * hand it out from onCreateDialog.
     */
    public void show(Context context) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(mMessage);
            // The listener is empty. Tapping the button only dismisses the dialog.
            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            mAlertDialog = builder.create();

            // Under a FragmentActivity the dialog goes through the fragment manager. Any other
            // context shows the AlertDialog directly.
            if (context instanceof FragmentActivity) {
                ErrorDialogFragment edf = new ErrorDialogFragment();
                edf.show(((FragmentActivity) context).getSupportFragmentManager(), "Error");
            }
            else {
                mAlertDialog.show();
            }
        }
    }

    /**
     * This class is inner and non-static so it can return the outer instance's mAlertDialog. The
     * lint suppression on ErrorDialog covers that.
     */
    private class ErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Return the dialog already built in show()
            return mAlertDialog;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        }
    }
}
