/*
 * Lists events from a cursor. newView inflates the event row and keeps its container, title, date
 * and address views as tags keyed by their ids. bindView converts the current row to an EventBean
 * and fills the shortened title and detail text and the timestamp. It then sets a tap handler on
 * the container that opens the event detail screen with the event's id.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.EventBean;
import com.garlario.teacher.provider.convert.EventBeanConverter;
import com.garlario.teacher.ui.homeinteractive.EventDetailActivity;
import com.garlario.teacher.utils.UIHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EventAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public EventAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_event, parent, false);
        // init widgets

        RelativeLayout eventLayout = (RelativeLayout) view.findViewById(R.id.event_layout);
        // The logo is looked up but not tagged, so bindView never touches it.
        ImageView eventLogo = (ImageView) view.findViewById(R.id.event_logo);
        TextView eventTitle = (TextView) view.findViewById(R.id.event_title);
        TextView eventDate = (TextView) view.findViewById(R.id.event_date);
        TextView eventAddress = (TextView) view.findViewById(R.id.event_address);

        // prepare to hold holders, for better performance
        view.setTag(R.id.event_title, eventTitle);
        view.setTag(R.id.event_date, eventDate);
        view.setTag(R.id.event_address, eventAddress);
        view.setTag(R.id.event_layout, eventLayout);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Parse and format share this slash-separated pattern, so the shown text is the timestamp
        // re-printed in the same pattern; for example an hour written as 9 comes back as 09.
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        final EventBean eventBean = get(cursor);
        RelativeLayout eventLayout = (RelativeLayout) view.getTag(R.id.event_layout);
        TextView eventTitle = (TextView) view.getTag(R.id.event_title);
        TextView eventDate = (TextView) view.getTag(R.id.event_date);
        TextView eventAddress = (TextView) view.getTag(R.id.event_address);
        eventTitle.setText(UIHelper.truncate_cn(eventBean.getTitle(), 10, "..."));
        // The address field shows the event's detail text, passed to truncate_cn with a limit of
        // 10 like the title.
        eventAddress.setText(UIHelper.truncate_cn(eventBean.getDetail(), 10, "..."));
        try {
            eventDate.setText(dateFormat.format(dateFormat.parse(eventBean.getTimestamp())));
        } catch (ParseException e) {
            // On a ParseException the date view is left with whatever text it had.
            e.printStackTrace();
        }
        // The listener is replaced on each bind, so a recycled row opens the event it currently
        // shows.
        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext, EventDetailActivity.class);
                intent.putExtra("event_id", eventBean.getId());
                mContext.startActivity(intent);

            }
        });
    }

    /**
     * Returns null before the first row; otherwise the converter singleton reads the current row.
     */
    private EventBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : EventBeanConverter.getInstance().convertFromCursor(cursor);
    }

}
