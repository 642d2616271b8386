/*
 * Shows one child's baby photos in a pull-to-refresh grid and lets a teacher add new ones. The
 * grid reads from a CursorLoader on the footstep content provider, filtered by child id and the
 * baby-photo type. Network pages are written into that provider by DataBulkInsertTask, so server
 * data reaches the screen through the local store. Pulling from the start reloads the first page,
 * and pulling from the end fetches the page after lastId. Adding a photo runs picker, then
 * compression, then createFootStep, which creates a footstep record, and then uploadPhotoReally,
 * which sends each file against that record's id.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.BabyPhotoAdapter;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.HttpMultipartPost;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.FootStepBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.provider.convert.FootStepBeanConverter;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DataBulkInsertTask;
import com.garlario.teacher.utils.DialogHelper;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Baby Photo Activity Class
 *
 */
public class BabyPhotoActivity extends BaseFragmentActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        HttpMultipartPost.OnFinishUploadListener, PullToRefreshBase.OnRefreshListener<GridView>, AdapterView.OnItemClickListener {

    private PullToRefreshGridView photoList;
    private ImageView btnUploadPhoto;
    BabyPhotoAdapter mBabyPhotoAdapter;
    /**
     * Holds the compressed images for the current pick. uploadPhotoReally reads each entry's name
     * for the file suffix and its value as the file path. It is cleared and refilled before every
     * createFootStep call.
     */
    List<NameValuePair> mSelectedPhotos = new ArrayList<>();
    public static final int SCALE = 3;

    // Students Information
    private String studentName;
    private int studentId;
    private int classId;
    private UserBean userBean;

