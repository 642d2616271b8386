/*
 * Lets the logged teacher pick a new avatar by camera or gallery, shows a compressed copy, and
 * uploads it. Tapping the image opens the upload dialog with the shared ImageCaptureHolder. The
 * picked picture comes back in onActivityResult and goes through ImagesCompressionWorkerTask, and
 * the compressed file is kept in selectedImage and displayed. The release button posts that file
 * as multipart, and on success saves the returned picture, sets result 1 and closes. Upload
 * refuses to run until one compression has succeeded.
 */
package com.garlario.teacher.ui.mygrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.R;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DialogHelper;
import com.garlario.teacher.utils.ImageCaptureHolder;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description: 编辑照片
 */
public class BDChangePictrue extends BaseFragmentActivity implements View.OnClickListener {

    private Button btnRelease;
    private TeacherBean teacherBean;

    /**
     * Name and path pair of the last successfully compressed image; its value is the file path
     * that gets uploaded. It stays null until then.
     */
    private NameValuePair selectedImage;
    private NetworkImageView iv;

    /**
     * Keeps the camera output file between the capture launch and its result. It is created lazily
     * by getImageCaptureHolder and dropped once a capture is consumed.
     */
    private ImageCaptureHolder mImageCaptureHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdchangepicture);
        super.customActionBar("修改头像");
        super.showBackButton();

        teacherBean = getAppContext().getLoggedTeacher();

        // Shows the current avatar from its stored URL through the disk-cache loader; iv must
        // already be set by initViews.
        iv.setImageUrl(teacherBean.getPicture(), getAppContext().getDiskCacheImageLoader());

    }

    @Override
    protected void initViews() {
        btnRelease = (Button) findViewById(R.id.btn_release);
        btnRelease.setOnClickListener(this);

        iv = (NetworkImageView) findViewById(R.id.img);
        iv.setClickable(true);
        iv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored, and so are request codes not listed below.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath;
            switch (requestCode) {
                // photo taken with the camera
                case RequestCodeConstants.REQUEST_IMAGE_CAPTURE:
                    // A missing or zero-length capture file means nothing was written, and it is
                    // skipped without a message.
                    if (getImageCaptureHolder().getCapturedImageFile() != null
                            && getImageCaptureHolder().getCapturedImageFile().length() > 0) {
                        imagePath = mImageCaptureHolder.getCapturedImageFile().getAbsolutePath();
                        // The holder is dropped so the next capture gets a fresh one from
                        // getImageCaptureHolder.
                        mImageCaptureHolder = null;

                        compressImageAndAddToSelected(imagePath);
                    }
                    break;

                // photo picked from the gallery
                case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
                    // A gallery result with no data URI shows an error dialog and leaves the
                    // current selection unchanged.
                    if (data == null || data.getData() == null) {
                        ErrorDialog.newInstance("选择照片失败").show(getAppContext());
                    } else {
                        // The content URI is resolved to a file path because compression works
                        // from paths.
                        imagePath = ImageUtils.getAbsoluteImagePath(getAppContext(), data.getData());
                        compressImageAndAddToSelected(imagePath);
                    }
                    break;
            }
        }
    }

    /**
     * Creates the holder lazily. The same instance must reach both the upload dialog and
     * onActivityResult so that the captured file can be found there.
     */
    public ImageCaptureHolder getImageCaptureHolder() {
        if (mImageCaptureHolder == null) {
            mImageCaptureHolder = new ImageCaptureHolder();
        }

        return mImageCaptureHolder;
    }

    private void compressImageAndAddToSelected(String imagePath) {
        File imgFile = new File(imagePath);
        // The pair's name is the file name and its value is the full path, and the compressed
        // output is read the same way.
        final NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);

        ImagesCompressionWorkerTask imagesCompressionWorkerTask = new ImagesCompressionWorkerTask(this, 1);

        imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                // An empty result means nothing could be compressed, so the previous selection and
                // preview stay.
                if (compressedImageFileList.size() == 0) {
                    UIHelper.ToastMessage(getAppContext(), "图片格式错误");
                } else {
                    String file = compressedImageFileList.get(0).getValue();
                    Bitmap bt = BitmapFactory.decodeFile(file);
                    iv.setImageBitmap(bt);
                    // Only the first compressed entry is used, and selectedImage changes only on
                    // success.
                    selectedImage = compressedImageFileList.get(0);
                }

            }
        });

        imagesCompressionWorkerTask.execute(avatar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                DialogHelper.showUploadImageDialog(this, getImageCaptureHolder());
                break;
            case R.id.btn_release:
                uploadImage(teacherBean);
                break;
            default:
                break;
        }
    }

    public void uploadImage(final TeacherBean teacherbean) {

        // The same suffix goes both into the URL path and into the multipart request.
        String imageFileSuffix = "jpg";

        if (selectedImage == null) {
            UIHelper.ToastMessage(getAppContext(), "请选择照片");
        } else {
            ArrayList<File> files = new ArrayList<File>();
            files.add(new File(selectedImage.getValue()));

            Map<String, File> params = new HashMap<String, File>();

            // For example, a teacher with id 7 gives api/teachers/7/Image/jpg, which is then
            // prefixed with the host URL.
            String mUrl = "api/teachers/" + teacherbean.getId() + "/Image/" + imageFileSuffix;

            MultipartRequest multipartRequest = new MultipartRequest(AppConfig.getHostUrl() + mUrl, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors are told and the activity stays open, so the upload can be retried.
                    volleyError.printStackTrace();
                    UIHelper.ToastMessage(getAppContext(), "头像上传失败");
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Every double quote is removed from the reply, so a JSON string body such as
                    // "u" is stored as u.
                    teacherbean.setPicture(s.replace("\"", ""));
                    getAppContext().saveTeacherInfo(teacherbean);
                    // This is the only path that sets a result; it happens before finish, once the
                    // updated teacher has been saved.
                    setResult(1);
                    finish();
                }
            }, files.toArray(new File[0]), imageFileSuffix);

            getAppContext().addToRequestQueue(multipartRequest);
        }
    }

}
