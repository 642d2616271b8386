/*
 * Lets the user take a photo or pick an image, previews it, and hands the external activity's
 * result back to the caller. initViews reads the PhotoType extra and starts the camera or a
 * content picker. onActivityResult stores the returned intent and result code, resolves a file
 * path and passes it to showImage. showImage runs an ImagesCompressionWorkerTask and shows the
 * first path it returns. The yes and no buttons then return the stored pair through close. The
 * static ImageCaptureHolder is created lazily and shared by every instance of this screen.
 */
package com.garlario.teacher.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garlario.teacher.R;
import com.garlario.teacher.ui.BaseFragmentActivity;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PictureConfirmActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Photograph and PhotoSelect serve both as values of the PhotoType extra and as the request
     * codes for startActivityForResult.
     */
    public static final int Photograph = 1;
    public static final int PhotoSelect = 2;
    public static final String PhotoType = "phototype";
    /**
     * Static, so the same holder is reused by every later instance of this screen in the process.
     */
    public static ImageCaptureHolder mImageCaptureHolder = null;

    ImageView btnOk = null;
    ImageView btnNo = null;
    ImageView pictureView = null;

    /**
     * These hold the latest result from the external activity for onClick to forward; before any
     * result arrives they are null and 0, and 0 equals RESULT_CANCELED.
     */
    Intent pickedData;
    int pickedResultCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is why
        // this call comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pictureconfirm);
    }

    @Override
    public void showBackButton() {
        super.showBackButton();
    }

    @Override
    protected void initViews() {
        btnOk = (ImageView) findViewById(R.id.picture_btnyes);
        btnNo = (ImageView) findViewById(R.id.picture_btnno);
        pictureView = (ImageView) findViewById(R.id.picture_img);
        btnOk.setClickable(true);
        btnNo.setClickable(true);
        btnOk.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        // A missing extra defaults to PhotoSelect; any other value starts nothing, so the screen
        // stays empty.
        int phototype = getIntent().getIntExtra(PhotoType, PhotoSelect);
        switch (phototype) {
            case Photograph:
                Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes the photo to the EXTRA_OUTPUT file, so onActivityResult
                // reads it through the holder rather than from the returned intent.
                photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageCaptureHolder().getFileHolder()));
                startActivityForResult(photoCaptureIntent, Photograph);
                break;
            case PhotoSelect:
                Intent pickIntent = new Intent();
                pickIntent.setType("image/*");
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(pickIntent, PhotoSelect);
                break;
        }

    }

    /**
     * The first argument is passed on as the result code seen by the calling activity.
     */
    public void close(int requestCode, Intent data) {
        setResult(requestCode, data);
        finish();
    }

    public void showImage(String imagePath) {
        File f = new File(imagePath);
        // The pair maps the file name to the full path, and the task receives it as its only
        // input.
        NameValuePair item = new BasicNameValuePair(f.getName(), imagePath);
        ImagesCompressionWorkerTask task = new ImagesCompressionWorkerTask(this, 1);
        task.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(List<NameValuePair> result) {
                // The value of the first result entry is taken as the compressed image's path; an
                // empty result shows a toast reporting a bad image format.
                if (result.size() != 0) {
                    String compressedImagePath = result.get(0).getValue();
                    Bitmap compressedBitmap = BitmapFactory.decodeFile(compressedImagePath);
                    pictureView.setImageBitmap(compressedBitmap);

                } else {
                    UIHelper.ToastMessage(getAppContext(), "图片格式错误");
                }

            }
        });
        task.execute(item);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // These are stored before resultCode is checked, so the buttons forward even a cancelled
        // result.
        pickedData = data;
        pickedResultCode = resultCode;
        // A cancelled pick leaves this screen open with no preview.
        if (resultCode == RESULT_OK) {
            String imagePath;
            switch (requestCode) {
                case Photograph: {
                    // A missing or zero-length capture file returns here, leaving the screen open
                    // with no preview.
                    if (getImageCaptureHolder().getCapturedImageFile() == null || getImageCaptureHolder().getCapturedImageFile().length() <= 0) {
                        return;
                    }
                    // The field cannot be null here, because getImageCaptureHolder on the line
                    // above creates it when needed.
                    imagePath = mImageCaptureHolder.getCapturedImageFile().getAbsolutePath();
                    showImage(imagePath);
                    break;
                }
                case PhotoSelect:
                    // When the picker returns no URI, the screen closes at once and passes the
                    // result through.
                    if (data == null || data.getData() == null) {
                        close(resultCode, data);
                        break;
                    }
                    Uri uri = data.getData();
                    imagePath = ImageUtils.getAbsoluteImagePath(getAppContext(), uri);
                    showImage(imagePath);
                    break;
                // Any other request code closes at once with the result unchanged.
                default:
                    close(resultCode, data);
            }
        }
    }

    public ImageCaptureHolder getImageCaptureHolder() {
        if (mImageCaptureHolder == null) {
            mImageCaptureHolder = new ImageCaptureHolder();
        }
        return mImageCaptureHolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_btnyes:
                // The external activity's result code and intent are returned unchanged.
                close(pickedResultCode, pickedData);
                break;
            case R.id.picture_btnno:
                // The picked data is still forwarded.
                close(RESULT_CANCELED, pickedData);
                break;
        }
    }
}
