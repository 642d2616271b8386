/*
 * Lists parent messages from a cursor and lets the logged-in teacher mark one as replied. Each row
 * shows the child's avatar, the parent's name with "家长" appended, the message text, its date, and
 * a status button whose label and color follow getTeacherReplied(). Only an unreplied message
 * whose teacher id equals the logged teacher's id gets a click handler. That handler calls
 * updateServer, which marks the bean replied, stamps the reply time and sends a PUT. On success,
 * updateLocal sets teacher_replied for that message id through the content provider.
 */
package com.garlario.teacher.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.CommunicationBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.provider.convert.CommunicationBeanConverter;
import com.garlario.teacher.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ParentMessageAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Fetched once at construction. bindView compares every message's teacher id against it, so a
     * later change of logged teacher is not seen by this adapter.
     */
    private TeacherBean teacherBean;

    public ParentMessageAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        teacherBean = AppContext.getInstance().getLoggedTeacher();

    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

        // attachToRoot is false: the parent only supplies layout params for the row.
        final View view = mLayoutInflater.inflate(R.layout.item_parent_message, parent, false);

        final NetworkImageView babyHeadIcon = (NetworkImageView) view.findViewById(R.id.baby_head_icon);

        final TextView parentName = (TextView) view.findViewById(R.id.parent_name);

        final TextView parentMessageContent = (TextView) view.findViewById(R.id.parent_message_content);

        final TextView parentMessageDate = (TextView) view.findViewById(R.id.parent_message_date);

        final Button parentMessageStatus = (Button) view.findViewById(R.id.parent_message_status);


        // Each child view is stored as a tag under its own id, and bindView reads it back with the
        // same key.
        view.setTag(R.id.baby_head_icon, babyHeadIcon);

        view.setTag(R.id.parent_name, parentName);

        view.setTag(R.id.parent_message_content, parentMessageContent);

        view.setTag(R.id.parent_message_date, parentMessageDate);

        view.setTag(R.id.parent_message_status, parentMessageStatus);


        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {


        // The cursor is already at this row's position when bindView is called.
        final CommunicationBean communicationBean = get(cursor);

        final NetworkImageView babyHeadIcon = (NetworkImageView) view.getTag(R.id.baby_head_icon);

        final TextView parentName = (TextView) view.getTag(R.id.parent_name);

        final TextView parentMessageContent = (TextView) view.getTag(R.id.parent_message_content);

        final TextView parentMessageDate = (TextView) view.getTag(R.id.parent_message_date);

        final Button parentMessageStatus = (Button) view.getTag(R.id.parent_message_status);

        // Parsing and formatting with the same pattern keeps only the leading date part, because
        // parse(String) ignores trailing text such as a time. If parsing fails, the date is left
        // empty, so a recycled row's date does not stay.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        try {
            parentMessageDate.setText(format.format(format.parse(communicationBean.getMessageTimestamp())));
        } catch (ParseException e) {
            parentMessageDate.setText("");
            e.printStackTrace();
        }

        // Both branches set the text and the background, so a recycled row never keeps the
        // previous message's status look.
        if (communicationBean.getTeacherReplied()) {
            parentMessageStatus.setText("已回复");
            parentMessageStatus.setBackgroundResource(R.drawable.button_blue);
        } else {
            parentMessageStatus.setText("收到了");
            parentMessageStatus.setBackgroundResource(R.drawable.button_green);
        }

        Log.d("img", communicationBean.getName() + ":" + communicationBean.getMessage() + ":" + communicationBean.getPicture());

        // The default image shows while a URL loads, and stays when the URL is empty.
        babyHeadIcon.setDefaultImageResId(R.drawable.user_avatar);

        if (communicationBean.getPicture() != null && !"".equals(communicationBean.getPicture())) {

            babyHeadIcon.setImageUrl("", AppContext.getInstance().getDiskCacheImageLoader());
            babyHeadIcon.setImageUrl(communicationBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
        } else {
            // A recycled row's URL is dropped, so its pending load does not land on this row.
            babyHeadIcon.setImageUrl("", AppContext.getInstance().getDiskCacheImageLoader());
            babyHeadIcon.setImageResource(R.drawable.user_avatar);
        }

        // Example: a name "Ming" is shown as "Ming家长".
        parentName.setText(communicationBean.getName() + "家长");

        parentMessageContent.setText(communicationBean.getMessage());

        // 只有本人未回复的消息才能点击回复
        if (!communicationBean.getTeacherReplied() && communicationBean.getTeacherId().equals(teacherBean.getId())) {
            parentMessageStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The check is repeated because updateServer marks this captured bean replied
                    // at once. A second tap before the list is rebound therefore sends no second
                    // PUT.
                    if (!communicationBean.getTeacherReplied())
                        updateServer(communicationBean);
                }
            });

        } else {
            // A recycled row must not keep the listener of the message it showed before.
            parentMessageStatus.setOnClickListener(null);
        }
    }

    private CommunicationBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : CommunicationBeanConverter.getInstance().convertFromCursor(cursor);
    }

    /**
     * Updates the row whose id column equals the bean's id, for example selection argument "42"
     * for id 42, setting only teacher_replied to true.
     */
    public void updateLocal(CommunicationBean bean) {
        ContentValues values = new ContentValues();
        values.put("teacher_replied", true);

        String where = "id = ?";
        String[] selectionArgs = new String[]{Integer.toString(bean.getId())};
        mContext.getContentResolver().update(CommunicationBean.Communication.CONTENT_URI, values, where, selectionArgs);

    }

    public void updateServer(final CommunicationBean bean) {

        // The bean is changed in memory before sending, so the PUT carries the replied flag and
        // the new reply timestamp. The database row changes only later, in onSuccess.
        bean.setTeacherReplied(true);

        bean.setReplyTimestamp(DateUtils.getDateTime());

        // The path ends with the message id; for example, id 42 gives
        // "api/GuardianToTeacherCommunications/42".
        BeanRequest<CommunicationBean> request = new BeanRequest<CommunicationBean>("api/GuardianToTeacherCommunications/" + bean.getId(), new VolleyResponseAdapter<CommunicationBean>(mContext) {
            @Override
            public void onSuccess(CommunicationBean communicationBean) {
                // The local row is updated from the captured bean, so the response body is not
                // used.
                updateLocal(bean);

            }

            @Override
            public void onFailure(String message) {
                // Failure handling is left to the base adapter, and the local row is not touched.
                super.onFailure(message);


            }
        }, Request.Method.PUT, "json");
        request.setBean(bean);
        // The request runs asynchronously, so the callbacks fire after updateServer has returned.
        AppContext.getInstance().addToRequestQueue(request);


    }

}
