/*
 * Lets a teacher write a bulletin for one class, choose which students receive it and attach one
 * photo, then sends it to the server. A CursorLoader reads the class's students from the local
 * student provider and hands them to the grid adapter and to studentBeans; the select-all checkbox
 * copies studentBeans into the adapter's selection. Publishing posts a PostBulletinsBean built
 * from the two text fields and the selected ids. After a successful post, the compressed photo
 * picked from the camera or gallery is uploaded as multipart under the id the server returned, and
 * the screen then closes.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.NoticeStudentListAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.BulletinsBean;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.PostBulletinsBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DateUtils;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles clicks for both action bar buttons, the select-all checkbox and the photo view, and
 * supplies the callbacks for the class's student cursor.
 */
public class BulletinsActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{
    private EditText edContent;
    private EditText edTitle;
    private Button btnLeft;
    private Button btnRight;
    private LoadingDialog mLoadingDialog;
    private GridView signStudentList;
    private GridView studentGrid;
    private CheckBox checkAll;
    private UserBean mUserBean;
    private TeacherBean mTeacherBean;
    private GradeBean mGradeBean;
    /**
     * Shared with the grid; its studentSelected map, keyed by student id, is the recipient set
     * that getUploadData reads.
     */
    NoticeStudentListAdapter noticeStudentListAdapter;
    private TextView txtbulletinsPhoto;
    private ImageView bulletinsPhoto;
    /**
     * Each pair holds a compressed image's file name and its path. The whole list is replaced
     * after each compression, so it holds only the latest pick.
     */
    List<NameValuePair> mSelectedPhotos = new ArrayList<NameValuePair>();
    private ImageCaptureHolder mImageCaptureHolder;
    /**
     * Every student the loader has delivered, keyed by id. A reload overwrites the same entries
     * instead of adding duplicates, and entries are never removed.
     */
    private HashMap<Integer,StudentBean> studentBeans  = new HashMap<Integer, StudentBean>();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_bulltins);
        customActionBar("发送通知");
        mUserBean = getAppContext().getLoggedUser();
        mTeacherBean = getAppContext().getLoggedTeacher();
        // The grade passed by MyGradeActivity under GRADE. Its id filters the student query and
        // becomes the bulletin's class id.
        mGradeBean = (GradeBean) getIntent().getSerializableExtra(MyGradeActivity.GRADE);
        // The adapter starts without a cursor; onLoadFinished swaps one in.
        noticeStudentListAdapter = new NoticeStudentListAdapter(this,null);
        studentGrid.setAdapter(noticeStudentListAdapter);
        // Loader id 0 starts the student query built in onCreateLoader.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void customActionBar(String title) {
        // Replaces the standard title with a custom view, then wires both action bar buttons to
        // onClick: left goes back and right publishes.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_title_txt);
        TextView mTitleView = (TextView)findViewById(R.id.actionbar_title);
        mTitleView.setText(title);
        btnLeft = (Button)findViewById(R.id.actionbar_left);
        btnRight = (Button)findViewById(R.id.actionbar_right);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        edContent = (EditText) findViewById(R.id.ed_content);
        edTitle = (EditText) findViewById(R.id.ed_title);
        bulletinsPhoto = (ImageView)findViewById(R.id.bulletins_photo);
        txtbulletinsPhoto = (TextView) findViewById(R.id.txt_bulletins_photo);
        studentGrid= (GridView) findViewById(R.id.student_grid);
        checkAll = (CheckBox) findViewById(R.id.check_all);
        checkAll.setOnClickListener(this);
        bulletinsPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                super.onBackPressed();
                break;
            case R.id.actionbar_right:
                publishBulletins();
                break;
            case R.id.check_all:
                // The checkbox has already toggled when the click arrives. Checking selects every
                // loaded student, and unchecking empties the selection.
                if(checkAll.isChecked())
                    selectAllStudent();
                else
                    cancelAllStudent();
                break;
            case R.id.bulletins_photo:
                // Uses the lazily created holder so that onActivityResult can find the camera file
                // afterwards.
                DialogHelper.showUploadImageDialog(this, getImageCaptureHolder());
                break;
        }
    }

    /**
     * Only students already delivered by the loader can be selected, so before the first load this
     * selects nothing. Students already selected are simply put again with the same bean.
     */
    public void selectAllStudent(){
        Iterator<Map.Entry<Integer, StudentBean>> iter = studentBeans.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, StudentBean> entry = iter.next();
            noticeStudentListAdapter.studentSelected.put(entry.getKey(),entry.getValue());
        }
        // The grid must be redrawn before the new check marks appear.
        noticeStudentListAdapter.notifyDataSetChanged();
    }

    public void cancelAllStudent(){
        noticeStudentListAdapter.studentSelected.clear();
        noticeStudentListAdapter.notifyDataSetChanged();
    }

    public void publishBulletins() {
        // Only the content is required. An empty title is sent as it is.
        if (edContent.getText().toString().equals(""))
            UIHelper.ToastMessage(getAppContext(), "请输入通知内容");
        else {
            // Kept in a field so the listener's onComplete can dismiss it.
            mLoadingDialog = UIHelper.createLoadingDialog(this,"发送通知数据……");
            BeanRequest<BulletinsBean> request = new BeanRequest<BulletinsBean>("api/Bulletins/ChildList",
                    new postBulletinsListener(this, true), Request.Method.POST, "json");
            request.setBean(getUploadData());
            AppContext.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Builds the request body: a new bulletin with id 0 and no picture, published and not
     * broadcast, for the grade's class and stamped with the current time, together with the ids of
     * the selected students. If no student is selected, the child id list is empty.
     */
    public PostBulletinsBean getUploadData(){
        ArrayList<Integer> arrStudent = new ArrayList<Integer>();
        PostBulletinsBean postBulletinsBean = new PostBulletinsBean();
        BulletinsBean bulletinsBean = new BulletinsBean();
        bulletinsBean.setKindergartenId(mTeacherBean.getKindergartenId());
        bulletinsBean.setId(0);
        bulletinsBean.setTitle(edTitle.getText().toString());
        bulletinsBean.setDetail(edContent.getText().toString());
        bulletinsBean.setClassId(mGradeBean.getId());
        bulletinsBean.setPicture(null);
        bulletinsBean.setTimeStamp(DateUtils.utcDatetimeFormatter.format(new Date()));
        bulletinsBean.setPublished(true);
        bulletinsBean.setIsBroadcast(false);
        // Recipient ids come from the keys of the adapter's selection, in the map's iteration
        // order, not from studentBeans.
        Iterator iter = noticeStudentListAdapter.studentSelected.keySet().iterator();
        while (iter.hasNext()) {
            arrStudent.add((Integer) iter.next());
        }
        postBulletinsBean.setChildIdList(arrStudent);
        postBulletinsBean.setBulletinDTO(bulletinsBean);
        return postBulletinsBean;
    }

    /**
     * Handles the publish response. The loading dialog opened in publishBulletins is closed in
     * onComplete.
     */
    private class postBulletinsListener extends VolleyResponseAdapter<BulletinsBean> {
        boolean isRefresh = true;
        public postBulletinsListener(BulletinsActivity bulletinsActivity, boolean refresh) {
            super(bulletinsActivity);
            this.isRefresh = refresh;
        }
        @Override
        public void onSuccess(BulletinsBean response) {
            UIHelper.ToastMessage(getAppContext(), "通知发送成功");
            // If a photo is attached, the screen stays open until an upload response arrives;
            // otherwise it closes now.
            if (mSelectedPhotos.size()!=0){
                // The response bean supplies the server-assigned id that the upload URL needs.
                uploadImage(response);
            }
            else
                finish();
        }
        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            UIHelper.ToastMessage(getAppContext(), "通知发送失败");
        }
        @Override
        public void onComplete() {
            super.onComplete();
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Sends one multipart request for each selected photo. It uses the full host URL, while
     * BeanRequest takes a relative path.
     */
    public void uploadImage(BulletinsBean bulletinsBean) {
        for (NameValuePair p : mSelectedPhotos) {
            // Takes the text after the last dot: "IMG_1.jpg" gives "jpg". A name with no dot gives
            // lastIndexOf -1, plus 1 is 0, so the whole name is used.
            String imageFileSuffix = p.getName().substring(p.getName().lastIndexOf('.') + 1);

            Map<String, String> params = new HashMap<String, String>();
            params.put("homeworkId", String.valueOf(bulletinsBean.getId()));
            // For bulletin id 42 and suffix jpg this gives "api/Bulletins/42/Image/jpg".
            String url = "api/Bulletins/"+bulletinsBean.getId()+"/Image/"+imageFileSuffix;
            File f = new File(p.getValue());
            MultipartRequest multipartRequest = new MultipartRequest(AppConfig.getHostUrl()+ url,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            UIHelper.ToastMessage(getAppContext(), "照片上传失败");
                        }
                    },
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // The screen closes on the first successful upload response. A failed
                            // upload is told, and the screen stays open.
                            finish();
                        }
                    },
                    f, imageFileSuffix
            );
            getAppContext().addToRequestQueue(multipartRequest);
        }
    }


    /**
     * Created lazily and kept until a camera result is used. onActivityResult then clears it, so
     * the next capture gets a fresh holder.
     */
    public ImageCaptureHolder getImageCaptureHolder() {
        if (mImageCaptureHolder == null) {
            mImageCaptureHolder = new ImageCaptureHolder();
        }

        return mImageCaptureHolder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored without any message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case RequestCodeConstants.REQUEST_IMAGE_CAPTURE:
                    // A missing or zero-length file means the camera wrote nothing, so no photo is
                    // added.
                    if (getImageCaptureHolder().getCapturedImageFile() != null
                            && getImageCaptureHolder().getCapturedImageFile().length() > 0) {
                        String imagePath = mImageCaptureHolder.getCapturedImageFile().getAbsolutePath();
                        // Cleared once the path is read; only the path string is needed from here
                        // on.
                        mImageCaptureHolder = null;

                        compressImageAndAddToSelected(imagePath);
                    }
                    break;
                // photo picked from the gallery
                case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
                    if (data != null && data.getData() != null) {
                        // The content URI is turned into a file path before compression.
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
     * Compresses one image in the background. When it finishes, the compressed list replaces any
     * earlier photo, its first file is decoded for the preview, and the placeholder text is
     * hidden. An empty result keeps the current photo and shows a toast.
     */
    private void compressImageAndAddToSelected(String imagePath) {
        File imgFile = new File(imagePath);
        NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);
        ImagesCompressionWorkerTask imagesCompressionWorkerTask = new ImagesCompressionWorkerTask(this, 1);
        imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                if (compressedImageFileList.size() != 0) {
                    mSelectedPhotos.clear();
                    mSelectedPhotos.addAll(compressedImageFileList);
                    String file = compressedImageFileList.get(0).getValue();
                    Bitmap bitmap = BitmapFactory.decodeFile(file);
                    txtbulletinsPhoto.setVisibility(View.GONE);
                    bulletinsPhoto.setImageBitmap(bitmap);
                } else {
                    UIHelper.ToastMessage(getAppContext(), "图片格式错误");
                }
            }
        });
        imagesCompressionWorkerTask.execute(avatar);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the students whose class_id equals the grade id, with no sort order.
        String queryCriteria = "class_id = ?";
        String[] queryParams = new String[]{Integer.toString(mGradeBean.getId())};
        return new CursorLoader(this,
                StudentBean.Student.CONTENT_URI,
                StudentBean.STUDENT_PROJECTION,
                queryCriteria,
                queryParams,
                null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor is neither swapped in nor read, so the grid keeps whatever it showed
        // before.
        if (data.getCount()!=0){
            noticeStudentListAdapter.swapCursor(data);
            // A cursor delivered again (after the screen turns) stands where the grid left it.
            data.moveToPosition(-1);
            while (data.moveToNext()){
                // Each row becomes a bean so that select-all can copy students without touching
                // the cursor.
                StudentBean stu = StudentBeanConverter.getInstance().convertFromCursor(data);
                studentBeans.put(stu.getId(),stu);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
