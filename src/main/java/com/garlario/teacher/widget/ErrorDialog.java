package com.garlario.teacher.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garlario.teacher.AppContext;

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
        // A dialog needs an activity's window: the application context stands for the current one
        if (!(context instanceof Activity)) {
            context = AppContext.getInstance().getCurContext();
        }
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
                edf.mAlertDialog = mAlertDialog;
                Bundle args = new Bundle();
                args.putString(BUNDLE_ARG_MESSAGE, mMessage);
                edf.setArguments(args);
                edf.show(((FragmentActivity) context).getSupportFragmentManager(), "Error");
            }
            else {
                mAlertDialog.show();
            }
        }
    }

    /**
     * Public and static, as the fragment manager requires; show() hands it the dialog and the
     * message, from which a fragment recreated after a restart builds the dialog again.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        private AlertDialog mAlertDialog;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Built in show(); a fragment recreated after a restart builds it from the message
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getArguments().getString(BUNDLE_ARG_MESSAGE))
                        .setPositiveButton("我知道了", null).create();
            }
            return mAlertDialog;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
        }
    }
}
