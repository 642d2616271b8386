/*
 * Lets a teacher write one homework text for a class, optionally attach one photo, and publish it.
 * A photo comes back through onActivityResult, either from the camera by way of the shared capture
 * holder or from a picked content Uri, and is compressed into mSelectedPhotos, which also drives
 * the preview. Publishing first posts the homework as JSON; only the server's reply supplies the
 * id that the photo upload URL needs, so photo upload has to wait for
 * postHomeWorkListener.onSuccess. With no photo selected, the screen closes as soon as the
 * homework is created.
 */
package com.garlario.teacher.ui.mygrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DialogHelper;
import com.garlario.teacher.utils.ImageCaptureHolder;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;
import com.garlario.teacher.widget.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeWorkActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final int SCALE = 3;

    private EditText edContent;
    private ImageView homeWorkPhoto;

    private TextView txtHomeWorkPhoto;

    // 由于图片是用intent传出来的，生命周期中图片数据丢失，因此需要用一个holder保存下来，待回调后使用
    private ImageCaptureHolder mImageCaptureHolder;

    private Button homeworkHistory;
    public Button btnRight;
    public Button btnLeft;

    private UserBean userBean;
    private TeacherBean teacherBean;
    private GradeBean gradeBean;

    private GradeBean mGrade;

    private ImageView addNewsImage;
    private LoadingDialog mLoadingDialog;

    private int index=1;

    List<NameValuePair> mSelectedPhotos = new ArrayList<NameValuePair>();

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mGrade and gradeBean both read the same intent extra; getUploadData reads gradeBean.
        mGrade = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);
        setContentView(R.layout.activity_home_work);
        customActionBar("布置作业");
        // The logged teacher read next supplies the teacher id sent with the homework, so a
        // missing teacher makes getUploadData throw.
        userBean=AppContext.getInstance().getLoggedUser();
        teacherBean=getAppContext().getLoggedTeacher();
        // The caller must pass the class under MyGradeActivity.GRADE, because its id becomes the
        // homework's classId.
        gradeBean = (GradeBean)getIntent().getSerializableExtra(MyGradeActivity.GRADE);

    }
    /**
     * Replaces the action bar with a custom view and routes both of its buttons to onClick: the
     * left one goes back and the right one publishes.
     */
    @Override
    public void customActionBar(String title) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_title_txt);
        TextView mTitleView = (TextView) findViewById(R.id.actionbar_title);
        mTitleView.setText(title);
        btnLeft = (Button) findViewById(R.id.actionbar_left);
        btnRight = (Button) findViewById(R.id.actionbar_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }
    @Override
    protected void initViews() {
        edContent=(EditText)findViewById(R.id.ed_content);
        homeWorkPhoto=(ImageView)findViewById(R.id.home_work_photo);
        txtHomeWorkPhoto=(TextView)findViewById(R.id.txt_home_work_photo);
        homeWorkPhoto.setOnClickListener(this);
    }


    /**
     * Runs when the right action-bar button is tapped. The result arrives asynchronously in
     * postHomeWorkListener, which later uploads the photo or finishes.
     */
    public void publishHomeWork() {

        // Only an exactly empty text is rejected, so whitespace-only content such as "  " is still
        // sent.
        if(edContent.getText().toString().equals("")){
            UIHelper.ToastMessage(getAppContext(), "请输入作业内容");
        }else{

            // The dialog is assigned before the request is queued, so
            // postHomeWorkListener.onComplete always has one to dismiss.
            mLoadingDialog = UIHelper.createLoadingDialog(this, "发送作业数据……");
            BeanRequest<HomeWorkBean> request =new BeanRequest<HomeWorkBean>("api/Homeworks",
                    new postHomeWorkListener(this,true),
                    Request.Method.POST,
                    "json");
            request.setBean(getUploadData());
            AppContext.getInstance().addToRequestQueue(request);

        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_left:
                super.onBackPressed();
                break;
            case R.id.actionbar_right:
                publishHomeWork();
                break;
            case R.id.home_work_photo:
                DialogHelper.showUploadImageDialog(this, getImageCaptureHolder());
                break;
        }
    }

    /**
     * Created lazily and shared: the same instance goes to the upload dialog and is read back in
     * onActivityResult after the camera returns.
     */
    public ImageCaptureHolder getImageCaptureHolder() {
        if (mImageCaptureHolder == null) {
            mImageCaptureHolder = new ImageCaptureHolder();
        }
        return mImageCaptureHolder;
    }


    /**
     * Needs the id of the homework the server just created. Each selected photo gets its own
     * multipart request, all queued at once with no ordering between them.
     */
    public void uploadImage(HomeWorkBean homeWorkBean) {

        for(NameValuePair photo: mSelectedPhotos){
            // Takes the text after the last dot of the file name, e.g. "IMG_1.jpg" gives "jpg". A
            // name with no dot gives lastIndexOf -1, so substring(0) keeps the whole name.
            String imageFileSuffix = photo.getName().substring(photo.getName().lastIndexOf('.') + 1);
            Map<String, String> params = new HashMap<String,String>();
            params.put("homeworkId", String.valueOf(homeWorkBean.getId()));
            // With id 42 and suffix jpg this is "api/Homeworks/42/Image/jpg", and the host URL is
            // prepended below.
            String url = "api/Homeworks"+ "/" + homeWorkBean.getId()+"/"+"Image"+"/"+imageFileSuffix;
            // The pair's value is the file path; its name is only used for the suffix.
            File imageFile = new File(photo.getValue());
            MultipartRequest multipartRequest = new MultipartRequest(AppConfig.getHostUrl()+url,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            UIHelper.ToastMessage(getAppContext(), "照片上传失败");
                        }
                    }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The screen closes on the first image response. An upload error is told, and
                    // the screen stays open.
                    finish();
                }
            }, imageFile,imageFileSuffix);
            getAppContext().addToRequestQueue(multipartRequest);
        }
    }
    /**
     * Builds the JSON body from the current text, the logged teacher, the class passed in the
     * intent, and the current time as the date.
     */
    public HomeWorkBean getUploadData(){

        HomeWorkBean homeWorkBean=new HomeWorkBean();
        homeWorkBean.setDescription(edContent.getText().toString());
        homeWorkBean.setTeacherId(teacherBean.getId());
        homeWorkBean.setDate(new Date());
        homeWorkBean.setPicture("");
        homeWorkBean.setClassId(gradeBean.getId());

        return homeWorkBean;
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera or picker does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // image taken by camera
                case RequestCodeConstants.REQUEST_IMAGE_CAPTURE:
                    // A missing or zero-length capture file is skipped without any message.
                    if (getImageCaptureHolder().getCapturedImageFile() != null
                            && getImageCaptureHolder().getCapturedImageFile().length() > 0) {
                        String imagePath = mImageCaptureHolder.getCapturedImageFile().getAbsolutePath();
                        // The path is copied out before the holder is dropped, so the next capture
                        // starts from a fresh holder.
                        mImageCaptureHolder = null;
                        compressImageAndAddToSelected(imagePath);
                    }
                    break;
                // image picked from storage
                case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
                    // The picked Uri is resolved to a file path so that it can be compressed like
                    // a camera file.
                    if (data != null && data.getData() != null) {
                        String imagePath = ImageUtils.getAbsoluteImagePath(getAppContext(), data.getData());
                        compressImageAndAddToSelected(imagePath);
                    } else {
                        ErrorDialog.newInstance("添加照片失败").show(getAppContext());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Compresses on a worker task and, when it finishes, makes the result the current selection
     * and the preview.
     */
    private void compressImageAndAddToSelected(String imagePath) {
        File imgFile = new File(imagePath);
        // The file name is kept as the name and the full path as the value; uploadImage later
        // relies on both.
        NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);


        // compress picture
        ImagesCompressionWorkerTask imagesCompressionWorkerTask =
                new ImagesCompressionWorkerTask(this, 1);
        imagesCompressionWorkerTask.setOnTaskFinishedListener(
                new ImagesCompressionWorkerTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                        // An empty result means the compression produced nothing; the earlier
                        // selection and preview are left as they were.
                        if (compressedImageFileList.size() != 0) {

                            // Clearing first means a new pick replaces the earlier one instead of
                            // adding to it.
                            mSelectedPhotos.clear();

                            mSelectedPhotos.addAll(compressedImageFileList);

                            String file=compressedImageFileList.get(0).getValue();

                            // The preview is decoded from the first compressed file.
                            Bitmap bitmap= BitmapFactory.decodeFile(file);

                            txtHomeWorkPhoto.setVisibility(View.GONE);
                            homeWorkPhoto.setImageBitmap(bitmap);
                        } else {
                            UIHelper.ToastMessage(getAppContext(), "图片格式错误");
                        }
                    }
                });
        imagesCompressionWorkerTask.execute(avatar);

    }


    private class postHomeWorkListener extends VolleyResponseAdapter<HomeWorkBean> {
        boolean isRefresh = true;
        public postHomeWorkListener(HomeWorkActivity homeWorkActivity,boolean refresh) {
            super(homeWorkActivity);
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(HomeWorkBean response) {
            UIHelper.ToastMessage(getAppContext(), "作业创建成功");
            // Photos can only be uploaded now, because the URL needs the id in the response.
            if(mSelectedPhotos.size()!=0){
                uploadImage(response);
            }
            else
            {
                finish();
            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            UIHelper.ToastMessage(getAppContext(), "作业发布失败");
        }

        @Override
        public void onComplete() {
            super.onComplete();
            mLoadingDialog.dismiss();
        }
    }
}
