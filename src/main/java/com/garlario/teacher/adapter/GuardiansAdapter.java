/*
 * Lists guardians from the ArrayAdapter's own list, each row showing a name and a call area; a tap
 * on the area hands the guardian's cell number to callPhone. callPhone rejects a null or empty
 * number with a toast. Otherwise confirmDialog asks for confirmation, and only its positive button
 * starts a call intent for a tel: URI.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.GuardianInfoBean;
import com.garlario.teacher.utils.UIHelper;

public class GuardiansAdapter extends ArrayAdapter<GuardianInfoBean> {

    private LayoutInflater mLayoutInflater;
    private Activity mActivity;

    public GuardiansAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates user_phone_call and caches its name view and call area in a ViewHolder
            // stored as the row's tag.
            convertView = inflater.inflate(R.layout.user_phone_call, parent, false);
            viewHolder.gurName = (TextView) convertView.findViewById(R.id.gur_name);
            viewHolder.callLayout = (RelativeLayout) convertView.findViewById(R.id.call_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final GuardianInfoBean guardianInfoBean = getItem(position);
        viewHolder.gurName.setText(guardianInfoBean.getName());
        // The listener is replaced on every getView and captures this position's guardian, so a
        // recycled row calls the number it shows.
        viewHolder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone (guardianInfoBean.getCellPhone());
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView gurName;
        RelativeLayout callLayout;
    }


    /**
     * 拨打电话
     */
    public void callPhone(String phoneNumber) {
        // The null test comes first, so equals is never called on null.
        if (phoneNumber == null || phoneNumber.equals("")) {
            UIHelper.ToastMessage(mActivity, "电话号码不存在");
            return;
        }
        confirmDialog(phoneNumber);
    }


    protected void confirmDialog(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mActivity);
        builder.setMessage("您确认拨打电话？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The action string is the same as Intent.ACTION_CALL, which dials
                        // straight away and needs the CALL_PHONE permission; a number such as
                        // 12345 becomes the URI tel:12345.
                        Intent intent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + phoneNumber));
                        // FLAG_ACTIVITY_NEW_TASK is set with setFlags, replacing any flags already
                        // on the intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);

                    }
                });

        // The negative button only dismisses the dialog, so nothing is dialled.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