    /**
     * Formats dates only, as yyyy-MM-dd, so a footstep's date time carries no clock part.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the id of the last footstep in the most recent non-empty page, and is used as the
     * paging cursor for load-more requests.
     */
    private int lastId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.studentName = getIntent().getStringExtra("student_name");
        // Missing integer extras fall back to 0, which then flows into the request URL and the
        // loader query.
        this.studentId = getIntent().getIntExtra("student_id", 0);
        this.classId = getIntent().getIntExtra("classId", 0);
        setContentView(R.layout.baby_photo);
        customActionBar(this.studentName + "宝贝照片");
        showBackButton();
        // The menu action opens FootStepActivity for the whole class rather than for this child.
        setMenuAction("添加", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BabyPhotoActivity.this, FootStepActivity.class);
                intent.putExtra("classId", BabyPhotoActivity.this.classId);
                startActivity(intent);
            }
        });

        // The access token of this user is attached to every page request in loadPhoto, so a
        // logged-in user must be available here.
        userBean = getAppContext().getLoggedUser(getAppContext());
        mBabyPhotoAdapter = new BabyPhotoAdapter(this, null);
        // photoList is assigned only in initViews, which must have run by this point.
        photoList.setAdapter(mBabyPhotoAdapter);
        photoList.setOnItemClickListener(this);
        // The loader is started before the first network load, so any rows already stored locally
        // show before the server answers.
        getSupportLoaderManager().initLoader(0, null, this);
        // The first load is a refresh, so on success it deletes this child's stored photos before
        // inserting the fresh page.
        loadPhoto(true);
        photoList.setOnRefreshListener(this);
    }

    /**
     * 刷新照片
     * Refresh Photo
     *
     */
    public void loadPhoto(Boolean refresh) {

        // This is the first-page form: the range segment is the literal "null" and the page size
        // is 15.
        String url = "api/ChildrenFootsteps/child/" + this.studentId + "/type/"+FootStepBean.BABY_PHOTO+"/range/null/15";

        // lastId 0 means no page has arrived yet, so a load-more request falls back to the first
        // page. For example, with lastId 42 the url ends "/range/42/15".
        if (lastId != 0 && refresh == false) {
            url = "api/ChildrenFootsteps/child/" + this.studentId + "/type/"+FootStepBean.BABY_PHOTO+"/range/" + lastId + "/15";
        }

        PageBeanRequest<FootStepBean[]> request = new PageBeanRequest<FootStepBean[]>(
                url, new getFootStepListener(this, refresh));
        // The token is added through addParam under the name "Authorization".
        request.addParam("Authorization", userBean.getAccess_token());
        AppContext.getInstance().addToRequestQueue(request);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used as an index into the adapter's photoBeans list.
        DialogHelper.showPhotoOrWorkDialog(this, mBabyPhotoAdapter.photoBeans, position);
    }


    @Override
    protected void initViews() {
        this.photoList = (PullToRefreshGridView) findViewById(R.id.gv_baby_photo);
        this.btnUploadPhoto = (ImageView) this.findViewById(R.id.btn_upload_photo);
        btnUploadPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_photo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // The request code must match the case in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "选择图片"), RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This selection matches the delete in getFootStepListener, so a refresh clears exactly
        // the rows the grid shows.
        String queryCriteria = "child_id= ? AND footstep_typeid = ?";
        String[] queryParams = new String[]{Integer.toString(this.studentId), Integer.toString(FootStepBean.BABY_PHOTO)};

        return new CursorLoader(this, FootStepBean.FootStep.CONTENT_URI,
                    FootStepBean.FOOTSTEP_PROJECTION, queryCriteria, queryParams, null);
    }

    @TargetApi(11)
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mBabyPhotoAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns here silently, with no message.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
                if (data == null || data.getData() == null) {
                    ErrorDialog.newInstance("添加照片失败").show(this);
                    break;
                }

                // The content URI is resolved to a file path. The pair stores the file name as its
                // name and the path as its value.
                String imagePath = ImageUtils.getAbsoluteImagePath(this, data.getData());
                File imgFile = new File(imagePath);
                NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);
                ImagesCompressionWorkerTask imagesCompressionWorkerTask = new ImagesCompressionWorkerTask(BabyPhotoActivity.this,
                        1);

                imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
                        // An empty result means no image survived compression, so no footstep is
                        // created.
                        if (compressedImageFileList.size() == 0) {
                            UIHelper.ToastMessage(getAppContext(), "图片格式错误");
                        } else {
                            // Clearing first ensures that only the images from this pick get
                            // uploaded.
                            mSelectedPhotos.clear();
                            mSelectedPhotos.addAll(compressedImageFileList);
                            createFootStep();
                        }
                    }
                });
                imagesCompressionWorkerTask.execute(avatar);
                break;
        }
    }

    /**
     * Creates the photo in two steps. First it POSTs a footstep with an empty picture and
     * description. The image upload needs the id the server assigns, so it only starts from
     * onSuccess.
     */
    public void createFootStep() {
        BeanRequest<FootStepBean> request = new BeanRequest<FootStepBean>(
                "api/ChildrenFootsteps", new VolleyResponseAdapter<FootStepBean>(this) {
            @Override
            public void onSuccess(FootStepBean footstep) {

                // Insert into database
                new DataBulkInsertTask(BabyPhotoActivity.this,
                        FootStepBean.FootStep.CONTENT_URI, FootStepBeanConverter.getInstance().convertFromBean(footstep)).execute();

                // Upload photos
                uploadPhotoReally(footstep);
            }

            @Override
            public void onFailure(String message) {
                // The adapter's own failure handling runs before the toast is shown.
                super.onFailure(message);
                UIHelper.ToastMessage(getAppContext(), "创建成长记录失败");
            }
        }, Request.Method.POST);

        FootStepBean footStepBean = new FootStepBean();
        footStepBean.setDescription("");
        footStepBean.setChildId(studentId);
        footStepBean.setFootstepTypeId(FootStepBean.BABY_PHOTO);
        footStepBean.setPictureTakerId(getAppContext().getLoggedTeacher().getId());
        footStepBean.setPictureTakerTypeId(1);
        footStepBean.setPicture("");
        footStepBean.setDateTime(format.format(new Date(System.currentTimeMillis())));
        //设置主体实体
        request.setBean(footStepBean);
        getAppContext().addToRequestQueue(request);
    }

    /**
     * 真实地上传照片
     * Upload Photo
     *
     */
    public void uploadPhotoReally(FootStepBean footStepBean) {
        //配置要上传的文件及有关参数
        for (NameValuePair photo : mSelectedPhotos) {
            // The suffix is taken after the last dot, so "IMG_1.jpg" gives "jpg". A name with no
            // dot gives -1 + 1 = 0, so the whole name is used.
            String imageFileSuffix = photo.getName().substring(photo.getName().lastIndexOf('.') + 1);

            Map<String, String> params = new HashMap<>();
            params.put("footstepId", String.valueOf(footStepBean.getId()));

            // For example, footstep id 42 with suffix jpg gives
            // "api/ChildrenFootsteps/42/Image/jpg". The host is prefixed on the next line because
            // MultipartRequest takes a full URL, unlike BeanRequest.
            String url = "api/ChildrenFootsteps/" + footStepBean.getId() + "/Image/" + imageFileSuffix;
            File imageFile = new File(photo.getValue());

            MultipartRequest multipartRequest = new MultipartRequest(AppConfig.getHostUrl() + url,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Each file is a separate request, so each failed upload shows its own
                            // toast.
                            error.printStackTrace();
                            UIHelper.ToastMessage(getAppContext(), "照片上传失败");
                        }
                    }, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    System.out.println(s);
                }
            }, imageFile, imageFileSuffix);
            getAppContext().addToRequestQueue(multipartRequest);
        }
    }

    @Override
    public void onFinishUpload(Map<String, String> result) {
        UIHelper.ToastMessage(getAppContext(), "照片上传成功");
    }

    /**
     * 在列表为空或点击刷新时更新列表数据.
     * Update list data when the list view is empty and click refresh
     *
     */
    private class getFootStepListener extends VolleyResponseAdapter<FootStepBean[]> {

        /**
         * Decides whether the response replaces this child's stored photos or is appended after
         * them.
         */
        boolean isRefresh = true;  // 是否为刷新

        public getFootStepListener(BabyPhotoActivity babyPhotoActivity, boolean refresh) {
            super(babyPhotoActivity);
            this.isRefresh = refresh;
        }

        @Override
        public void onSuccess(FootStepBean[] response) {
            // Only this child's stored photos are removed; other children's footsteps stay.
            if (this.isRefresh == true)
                BabyPhotoActivity.this.getContentResolver().delete(FootStepBean.FootStep.CONTENT_URI, "child_id= ? AND footstep_typeid = ?",
                        new String[]{Integer.toString(studentId), Integer.toString(FootStepBean.BABY_PHOTO)});

            // If a refresh returns nothing, the store is still cleared and the grid empties, with
            // no toast. If load-more returns nothing, lastId stays the same, so the next pull asks
            // for the same range again.
            if (response.length == 0 && this.isRefresh == false) {
                UIHelper.ToastMessage(getAppContext(), "没有更多图片了！");
            } else {
                if (response.length != 0) {
                    // The last element becomes the paging cursor. For example, a page ending in id
                    // 42 makes the next load-more request use "/range/42/15".
                    FootStepBean footStepBean = response[response.length - 1];
                    lastId = footStepBean.getId();
                }
                new DataBulkInsertTask(BabyPhotoActivity.this,
                        FootStepBean.FootStep.CONTENT_URI, FootStepBeanConverter.getInstance().convertFromBeans(response)).execute();

            }
        }

        @Override
        public void onFailure(String message) {
            super.onFailure(message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Stops the grid's pull indicator once the adapter reports that the request has
            // completed.
            photoList.onRefreshComplete();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {
        // Only a pull from the end loads more. Every other mode does a full refresh.
        switch (photoList.getCurrentMode()) {
            case PULL_FROM_END:
                loadPhoto(false);
                break;
            case BOTH:
            case PULL_FROM_START:
            default:
                loadPhoto(true);
                break;
        }
    }
}
