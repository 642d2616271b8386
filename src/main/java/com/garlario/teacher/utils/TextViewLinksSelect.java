/*
 * A TextView that auto-links all link types and, on a long press, copies its whole text to the
 * clipboard and shows a toast. It then calls any listener given through setOnLongClickListener.
 * That override only stores the listener, so the copy handler installed in init stays in place.
 */
package com.garlario.teacher.utils;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TextViewLinksSelect extends TextView {
    private void init() {
        this.setAutoLinkMask(Linkify.ALL);
        setLongClickable(true);
        // super is called because this class's own setOnLongClickListener only stores the listener
        // and would not install this handler.
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.e("TextView", "LongClick");
                copy(getText().toString());
                Toast.makeText(getContext(), "复制完成", Toast.LENGTH_SHORT).show();
                if (onLongClickListener != null) {
                    onLongClickListener.onLongClick(v);
                }
                // Returning false does not consume the long click.
                return false;
            }
        });
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        onLongClickListener = l;
    }

    private OnLongClickListener onLongClickListener;


    public TextViewLinksSelect(Context context) {
        super(context);
        init();
    }

    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content);
    }

    public TextViewLinksSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewLinksSelect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
