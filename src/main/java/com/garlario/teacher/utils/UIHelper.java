/*
 * Static helpers for views and text: short toasts, one click listener for many views, a loading
 * dialog, a file-name prefix picked from screen density, starting an activity for a result, and a
 * weighted text length in which ASCII characters count as half.
 */
package com.garlario.teacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.garlario.teacher.widget.LoadingDialog;

public class UIHelper {

    public static void ToastMessage(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * msg is a string resource id here, which Toast resolves to its text.
     */
    public static void ToastMessage(Context cont, int msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context cont, String msg, int time) {
        Toast.makeText(cont, msg, time).show();
    }

    /**
     * 为多个View添加点击事件
     */
    public static void addOnClickListenerToViews(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public static LoadingDialog createLoadingDialog(Context context, String message) {
        return LoadingDialog.show(context, "", message);
    }

    public static final String XXH = "xxh_";
    public static final String XH = "xh_";// 二倍图片,xh
    public static final String H = "h_";
    public static final String M = "m_";// 中等分辨率
    public static final String L = "l_";// 低等分辨率

    public static String determinePrefixByDensity(float density) {

        // Only exact float matches are used: 0.75 and 1.0 give M, 1.5 gives H, 2.0 gives XH, and
        // 3.0 or any other density, such as 2.625, gives XXH.
        return density == 0.75f ? M : density == 1.0f ? M
                : density == 1.5f ? H : density == 2.0f ? XH : density == 3.0f ? XXH : XXH;
    }

    public static void startActivityForResult(Activity activity, Fragment fromFragment, Intent intent, int requestCode) {
        final boolean isFromfragment = fromFragment != null;

        // Going through the fragment sends the result to the fragment's onActivityResult, so
        // activity may be null in that case.
        if (isFromfragment) {
            fromFragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Characters 1 to 126 count half and all others, char 0 included, count one; the sum is
     * rounded, so "abc" weighs 1.5 and returns 2.
     */
    public static long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * Uses the same weights as calculateLength. Characters are copied until the running weight
     * reaches len, then elide is added: with len 2, "abcdef" gives "abcd" plus elide. Null text
     * gives an empty result, and text lighter than len comes back whole without elide.
     */
    public static String truncate_cn(String text, int len, String elide) {
        String rst_string = "";
        double cal_len = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                int tmp = text.charAt(i);
                if (tmp > 0 && tmp < 127) {
                    cal_len += 0.5;
                } else {
                    cal_len++;
                }
                rst_string += text.charAt(i);
                if (cal_len >= len) {
                    rst_string += elide;
                    break;
                }
            }
        } else {
            rst_string = "";
        }

        return rst_string;
    }

    public static Drawable getDrawableResFromViewTag(Context context, View v, int res) {
        Drawable drawable = null;

        // res is both the tag key and the resource id: a Drawable stored under that key wins,
        // otherwise the resource is loaded.
        if (v.getTag(res) instanceof Drawable) {
            drawable = (Drawable) v.getTag(res);
        } else {
            drawable = context.getResources().getDrawable(res);
        }

        return drawable;
    }
}
