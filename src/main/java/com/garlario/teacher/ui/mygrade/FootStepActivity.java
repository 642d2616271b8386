/*
 * Lets a teacher post a growth record with a picture and description for chosen students of one
 * class, or edit an existing record when a PhotoBean arrives under UpdateBean. Students come from
 * the local content provider, filtered by classId. They are loaded into the horizontal adapter,
 * and its studentSelected map holds the selection. A camera or gallery image comes back through
 * onActivityResult, is compressed in the background, and is kept in mSelectedPhotos. The action
 * bar's right button runs publishPhoto, which checks the form, builds the payload with
 * getUploadData, sends it as a multipart request with the compressed files, and on success offers
 * the next step in a dialog.
 */
package com.garlario.teacher.ui.mygrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.HorizontalUserAdapter;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.bean.FootStepBean;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.bean.PostFootStepBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.FootStepBeanConverter;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.DialogHelper;
import com.garlario.teacher.utils.ImageCaptureHolder;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;
import com.garlario.teacher.widget.LoadingDialog;
import com.google.gson.Gson;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FootStepActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button pushBabyPhoto;
    private Button pushBabyWork;
    /**
     * Sent as the footstep type id of a new record; it also decides which toggle button is styled
     * as active.
     */
    private int footstepType = FootStepBean.BABY_PHOTO;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private int classId;
    private NetworkImageView footStepPhoto;
    private TextView  txtFootStepPhoto;
    private EditText pushPhotoDesc;
    /**
     * Students of the class keyed by id, refilled on every local query; select-all copies from it.
     */
    private HashMap<Integer, StudentBean> studentBeans = new HashMap<Integer, StudentBean>();
    private ImageCaptureHolder mImageCaptureHolder;
    /**
     * Holds the compressed image entries, each a file name paired with a file path. It is replaced
     * as a whole after each pick, so only the latest picture is uploaded.
     */
    List<NameValuePair> mSelectedPhotos = new ArrayList<NameValuePair>();
    private UserBean userBean;
    private TeacherBean teacherBean;
    private LoadingDialog mLoadingDialog;
    private LoadingDialog mLoadingDialog2;
    private RelativeLayout layphotoorwork;
    private RelativeLayout layselectall;
    private CheckBox checkAll;
    public static final int SCALE = 3;
    View studentView;
    public static String UpdateType="updatetype";
    /**
     * Intent key for the PhotoBean of a record being edited.
     */
    public static String UpdateBean="updatebean";
    /**
     * Non-null means edit mode; this switches the layout in initViews and the endpoint and payload
     * in publishPhoto.
     */
    private PhotoBean photoBean;
    private Button btnLeft;
    private Button btnRight;
    private HorizontalUserAdapter mUserListAdapter;
    private HorizontalListView horUserList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent; the value is used as the class_id filter for the
        // student query.
        classId = getIntent().getIntExtra("classId", 0);
        customActionBar("成长记录");
        setContentView(R.layout.activity_foot_step);
        userBean = AppContext.getInstance().getLoggedUser();
        teacherBean = AppContext.getInstance().getLoggedTeacher();
        // Relies on mUserListAdapter already having been created by initViews.
        getStudentFromLocal();
    }

    /**
     * Replaces the action bar with a custom title view whose left and right buttons both go to
     * this activity's onClick. Left acts as back and right publishes.
     */
    @Override
    public void customActionBar(String title) {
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
        ImageView btnNext = (ImageView)findViewById(R.id.btn_next);
        pushPhotoDesc = (EditText)findViewById(R.id.push_photo_desc);
        footStepPhoto = (NetworkImageView)findViewById(R.id.foot_step_photo);
        txtFootStepPhoto = (TextView)findViewById(R.id.txt_foot_step_photo);
        mBackButton = (ImageButton)findViewById(R.id.actionbar_back);
        pushBabyPhoto = (Button)findViewById(R.id.push_baby_photo);
        pushBabyWork = (Button)findViewById(R.id.push_baby_work);
        checkAll = (CheckBox)findViewById(R.id.check_all);
        checkAll.setOnClickListener(this);
        pushBabyPhoto.setOnClickListener(this);
        pushBabyWork.setOnClickListener(this);
        footStepPhoto.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        layphotoorwork = (RelativeLayout)findViewById(R.id.lay_photoorwork);
        layselectall = (RelativeLayout)findViewById(R.id.lay_allselect);

        horUserList = (HorizontalListView)findViewById(R.id.hor_user_list);
        // In edit mode the type toggle, select-all and student list are hidden, and the form is
        // prefilled from the existing record.
        photoBean = (PhotoBean)getIntent().getSerializableExtra(UpdateBean);
        footStepPhoto.setImageResource(R.drawable.icon_homework_add);
        if(photoBean!=null){
            layphotoorwork.setVisibility(View.GONE);
            layselectall.setVisibility(View.GONE);
            horUserList.setVisibility(View.GONE);
            pushPhotoDesc.setText(photoBean.getDescription());

            if (photoBean.getUrl() != null && !photoBean.getUrl().equals("")) {
                footStepPhoto.setImageUrl(photoBean.getUrl(), AppContext.getInstance().getDiskCacheImageLoader());
            } else {
                footStepPhoto.setImageUrl("http://1.jpg", AppContext.getInstance().getDiskCacheImageLoader());
            }
            txtFootStepPhoto.setVisibility(View.GONE);
        }
        else{
            footStepPhoto.setImageUrl("http://1.jpg", AppContext.getInstance().getDiskCacheImageLoader());
        }
        // Created here because getStudentFromLocal fills this adapter and would fail without it.
        mUserListAdapter = new HorizontalUserAdapter(this, R.layout.item_student_avatar);
        horUserList.setAdapter(mUserListAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_left:
                super.onBackPressed();
                break;
            case R.id.actionbar_right:
                publishPhoto();
                break;
            case R.id.push_baby_photo:
                // footstepType must be set before toogleButton, which styles the buttons from it.
                footstepType = FootStepBean.BABY_PHOTO;
                toogleButton();
                break;
            case R.id.push_baby_work:
                footstepType = FootStepBean.BABY_WORK;
                toogleButton();
                break;
            case R.id.btn_next:
                Intent intent = new Intent();
                intent.setClass(this,MyStudentListActivity.class);
                intent.putExtra("classId",classId);
                startActivity(intent);
                break;
            case R.id.check_all:
                // The click has already flipped the box, so isChecked gives the new state: checked
                // selects every student and unchecked clears the selection.
                if(checkAll.isChecked())
                    selectAllStudent();
                else
                    cancelAllStudent();
                break;
            case R.id.foot_step_photo:
                // The holder is passed in so that a camera capture can later be found in
                // onActivityResult.
                DialogHelper.showUploadImageDialog(this, getImageCaptureHolder());
                break;
            default:
                break;
        }
    }

    /**
     * Copies every loaded student into the adapter's selection under the same id key. Existing
     * keys are overwritten, so calling this again does not add duplicates.
     */
    public void selectAllStudent(){
        Iterator iter = studentBeans.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, StudentBean> entry = (Map.Entry<Integer, StudentBean>)iter.next();
            mUserListAdapter.studentSelected.put(entry.getKey(), entry.getValue());
        }
        mUserListAdapter.notifyDataSetChanged();
    }

    public void cancelAllStudent(){
        mUserListAdapter.studentSelected.clear();
        mUserListAdapter.notifyDataSetChanged();
    }

    /**
     * Created lazily. After a capture is consumed it is set back to null, so the next capture
     * starts with a new holder.
     */
    public ImageCaptureHolder getImageCaptureHolder() {
        if (mImageCaptureHolder == null) {
            mImageCaptureHolder = new ImageCaptureHolder();
        }
        return mImageCaptureHolder;
    }

    /**
     * Styles the button matching footstepType as active, with white text, and the other as
     * inactive, with pink text. Any other type value leaves both buttons unchanged.
     */
    public void toogleButton() {
        switch (footstepType) {
            case FootStepBean.BABY_PHOTO:
                pushBabyPhoto.setBackgroundResource(R.drawable.btn_left_active);
                pushBabyPhoto.setTextColor(getResources().getColor(R.color.white));
                pushBabyWork.setBackgroundResource(R.drawable.btn_right);
                pushBabyWork.setTextColor(getResources().getColor(R.color.pink));
                break;
            case FootStepBean.BABY_WORK:
                pushBabyWork.setBackgroundResource(R.drawable.btn_right_active);
                pushBabyWork.setTextColor(getResources().getColor(R.color.white));
                pushBabyPhoto.setBackgroundResource(R.drawable.btn_left);
                pushBabyPhoto.setTextColor(getResources().getColor(R.color.pink));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // image captured by the camera
                case RequestCodeConstants.REQUEST_IMAGE_CAPTURE:
                    // File.length() is 0 for a missing file, so this check skips both a capture
                    // that was never written and an empty one.
                    if (getImageCaptureHolder().getCapturedImageFile() != null
                            && getImageCaptureHolder().getCapturedImageFile().length() > 0) {
                        // The path is read before the holder is dropped, which is why it comes
                        // from the field and not from a new holder.
                        String imagePath = mImageCaptureHolder.getCapturedImageFile().getAbsolutePath();
                        mImageCaptureHolder = null;
                        compressImageAndAddToSelected(imagePath);
                    }
                    break;
                // image picked from the gallery
                case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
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
     * The path is wrapped as a name-value pair (file name, full path) and compressed by a task
     * created with a count of 1. On completion, the first compressed file becomes the preview and
     * the whole result list replaces mSelectedPhotos. An empty result only shows a format-error
     * toast and keeps the earlier selection.
     */
    private void compressImageAndAddToSelected(String imagePath) {
        File imgFile = new File(imagePath);
        NameValuePair avatar = new BasicNameValuePair(imgFile.getName(),
                imagePath);
        ImagesCompressionWorkerTask imagesCompressionWorkerTask = new ImagesCompressionWorkerTask(this, 1);
        imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                if(compressedImageFileList.size()!=0){
                    String file = compressedImageFileList.get(0).getValue();
                    Bitmap bitmap = BitmapFactory.decodeFile(file);
                    txtFootStepPhoto.setVisibility(View.GONE);
                    footStepPhoto.setImageBitmap(bitmap);
                    mSelectedPhotos.clear();
                    mSelectedPhotos.addAll(compressedImageFileList);
                }
                else
                    UIHelper.ToastMessage(getAppContext(), "图片格式错误");

            }
        });
        imagesCompressionWorkerTask.execute(avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the call in onCreate, the student list is queried on first start and again
        // on each return, for example after coming back from MyStudentListActivity.
        getStudentFromLocal();
    }

    public void publishPhoto() {
        // Captured by the listeners below, so it must stay effectively final.
        boolean updating = photoBean!=null;
        // The description is required in both modes. Creating also requires at least one student
        // and one photo, while editing can be sent with no new picture.
        if (pushPhotoDesc.getText().toString().equals("")) {
            UIHelper.ToastMessage(getAppContext(),"请输入照片描述");
        } else {
            String url = "api/ChildrenFootsteps/ChildrenListWithImage";
            Serializable payload;
            if (!updating) {
                if (mUserListAdapter.studentSelected.size() == 0) {
                    UIHelper.ToastMessage(getAppContext(), "请选择学生");
                    return;
                }
                if (mSelectedPhotos.size() == 0) {
                    UIHelper.ToastMessage(getAppContext(), "请上传照片");
                    return;
                }
                mLoadingDialog = UIHelper.createLoadingDialog(this, "成长记录创建中……");
                payload = getUploadData();

            }
            else{
                mLoadingDialog = UIHelper.createLoadingDialog(this, "成长记录修改中……");
                // Editing reuses getUploadData only for its FootStepBean and stamps it with the
                // existing record's id. The child id list and the type are dropped, so the record
                // keeps its own, and a different endpoint is used.
                PostFootStepBean bean = getUploadData();
                FootStepBean footbean = bean.getChildrenfootstep();
                // The record's Long id is narrowed to int to fit FootStepBean.
                footbean.setId((int)photoBean.getId().longValue());
                footbean.setFootstepTypeId(null);
                payload = footbean;
                url = "api/ChildrenFootsteps/PostChildrenFootstepsWithImage";
            }
            // Built from the compressed file paths. When an edit adds no new picture, the array is
            // empty.
            ArrayList<File> files = new ArrayList<File>();
            for (NameValuePair p : mSelectedPhotos) {
                files.add(new File(p.getValue()));
            }
            MultipartRequest request = new MultipartRequest(AppConfig.getHostUrl() + url,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // A non-null error message is followed by a comma and then the failure
                            // text; a null message leaves only the failure text.
                            String info = volleyError.getMessage();
                            if(info==null)
                                info="";
                            else
                                info=info+",";
                            if(updating)
                                UIHelper.ToastMessage(getAppContext(), info + "修改失败");
                            else
                                UIHelper.ToastMessage(getAppContext(), info + "成长记录创建失败");
                            mLoadingDialog.dismiss();
                        }
                    },
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            // After an edit, the server's reply is parsed as the updated record
                            // and written into the local footstep provider, so local lists show
                            // the change.
                            if (updating) {
                                Gson gson = new Gson();
                                FootStepBean footStepBean = gson.fromJson(s, FootStepBean.class);
                                new DataBulkInsertTask(FootStepActivity.this, FootStepBean.FootStep.CONTENT_URI, FootStepBeanConverter.getInstance().convertFromBeans(new FootStepBean[]{footStepBean})).execute();
                                UIHelper.ToastMessage(getAppContext(), "修改成功");
                            }
                            else
                                UIHelper.ToastMessage(getAppContext(),"成长记录发布成功");
                            mLoadingDialog.dismiss();
                            // Shown after the loading dialog closes, in both create and edit mode.
                            showDialog();
                        }
                    },
                    files.toArray(new File[0]), "");
            // The payload is either the full PostFootStepBean for a new record or only the
            // FootStepBean for an edit.
            request.setBean(payload);
            AppContext.getInstance().addToRequestQueue(request);
        }
    }
    /**
     * Item 0 opens the class's student list and closes this screen, item 1 only closes it, and any
     * other index does nothing.
     */
    public void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("成长记录发布成功")
                .setItems(R.array.footstep_upload_finish, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(FootStepActivity.this, MyStudentListActivity.class);
                                intent.putExtra("classId", classId);
                                startActivity(intent);
                                FootStepActivity.this.finish();
                                break;
                            case 1:
                                FootStepActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        DialogHelper.themeAlertDialog(dialog, getResources());
    }

    /**
     * Builds the payload from the current form: type from footstepType, the logged-in teacher as picture
     * taker, and the current time. The picture field is left empty because the image travels as
     * the multipart file. The child ids are the keys of the adapter's selection map.
     */
    public PostFootStepBean getUploadData() {
        ArrayList arrStudent = new ArrayList<String>();
        PostFootStepBean postFootStepBean = new PostFootStepBean();
        FootStepBean footStepBean = new FootStepBean();
        footStepBean.setDescription(pushPhotoDesc.getText().toString());
        footStepBean.setFootstepTypeId(footstepType);
        footStepBean.setPictureTakerTypeId(1);
        footStepBean.setPictureTakerId(teacherBean.getId());
        footStepBean.setPicture("");
        footStepBean.setDateTime(DateUtils.getDateTime());

        Iterator it = mUserListAdapter.studentSelected.keySet().iterator();
        while(it.hasNext()) {
            arrStudent.add(it.next());
        }
        postFootStepBean.setChildIdList(arrStudent);
        postFootStepBean.setChildrenfootstep(footStepBean);
        return  postFootStepBean;
    }

    /**
     * Rebuilds both the id map and the adapter from the provider rows whose class_id equals
     * classId.
     */
    public void getStudentFromLocal() {
        String queryCriteria = "class_id = ?";
        String[] queryParams = new String[]{ Integer.toString(classId)};
        Cursor cursor = getContentResolver().query(StudentBean.Student.CONTENT_URI, StudentBean.STUDENT_PROJECTION, queryCriteria, queryParams, null);
        // Both are cleared first, so the repeated calls from onCreate and onResume do not
        // duplicate students.
        studentBeans.clear();
        mUserListAdapter.clear();
        while (cursor.moveToNext()) {
            StudentBean stu = StudentBeanConverter.getInstance().convertFromCursor(cursor);
            studentBeans.put(stu.getId(), stu);
            mUserListAdapter.add(stu);
        }
        // Closed once every row has been converted and added.
        cursor.close();
    }
}
