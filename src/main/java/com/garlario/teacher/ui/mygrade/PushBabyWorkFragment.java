/*
 * Lets a teacher publish a baby-work growth record for chosen students, attach one picked image,
 * and then leave the screen. Students come from the local content provider, and tapping a row or
 * its checkbox adds or removes that student's id in studentSelected. Picking a picture runs
 * ImagesCompressionWorkerTask, and its output replaces mSelectedPhotos. publishPhoto sends the
 * record as JSON. On success, the listener uploads the photos for every returned id and then
 * presses back. On failure, it adds its own toast.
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

public class PushBabyWorkFragment extends BaseFragment implements View.OnClickListener {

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

    /**
     * Student id to bean. Only the keys matter for the upload, and both row listeners use
     * membership here to decide whether to add or remove a student.
     */
    private HashMap<Integer, StudentBean> studentSelected = new HashMap<>();
    /**
     * Holds the compressed files from the last successful pick: the name is the file name (used
     * for the suffix) and the value is the path.
     */
    List<NameValuePair> mSelectedPhotos = new ArrayList<>();
    private GradeBean mGradeBean;

    public PushBabyWorkFragment() {
    }

    /**
     * Stores the caller's grade. With the no-argument constructor it stays null.
     */
    public PushBabyWorkFragment(GradeBean gradeBean) {
        mGradeBean = gradeBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userBean = AppContext.getInstance().getLoggedUser();
        // Must exist before onViewCreated, because getStudentFromLocal adds to it.
        studentBeans = new ArrayList<>();
        // Supplies the picture taker id in getUploadData.
        teacherBean = AppContext.getInstance().getLoggedTeacher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.push_baby_work, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pushPhotoDesc = (EditText) view.findViewById(R.id.push_photo_desc);
        photoStudentList = (LinearLayout) view.findViewById(R.id.push_photo_student);
        // Called once photoStudentList is known, since each row view is added to it. It has to
        // stay below that lookup.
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
            // Publishes when the action bar's right button reaches this listener.
            case R.id.actionbar_right:
                publishPhoto();

                break;
            case R.id.foot_step_photo:
                //从文件加载图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Restricts the chooser to openable image content.
                intent.setType("image/*");
                // The request code is the value onActivityResult matches, so keep both in step.
                startActivityForResult(Intent.createChooser(intent, "选择图片"), RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE);

                break;
            default:

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than an OK result with the image request code is ignored, and the current
        // photo stays as it was.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
                    // With no URI returned, an error dialog is shown and nothing is changed.
                    if (data == null || data.getData() == null) {
                        ErrorDialog.newInstance("添加照片失败").show(getAppContext());
                        return;
                    }

                    // The resolved path's file name later gives the suffix, so DSC_7.png yields
                    // png.
                    String imagePath = ImageUtils.getAbsoluteImagePath(getAppContext(),
                            data.getData());

                    File imgFile = new File(imagePath);

                    // Name = file name, value = path. The task takes this pair and returns pairs
                    // in the same form.
                    NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);

                    ImagesCompressionWorkerTask imagesCompressionWorkerTask = new
                            ImagesCompressionWorkerTask(getActivity(), 1);

                    //设置压缩任务完成监听器
                    imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask
                            .OnTaskFinishedListener() {

                        @Override
                        public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                            // An empty result leaves the earlier preview and photo list in place
                            // and only shows a toast.
                            if (compressedImageFileList.size() != 0) {
                                // Only the first compressed file is shown in the preview, but the
                                // full list is kept for upload.
                                String file = compressedImageFileList.get(0).getValue();
                                Bitmap bitmap = BitmapFactory.decodeFile(file);
                                // 目前暂时只支持添加一张照片

                                txtFootStepPhoto.setVisibility(View.GONE);
                                footStepPhoto.setImageBitmap(bitmap);
                                // Clearing first means the latest pick replaces earlier ones
                                // rather than stacking up.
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
        // The description is checked first and then the selection. Either check failing returns
        // before any request is built.
        if (pushPhotoDesc.getText().toString().equals("")) {
            UIHelper.ToastMessage(getAppContext(), "请输入照片描述");
            return;
        }
        if (studentSelected.size() == 0) {
            UIHelper.ToastMessage(getAppContext(), "请选择学生");
            return;
        }

        // The listener is built with the hosting activity at this moment, then the JSON body is
        // attached and the request queued.
        MapRequest request = new MapRequest("api/ChildrenFootsteps/ChildrenList",
                new postFootStepListener(this, true), Request.Method.POST, "json");
        request.setBean(getUploadData());
        AppContext.getInstance().addToRequestQueue(request);
    }




    /**
     * Queues one multipart request per selected photo for a single record id. With an empty photo
     * list, nothing is sent.
     */
    public void uploadImage(String footStepId) {

        for (NameValuePair photo : mSelectedPhotos) {

            // Text after the last dot, so a.b.jpeg gives jpeg. With no dot, the index is -1 + 1 =
            // 0 and the whole name is used.
            String imageFileSuffix = photo.getName().substring(photo.getName().lastIndexOf('.') + 1);

            final Map<String, String> params = new HashMap<>();
            params.put("footstepId", String.valueOf(footStepId));

            // For id 7 and suffix png this is api/ChildrenFootsteps/7/Image/png, prefixed with the
            // host URL below.
            String url = "api/ChildrenFootsteps/" + footStepId + "/Image/" + imageFileSuffix;
            File f = new File(photo.getValue());
            MultipartRequest multipartRequest = new MultipartRequest(
                    AppConfig.getHostUrl() + url,
                    new Response.ErrorListener() {
                        // The user has already been told the record was published; a failed upload
                        // is told after it.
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
     * Response handler for the record post. Being an inner class, it can reach uploadImage and the
     * hosting activity.
     */
    private class postFootStepListener extends VolleyResponseAdapter<MapBean> {

        boolean isRefresh = true;

        public postFootStepListener(PushBabyWorkFragment fragment, boolean refresh) {
            super(getActivity());
            isRefresh = refresh;
        }

        @Override
        public void onSuccess(MapBean response) {



            UIHelper.ToastMessage(getAppContext(), "成长记录发布成功");
            // The returned data is a comma-separated list of ids with any quotes stripped, so
            // "5","9" becomes the array {5, 9}.
            String[] data = response.get("data").replace("\"", "").split(",");

            // Every id is paired with every photo, so three ids and one photo make three uploads
            // of the same file.
            for (int j = 0; j < data.length; j++) {
                uploadImage(data[j]);
            }
            // Called only after the upload loop has queued its requests, so leaving the screen
            // comes after every upload is already in the queue.
            getActivity().onBackPressed();

        }


        @Override
        public void onFailure(String message) {
            super.onFailure(message);
            // Shown after the superclass handling, so a single failure runs both.
            UIHelper.ToastMessage(getAppContext(), "成长记录发布失败");
        }
    }

    /**
     * Builds the body from the current text field and selection. The child id order follows
     * HashMap iteration, not tap order.
     */
    public PostFootStepBean getUploadData() {
        ArrayList arrStudent = new ArrayList();
        PostFootStepBean postFootStepBean = new PostFootStepBean();
        FootStepBean footStepBean = new FootStepBean();
        footStepBean.setDescription(pushPhotoDesc.getText().toString());
        // BABY_WORK is the record type this screen sends.
        footStepBean.setFootstepTypeId(FootStepBean.BABY_WORK);
        footStepBean.setPictureTakerId(teacherBean.getId());
        footStepBean.setPicture("");
        // Stamped when the body is built, which is publish time.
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
        // Reads all student rows with no filter or sort order, so rows show in the provider's
        // order.
        Cursor cursor = getActivity().getContentResolver().query(StudentBean.Student.CONTENT_URI,
                StudentBean.STUDENT_PROJECTION, null, null, null);
        // Each row is converted, kept in studentBeans, and added as a row view. The cursor is
        // closed after the last row.
        while (cursor.moveToNext()) {
            StudentBean stu = StudentBeanConverter.getInstance().convertFromCursor(cursor);
            studentBeans.add(stu);
            photoStudentList.addView(getStudentListView(stu));
        }
        cursor.close();
    }


    public View getStudentListView(final StudentBean studentBean) {
        // Builds one row view. studentView ends up holding the last row built.
        studentView = LayoutInflater.from(getAppContext()).inflate(R.layout.item_student_avatar, null);
        final CheckBox checkBox = (CheckBox) studentView.findViewById(R.id.prise_user_name);
        LinearLayout layout = (LinearLayout) studentView.findViewById(R.id.hor_student_layout);
        NetworkImageView user_avatar = (NetworkImageView) studentView.findViewById(R.id.prise_user_avatar);
        checkBox.setText(studentBean.getName());
        user_avatar.setDefaultImageResId(R.drawable.user_avatar);
        // If the student has no picture, the default avatar set above is kept.
        if (studentBean.getPicture() != null) {
            user_avatar.setImageUrl(studentBean.getPicture(), getAppContext().getDiskCacheImageLoader());
        }
        // Tapping the row toggles the student's key and then sets the checkbox to match the map,
        // which holds the real selection.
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
        // A click has already flipped the checkbox before this listener runs. Setting it again
        // from the map keeps the box and the selection the same.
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
