/*
 * Shows footstep pictures from a cursor, one NetworkImageView per cell, loaded through the app's
 * disk-cached image loader. Alongside the views it keeps photoBeans, rebuilt on every
 * notifyDataSetChanged by walking the cursor from row 0. Each row becomes a FootStepBean and then
 * a PhotoBean with the picture URL, a shortened description, a reformatted date and the id.
 */
package com.garlario.teacher.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.FootStepBean;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.provider.convert.FootStepBeanConverter;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.UIHelper;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Cursor-backed photo list. With each cursor it also collects one PhotoBean per footstep.
 */
public class BabyPhotoAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * One entry for each row of the cursor, in the cursor's order.
     */
    public ArrayList<PhotoBean> photoBeans = new ArrayList<PhotoBean>();

    public BabyPhotoAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mLayoutInflater.inflate(R.layout.item_photo, parent, false);
        // init widgets
        NetworkImageView photo = (NetworkImageView) view.findViewById(R.id.item_baby_photo);

        // prepare to hold holders, for better performance
        view.setTag(R.id.item_baby_photo, photo);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        FootStepBean footStepBean = get(cursor);
        NetworkImageView photo = (NetworkImageView) view.getTag(R.id.item_baby_photo);

        // An empty picture string sets the placeholder first and then passes a null URL, which
        // makes Volley's NetworkImageView drop any earlier request and show the placeholder, so a
        // recycled cell does not keep the previous photo.
        if ("".equals(footStepBean.getPicture())) {
            photo.setDefaultImageResId(R.drawable.album_pictures_no);
            photo.setImageUrl(null, AppContext.getInstance().getDiskCacheImageLoader());
        } else {
            photo.setImageUrl(footStepBean.getPicture(), AppContext.getInstance().getDiskCacheImageLoader());
        }
    }

    /**
     * The list follows the cursor's rows, whether a new cursor came or this one was requeried, so
     * a grid position indexes it.
     */
    @Override
    public void notifyDataSetChanged() {
        photoBeans.clear();
        Cursor cursor = getCursor();
        // moveToPosition returns false once i passes the last row, which ends the loop; a null
        // cursor leaves the list empty. The loop moves the cursor, and CursorAdapter moves it to
        // the needed position again before each bind.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            photoBeans.add(toPhotoBean(get(cursor)));
        }
        // The list is rebuilt before super notifies observers, so anything reacting to the change
        // already sees the new entries.
        super.notifyDataSetChanged();
    }

    private PhotoBean toPhotoBean(FootStepBean footStepBean) {
        PhotoBean photoBean = new PhotoBean();
        photoBean.setUrl(footStepBean.getPicture());
        photoBean.setDescription(UIHelper.truncate_cn(footStepBean.getDescription(), 20, "..."));
        try {
            // The date is parsed with the UTC pattern and re-formatted with dateFormatter; on a
            // parse failure the bean's date is simply not set.
            photoBean.setDate(DateUtils.dateFormatter.format(DateUtils.utcDatetimeFormatter.parse(footStepBean.getDateTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getId() is unboxed through intValue() and then widened to long, so a row without an id
        // throws here.
        photoBean.setId((long)footStepBean.getId().intValue());
        return photoBean;
    }

    private FootStepBean get(Cursor cursor) {
        return cursor.getPosition() < 0 ? null : FootStepBeanConverter.getInstance().convertFromCursor(cursor);
    }
}
