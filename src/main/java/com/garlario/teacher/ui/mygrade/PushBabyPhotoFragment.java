/*
 * Lets a teacher publish a baby-photo growth record for chosen students and then attach one picked
 * image to it. onViewCreated lists students from the local content provider, and tapping a row or
 * its checkbox toggles that student's id in studentSelected. Tapping the photo area opens a
 * content picker, and the chosen file goes through ImagesCompressionWorkerTask into
 * mSelectedPhotos. publishPhoto posts the description, record type and child ids as JSON. On
 * success, postFootStepListener splits the returned ids and calls uploadImage for each one, so
 * images are only sent after the record has been created.
 */
package com.garlario.teacher.ui.mygrade;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.HttpMultipartPost;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.FootStepBean;
import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PostFootStepBean;
import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.StudentBeanConverter;
import com.garlario.teacher.ui.BaseFragment;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushBabyPhotoFragment extends BaseFragment implements View.OnClickListener, HttpMultipartPost.OnFinishUploadListener {

    private Button btnLeft;
    private Button btnRight;
    private ImageView footStepPhoto;
    private TextView txtFootStepPhoto;
    View studentView;
    private UserBean userBean;
    private TeacherBean teacherBean;
    private ArrayList<StudentBean> studentBeans;
    private EditText pushPhotoDesc;
    private LinearLayout photoStudentList;
    public static final int SCALE = 3;

    private GradeBean mGradeBean = null;

    /**
     * Selected students keyed by student id. The row and checkbox listeners both toggle a key's
     * presence here, and getUploadData sends the key set as the child id list.
     */
    private HashMap<Integer, StudentBean> studentSelected = new HashMap<>();
    /**
     * Each entry holds a file name as its name, which supplies the upload suffix, and a compressed
     * file path as its value. A successful pick replaces the whole list.
     */
    List<NameValuePair> mSelectedPhotos = new ArrayList<>();


    public PushBabyPhotoFragment() {
    }

    /**
     * Keeps the grade passed in by the caller. The no-argument constructor leaves it null.
     */
    public PushBabyPhotoFragment(GradeBean gradeBean) {
        mGradeBean = gradeBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = AppContext.getInstance().getLoggedUser();
        // getUploadData reads this teacher's id as the picture taker, so it must be set before a
        // publish happens.
        teacherBean = AppContext.getInstance().getLoggedTeacher();
        // Created here because onCreate runs before onViewCreated, which fills the list from the
        // provider.
        studentBeans = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.push_baby_photo, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pushPhotoDesc = (EditText) view.findViewById(R.id.push_photo_desc);
        photoStudentList = (LinearLayout) view.findViewById(R.id.push_photo_student);
        // This has to come after photoStudentList is looked up, because every student row is added
        // to that layout. Calling it earlier would leave the container null.
        getStudentFromLocal();
        footStepPhoto = (ImageView) view.findViewById(R.id.foot_step_photo);
        txtFootStepPhoto = (TextView) view.findViewById(R.id.txt_foot_step_photo);
        footStepPhoto.setOnClickListener(this);


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Runs when the action bar's right button is routed to this listener. It validates the
            // form and posts the record.
            case R.id.actionbar_right:
                publishPhoto();

                break;
            case R.id.foot_step_photo:
                //从文件加载图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // OPENABLE limits the picker to content that can be opened as a stream, and the
                // image type narrows it to pictures.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The request code is the value onActivityResult matches, so change both together.
                startActivityForResult(Intent.createChooser(intent, "选择图片"), RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE);

                break;
            default:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick is ignored. Only an OK result carrying the image request code is
        // handled.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
                    // A result with no content URI shows an error dialog and leaves the earlier
                    // selection and preview unchanged.
                    if (data == null || data.getData() == null) {
                        ErrorDialog.newInstance("添加照片失败").show(getAppContext());
                        return;
                    }

                    // Resolves the content URI to a file path. The file name later gives the
                    // upload suffix, so IMG_01.jpg yields jpg.
                    String imagePath = ImageUtils.getAbsoluteImagePath(getAppContext(),
                            data.getData());

                    File imgFile = new File(imagePath);

                    // The pair holds name = file name and value = full path, which is the shape
                    // the compression task takes and returns.
                    NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);

                    ImagesCompressionWorkerTask imagesCompressionWorkerTask = new
                            ImagesCompressionWorkerTask(getActivity(), 1);

                    //设置压缩任务完成监听器
                    imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask
                            .OnTaskFinishedListener() {

                        @Override
                        public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                            // An empty list means nothing could be compressed, so the earlier
                            // preview and selection are kept.
                            if (compressedImageFileList.size() != 0) {
                                String file = compressedImageFileList.get(0).getValue();
                                // Only the first compressed file is decoded for the preview,
                                // although the whole list is kept for upload.
                                Bitmap bitmap = BitmapFactory.decodeFile(file);
                                // 目前暂时只支持添加一张照片

                                txtFootStepPhoto.setVisibility(View.GONE);
                                footStepPhoto.setImageBitmap(bitmap);
                                // Clearing first means a second pick replaces the first one
                                // instead of adding to it.
                                mSelectedPhotos.clear();
                                mSelectedPhotos.addAll(compressedImageFileList);

                            } else {
                                UIHelper.ToastMessage(getAppContext(), "图片格式错误");
                            }
                        }
                    });
                    imagesCompressionWorkerTask.execute(avatar);

                    break;
            }
        }
    }

    public void publishPhoto() {
        // The checks run in order: an empty description stops before the student check, and no
        // request is sent unless both checks pass.
        if (pushPhotoDesc.getText().toString().equals("")) {
            UIHelper.ToastMessage(getAppContext(), "请输入照片描述");
            return;
        }
        if (studentSelected.size() == 0) {
            UIHelper.ToastMessage(getAppContext(), "请选择学生");
            return;
        }

        // Posts as JSON. The listener is an inner class, so its success path can call this
        // fragment's uploadImage.
        MapRequest request = new MapRequest("api/ChildrenFootsteps/ChildrenList",
                new postFootStepListener(this, true), Request.Method.POST, "json");
        request.setBean(getUploadData());
        AppContext.getInstance().addToRequestQueue(request);
    }



    @Override
    public void onFinishUpload(Map<String, String> result) {

        // Reports completion with a fixed toast and does not read the result map.
        UIHelper.ToastMessage(getAppContext(), "sucess");


    }

    /**
     * Sends each entry of mSelectedPhotos as its own multipart request for one record id. If no
     * photo was picked, the loop does nothing and the record has no image.
     */
    public void uploadImage(String footStepId) {

        for (NameValuePair photo : mSelectedPhotos) {

            // Takes the text after the last dot, so photo.jpg gives jpg. A name with no dot gives
            // -1 + 1 = 0, so the whole name becomes the suffix.
            String imageFileSuffix = photo.getName().substring(photo.getName().lastIndexOf('.') + 1);

            final Map<String, String> params = new HashMap<>();
            params.put("footstepId", String.valueOf(footStepId));

            // For id 42 and suffix jpg this is api/ChildrenFootsteps/42/Image/jpg. The host is
            // prefixed just below, unlike the relative path given to MapRequest.
            String url = "api/ChildrenFootsteps/" + footStepId + "/Image/" + imageFileSuffix;
            File f = new File(photo.getValue());
            MultipartRequest multipartRequest = new MultipartRequest(
                    AppConfig.getHostUrl() + url,
                    new Response.ErrorListener() {
                        // The record's success toast has already been shown; a failed upload is
                        // told after it.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            volleyError.printStackTrace();
                            UIHelper.ToastMessage(getAppContext(), "照片上传失败");
                        }

                    },
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            System.out.println(s);

                        }
                    }, f, imageFileSuffix);
            getAppContext().addToRequestQueue(multipartRequest);
        }
    }


    /**
     * Handles the response to the record post. As an inner class it reaches the fragment's photo
     * list and uploadImage.
     */
    private class postFootStepListener extends VolleyResponseAdapter<MapBean> {

        boolean isRefresh = true;

        public postFootStepListener(PushBabyPhotoFragment fragment, boolean refresh) {
            // The superclass is given the hosting activity as it stands when publishPhoto builds
            // this listener.
            super(getActivity());
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(MapBean response) {

            UIHelper.ToastMessage(getAppContext(), "成长记录发布成功");
            // The data value is a comma-separated id list with its quotes removed, so "12","13"
            // becomes 12,13 and then the array {12, 13}.
            String[] data = response.get("data").replace("\"", "").split(",");

            // Every id gets every selected photo, so two ids and one photo produce two uploads of
            // the same file.
            for (int j = 0; j < data.length; j++) {
                uploadImage(data[j]);
            }
        }


        @Override
        public void onFailure(String message) {
            // Only the superclass handling runs. This screen adds no failure message of its own.
            super.onFailure(message);
        }
    }

    /**
     * Builds the request body from the current UI state. Child ids come in the HashMap's iteration
     * order, not in the order they were tapped.
     */
    public PostFootStepBean getUploadData() {
        ArrayList arrStudent = new ArrayList();
        PostFootStepBean postFootStepBean = new PostFootStepBean();
        FootStepBean footStepBean = new FootStepBean();
        footStepBean.setDescription(pushPhotoDesc.getText().toString());
        // BABY_PHOTO is the record type this screen sends.
        footStepBean.setFootstepTypeId(FootStepBean.BABY_PHOTO);
        footStepBean.setPictureTakerId(teacherBean.getId());
        footStepBean.setPicture("");
        // The timestamp is taken when the body is built, which is at publish time rather than when
        // the photo was picked.
        footStepBean.setDateTime(DateUtils.getDateTime());
        Iterator<Integer> studentIter = studentSelected.keySet().iterator();
        while (studentIter.hasNext()) {
            arrStudent.add(studentIter.next());
        }
        postFootStepBean.setChildIdList(arrStudent);
        postFootStepBean.setChildrenfootstep(footStepBean);
        return postFootStepBean;
    }


    //获取学生信息
    public void getStudentFromLocal() {
        // Queries all student rows with no filter or sort order, so rows appear in whatever order
        // the provider returns.
        Cursor cursor = getActivity().getContentResolver().query(StudentBean.Student.CONTENT_URI,
                StudentBean.STUDENT_PROJECTION, null, null, null);
        // Each row becomes a StudentBean kept in studentBeans and a row view appended to the
        // layout. The cursor is closed once the loop ends.
        while (cursor.moveToNext()) {
            StudentBean stu = StudentBeanConverter.getInstance().convertFromCursor(cursor);
            studentBeans.add(stu);
            photoStudentList.addView(getStudentListView(stu));
        }
        cursor.close();
    }


    /**
     * Inflates one student row. studentView is overwritten on each call, so it only ever holds the
     * latest row.
     */
    public View getStudentListView(final StudentBean studentBean) {
        studentView = LayoutInflater.from(getAppContext()).inflate(R.layout.item_student_avatar, null);
        final CheckBox checkBox = (CheckBox) studentView.findViewById(R.id.prise_user_name);
        LinearLayout layout = (LinearLayout) studentView.findViewById(R.id.hor_student_layout);
        NetworkImageView user_avatar = (NetworkImageView) studentView.findViewById(R.id.prise_user_avatar);
        checkBox.setText(studentBean.getName());
        user_avatar.setDefaultImageResId(R.drawable.user_avatar);
        // If there is no picture URL, the default avatar resource set just above stays in place.
        if (studentBean.getPicture() != null) {
            user_avatar.setImageUrl(studentBean.getPicture(), getAppContext().getDiskCacheImageLoader());
        }
        // Tapping the row toggles the student in the map and then sets the checkbox from the map.
        // The map is the source of truth and the checkbox only shows membership.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (studentSelected.containsKey(studentBean.getId())) {
                    studentSelected.remove(studentBean.getId());
                    checkBox.setChecked(false);
                } else {
                    studentSelected.put(studentBean.getId(), studentBean);
                    checkBox.setChecked(true);
                }
            }
        });
        // The checkbox flips itself on click before this runs. Setting it from the map afterwards
        // keeps the box and the selection in agreement.
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (studentSelected.containsKey(studentBean.getId())) {
                    studentSelected.remove(studentBean.getId());
                    checkBox.setChecked(false);
                } else {
                    studentSelected.put(studentBean.getId(), studentBean);
                    checkBox.setChecked(true);
                }
            }
        });
        return studentView;
    }
}
