/*
 * onCreate reads the list and the start index from the intent and then builds the layout, whose
 * initViews wires both navigation buttons to this activity's onClick. position is the only state
 * that changes: onClick moves it by one within the list's ends, and showPhoto clamps it again
 * before loading that picture through the app's image loader and updating the buttons.
 */
package com.garlario.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.R;
import com.garlario.teacher.bean.PhotoBean;

import java.util.List;

/**
 * 查看图片: shows the pictures of the "photo" extra (a list of PhotoBean) one at a time, full
 * screen with their description and date, starting at the "position" extra (0 when absent).
 * 上一张/下一张 step through the list and are hidden when it holds a single picture.
 */
public class FullscreenNetworkImageActivity extends BaseFragmentActivity implements View.OnClickListener {

    private NetworkImageView fullscreenImage;
    private TextView fullscreenDescription;
    private TextView fullscreenDate;
    private Button btnPrev;
    private Button btnNext;
    private List<PhotoBean> photoBeans;
    /**
     * Index into photoBeans. It may arrive out of range from the intent and is clamped when shown.
     */
    private int position;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Elements must be PhotoBean; the cast cannot check them.
        photoBeans = (List<PhotoBean>) getIntent().getSerializableExtra("photo");
        position = getIntent().getIntExtra("position", 0);
        // Nothing to show: the screen closes at once.
        if (photoBeans == null || photoBeans.isEmpty()) {
            finish();
            return;
        }
        // This must come after the empty check and before showPhoto, because it calls initViews,
        // which finds the views that showPhoto writes to.
        setContentView(R.layout.fullscreen_image);
        super.customActionBar("查看图片");
        // Needs mBackButton, which customActionBar sets on the line before.
        super.showBackButton();
        showPhoto();
    }

    @Override
    protected void initViews() {
        fullscreenImage = (NetworkImageView) findViewById(R.id.fullscreen_image);
        fullscreenDescription = (TextView) findViewById(R.id.fullscreen_description);
        fullscreenDate = (TextView) findViewById(R.id.fullscreen_date);
        btnPrev = (Button) findViewById(R.id.fullscreen_prev);
        btnNext = (Button) findViewById(R.id.fullscreen_next);
        btnPrev.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullscreen_prev:
                // The bounds checks match the buttons' enabled state, so a tap at either end
                // changes nothing.
                if (position > 0) {
                    position--;
                    showPhoto();
                }
                break;
            case R.id.fullscreen_next:
                if (position < photoBeans.size() - 1) {
                    position++;
                    showPhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the picture at position, kept inside the list. A missing description or date shows as
     * empty text.
     */
    private void showPhoto() {
        // Example: with 3 photos, position 7 gives min(7, 2) = 2 and position -1 gives max(0, -1)
        // = 0. The list is never empty here, because onCreate finishes on an empty one.
        position = Math.max(0, Math.min(position, photoBeans.size() - 1));
        PhotoBean photoBean = photoBeans.get(position);
        // The URL is loaded through the shared disk-cache image loader taken from AppContext.
        fullscreenImage.setImageUrl(photoBean.getUrl(), getAppContext().getDiskCacheImageLoader());
        fullscreenDescription.setText(photoBean.getDescription() == null ? "" : photoBean.getDescription());
        fullscreenDate.setText(photoBean.getDate() == null ? "" : photoBean.getDate());
        // With one picture both buttons are hidden. With more they show, each enabled only where a
        // neighbour exists; at index 0 of 3, for example, only 下一张 works.
        int navigation = photoBeans.size() > 1 ? View.VISIBLE : View.GONE;
        btnPrev.setVisibility(navigation);
        btnNext.setVisibility(navigation);
        btnPrev.setEnabled(position > 0);
        btnNext.setEnabled(position < photoBeans.size() - 1);
    }
}
