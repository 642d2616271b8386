/*
 * Binds homework rows from a database Cursor: HomeWorkBeanConverter turns each row into a
 * HomeWorkBean, shown with its date, description and an optional picture. newView inflates
 * history_home_work once per recycled view and stores its four child views as keyed tags; bindView
 * reads them back instead of searching the layout again. Tapping the picture opens a full-screen
 * viewer for it, and tapping the row opens the homework detail screen with the whole bean.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.provider.convert.HomeWorkBeanConverter;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.ui.mygrade.HomeworkDetailActivity;
import com.garlario.teacher.utils.UIHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkHistoryAdapter extends CursorAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared by every bindView call and by each picture click handler, so the list and the
     * full-screen viewer use the same date pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
    public HomeWorkHistoryAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.history_home_work, parent, false);
        RelativeLayout historyLayout = (RelativeLayout) view.findViewById(R.id.history_layout);
        TextView historyHomeWorkContent = (TextView) view.findViewById(R.id.history_home_work_content);
        TextView historyHomeWorkDate = (TextView) view.findViewById(R.id.history_home_work_date);
        NetworkImageView homeWorkImage = (NetworkImageView) view.findViewById(R.id.home_work_image);

        // Each child is stored under its own id as key, so one view carries all four without a
        // holder class; bindView must read them back with the same ids.
        view.setTag(R.id.history_home_work_content, historyHomeWorkContent);
        view.setTag(R.id.history_home_work_date, historyHomeWorkDate);
        view.setTag(R.id.home_work_image, homeWorkImage);
        view.setTag(R.id.history_layout,historyLayout);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get returns null only when the cursor sits before its first row; CursorAdapter moves the
        // cursor to the bound position before calling bindView.
        final HomeWorkBean homeWorkBean = get(cursor);
        RelativeLayout historyLayout = (RelativeLayout) view.getTag(R.id.history_layout);
        TextView historyHomeWorkContent = (TextView) view.getTag(R.id.history_home_work_content);
        TextView historyHomeWorkDate = (TextView) view.getTag(R.id.history_home_work_date);
        NetworkImageView homeWorkImage = (NetworkImageView) view.getTag(R.id.home_work_image);
        // Any exception from formatting is only logged, and the date view is cleared so a recycled
        // view does not keep the previous row's date.
        try {
            historyHomeWorkDate.setText(format.format(homeWorkBean.getDate()));
        } catch (Exception e) {
            historyHomeWorkDate.setText("");
            e.printStackTrace();
        }
        historyHomeWorkContent.setText(homeWorkBean.getDescription());

        // A picture is shown only when the URL is neither null nor empty; otherwise the image view
        // is hidden, which also hides a picture left over from a recycled row.
        if (!"".equals(homeWorkBean.getPicture()) && homeWorkBean.getPicture() != null) {
            homeWorkImage.setVisibility(View.VISIBLE);
            homeWorkImage.setImageUrl(homeWorkBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
            homeWorkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives a one-element list. Its caption is the description cut
                    // by truncate_cn to 20 with an ellipsis suffix, and the date is added only
                    // when the bean has one.
                    List<PhotoBean> photoBeans = new ArrayList<PhotoBean>();
                    PhotoBean photoBean = new PhotoBean();
                    photoBean.setUrl(homeWorkBean.getPicture());
                    photoBean.setDescription(UIHelper.truncate_cn(homeWorkBean.getDescription(), 20, "..."));
                    if (homeWorkBean.getDate() != null)
                        photoBean.setDate(format.format(homeWorkBean.getDate()));
                    photoBeans.add(photoBean);
                    Intent fullImageIntent = new Intent(mContext, FullscreenNetworkImageActivity.class);
                    fullImageIntent.putExtra("photo", (Serializable) photoBeans);
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed when mContext is not an
                    // Activity, since the adapter accepts any Context.
                    fullImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(fullImageIntent);
                }
            });
        } else {
            homeWorkImage.setVisibility(View.GONE);
        }
        // Set again on every bind, replacing the listener of the row that used this view before,
        // so a tap opens the bean currently shown.
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeworkDetailActivity.class);
                intent.putExtra("homeworks", homeWorkBean);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                mContext.startActivity(intent);
            }
        });
    }
    private HomeWorkBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : HomeWorkBeanConverter.getInstance().convertFromCursor(cursor);
    }
}
