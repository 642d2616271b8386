/*
 * Shows a grid of local photo thumbnails, each decoded by NativeImageLoader from a PhotoBean's
 * file path at a fixed pixel size. getView shows a thumbnail at once when the loader returns one
 * and a placeholder otherwise. A later loader callback finds the right cell through the GridView,
 * using the path stored as the ImageView's tag.
 */
package com.garlario.teacher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.widget.NativeImageLoader;

/**
 * 相册GridView Adapter
 */
public class LocalPhotoArrayAdapter extends ArrayAdapter<PhotoBean> {

    private Activity mActivity;
    private GridView mGridView;
    /**
     * Thumbnail size in dp; the constructor converts it to pixels, so 80 at density 2.0 becomes
     * 160.
     */
    private int width = 80;
    private int height = 80;
    static class ViewHolder {
        ImageView photo;
        ImageView mark;
    }

    public LocalPhotoArrayAdapter(Activity activity, int resource,GridView gridView) {
        super(activity, resource);
        this.mActivity = activity;
        this.mGridView = gridView;
        float density = activity.getResources().getDisplayMetrics().density;
        width = (int) (width*density);
        height = (int) (height*density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.local_photo_grid_item, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.album_photo);
            viewHolder.mark = (ImageView) convertView.findViewById(R.id.photo_check_mark);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A reused cell is reset to the placeholder so the previous photo does not show while
            // the new one loads.
            viewHolder.photo.setImageResource(R.drawable.album_pictures_no);
            viewHolder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final PhotoBean photo = this.getItem(position);
        // Tagging with the path lets the callback match the image to its cell. Once a cell is
        // reused for another path, a late result for the old path finds no view and is dropped.
        viewHolder.photo.setTag(photo.getFilepath());
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(photo.getFilepath(), width,height, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView imageView = (ImageView)mGridView.findViewWithTag(path);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            viewHolder.photo.setImageBitmap(bitmap);
        } else {
            viewHolder.photo.setImageResource(R.drawable.album_pictures_no);
        }
        return convertView;
    }
}
