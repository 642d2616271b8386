/*
 * show builds, fills and displays the dialog in one call and returns it, so the caller can dismiss
 * it when the request ends. The layout supplies the spinner and the loading_message text.
 */
package com.garlario.teacher.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.garlario.teacher.R;

/**
 * 加载中对话框: a spinner with a message, shown while a request runs. The back key cancels it,
 * a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Builds and shows the dialog. An empty title shows no title bar.
     */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message) {
        LoadingDialog dialog = new LoadingDialog(context);
        // requestWindowFeature must come before setContentView, or Dialog throws.
        if (TextUtils.isEmpty(title)) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        dialog.setContentView(R.layout.loading_dialog);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
        // Back still cancels, because a Dialog is cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
