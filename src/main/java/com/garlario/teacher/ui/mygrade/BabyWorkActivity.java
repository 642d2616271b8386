/*
 * Shows one child's works as a pull-to-refresh photo grid backed by the local content provider,
 * and uploads new works picked from the gallery. loadWorks pages the server list with lastId as
 * the anchor. getFootStepListener writes each page into the provider, first clearing this child's
 * works on a refresh, and the grid adapter reads only the provider cursor. Uploading takes two
 * steps: a work record is created with a POST, and when that succeeds the picked image file is
 * sent against the returned id. mSelectedPhotos carries the picked file from onActivityResult to
 * that second step.
 */
package com.garlario.teacher.ui.mygrade;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BabyWorkActivity extends BaseFragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, HttpMultipartPost.OnFinishUploadListener, PullToRefreshBase.OnRefreshListener<GridView>,
		AdapterView.OnItemClickListener {
	BabyPhotoAdapter mBabyPhotoAdapter;
	private PullToRefreshGridView photoList;
	private ImageView btnUploadPhoto;
	private int studentId;
	private UserBean userBean;
	private String studentName;
	private int classId;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Id of the last work in the most recent non-empty page. It stays 0 until such a page arrives,
	 * which makes a load-more fall back to the first page.
	 */
	private int lastId = 0;
	/**
	 * Holds picked files as pairs whose name and value are both the absolute path. It is cleared
	 * before each pick, so one file is uploaded per created record.
	 */
	List<NameValuePair> mSelectedPhotos = new ArrayList<NameValuePair>();
	/**
	 * Divisor for both sides of the picked image before compression; a 3000x2400 photo is passed
	 * on as 1000x800.
	 */
	public static final int SCALE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		studentName = this.getIntent().getStringExtra("student_name");
		studentId = this.getIntent().getIntExtra("student_id", 0);
		classId = this.getIntent().getIntExtra("classId", 0);
		this.setContentView(R.layout.baby_work);
		customActionBar(studentName + "宝贝作品");
		showBackButton();
		setMenuAction("添加", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyWorkActivity.this, FootStepActivity.class);
				intent.putExtra("classId", classId);
				startActivity(intent);
			}
		});
		// The logged-in user's access token is sent with every list request, so it must be set
		// before loadWorks runs.
		this.userBean = this.getAppContext().getLoggedUser(this.getAppContext());
		mBabyPhotoAdapter = new BabyPhotoAdapter(BabyWorkActivity.this, null);
		photoList.setAdapter(mBabyPhotoAdapter);
		photoList.setOnItemClickListener(this);
		// A single loader, id 0, feeds the grid from the cached works of this child.
		this.getSupportLoaderManager().initLoader(0, null, this);
		loadWorks(true);
		photoList.setOnRefreshListener(this);
	}

	/**
	 * A refresh asks for the newest page and clears the cache on success. A load-more after a page
	 * whose last id is 26 asks for range/26/15.
	 */
	public void loadWorks(Boolean refresh) {
		String url = "api/ChildrenFootsteps/child/" + this.studentId + "/type/2/range/null/15";
		// A load-more while lastId is still 0 has no anchor and falls back to the first page.
		if (lastId != 0 && !refresh) {
			url = "api/ChildrenFootsteps/child/" + this.studentId + "/type/2/range/" + lastId + "/15";
		}
		PageBeanRequest<FootStepBean[]> request = new PageBeanRequest<FootStepBean[]>(url, new getFootStepListener(this, refresh));
		// The token travels as a request parameter named Authorization.
		request.addParam("Authorization", userBean.getAccess_token());
		AppContext.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onFinishUpload(Map<String, String> result) {
		UIHelper.ToastMessage(getAppContext(), "作品上传成功");
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes the adapter's photoBeans list, so the dialog opens on the tapped
		// item.
		DialogHelper.showPhotoOrWorkDialog(BabyWorkActivity.this, mBabyPhotoAdapter.photoBeans, position);
	}

	@Override
	protected void initViews() {
		photoList = (PullToRefreshGridView) findViewById(R.id.gv_baby_photo);
		btnUploadPhoto = (ImageView) findViewById(R.id.upload_btn_work);
		btnUploadPhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.upload_btn_work:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// The request code must match the case in onActivityResult.
			startActivityForResult(Intent.createChooser(intent, "选择图片"), RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE);
			break;
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		String queryCriteria = "child_id= ? AND footstep_typeid = ?";
		String[] queryParams = { Integer.toString(studentId), Integer.toString(FootStepBean.BABY_WORK) };
		// Uses the same filter as the delete in getFootStepListener, so a refresh clears exactly
		// the rows this grid shows.
		return new CursorLoader(BabyWorkActivity.this, FootStepBean.FootStep.CONTENT_URI, FootStepBean.FOOTSTEP_PROJECTION, queryCriteria, queryParams, null);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		System.out.println(cursor);
		// Each delivered cursor replaces the previous one in the adapter.
		mBabyPhotoAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
				// The create request is only queued here. uploadPhotoReally reads mSelectedPhotos
				// in its success callback, so the list filled below is what gets sent.
				createFootStep();
				Uri originalUri = data.getData();
				// The absolute path is both the file that is uploaded and the path handed to the
				// compression step.
				String path = ImageUtils.getAbsoluteImagePath(getAppContext(), originalUri);
				this.mSelectedPhotos.clear();
				this.mSelectedPhotos.add(new BasicNameValuePair(path, path));
				ContentResolver resolver = getContentResolver();
				Bitmap photo;
				try {
					// The decoded bitmap is used only for its size and is recycled right after. A
					// decode error is just printed, and the path stays in mSelectedPhotos, so the
					// upload still goes ahead.
					photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					if (photo != null) {
						ImageUtils.compressAndRotateBitmap(this.getAppContext(), path, photo.getWidth() / SCALE,photo.getHeight() / SCALE);
						photo.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts an empty work record for this child, with no description or picture, dated today in
	 * yyyy-MM-dd form. On success the returned record is cached, and its id is used to upload the
	 * image.
	 */
	public void createFootStep() {
		BeanRequest<FootStepBean> request = new BeanRequest<FootStepBean>("api/ChildrenFootsteps", new VolleyResponseAdapter<FootStepBean>(BabyWorkActivity.this) {

			@Override
			public void onSuccess(FootStepBean response) {
				// The created record is cached so the grid can list it; the image upload then uses
				// the server-assigned id.
				new DataBulkInsertTask(BabyWorkActivity.this, FootStepBean.FootStep.CONTENT_URI, FootStepBeanConverter.getInstance().convertFromBean(response)).execute();
				BabyWorkActivity.this.uploadPhotoReally(response);
			}

			@Override
			public void onFailure(String message) {
				super.onFailure(message);
				UIHelper.ToastMessage(BabyWorkActivity.this.getAppContext(), "创建成长记录失败");
			}

		}, Request.Method.POST);
		FootStepBean footStepBean = new FootStepBean();
		footStepBean.setDescription("");
		footStepBean.setChildId(studentId);
		footStepBean.setFootstepTypeId(FootStepBean.BABY_WORK);
		footStepBean.setPictureTakerId(getAppContext().getLoggedTeacher().getId());
		footStepBean.setPictureTakerTypeId(1);
		footStepBean.setPicture("");
		footStepBean.setDateTime(format.format(new Date(System.currentTimeMillis())));
		request.setBean(footStepBean);
		this.getAppContext().addToRequestQueue(request);
	}

	public void uploadPhotoReally(final FootStepBean footStepBean) {
		MultipartRequest multipartRequest;
		for (NameValuePair photo : this.mSelectedPhotos) {

			// The suffix is whatever follows the last dot, so /a/b/pic.jpg gives jpg. A path with
			// no dot yields the whole path, because lastIndexOf returns -1.
			String imageFileSuffix = photo.getName().substring(photo.getName().lastIndexOf('.') + 1);

			Map<String, String> params = new HashMap<String, String>();
			params.put("footstepId", String.valueOf(footStepBean.getId()));
			// The suffix becomes the last URL segment, e.g. api/ChildrenFootsteps/57/Image/jpg for
			// record 57.
			String url = "api/ChildrenFootsteps/" + footStepBean.getId() + "/Image/" + imageFileSuffix;
			File f = new File(photo.getValue());
			// One multipart request is sent per selected file, built against the full host URL
			// from AppConfig. A failure prints the error and shows a toast.
			multipartRequest = new MultipartRequest(AppConfig.getHostUrl() + url, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					volleyError.printStackTrace();
					UIHelper.ToastMessage(getAppContext(), "作品上传失败");
				}
			}, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					System.out.println(s);
				}
			}, f, imageFileSuffix);

			this.getAppContext().addToRequestQueue(multipartRequest);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Pulling from the end loads the page after lastId. Pulling from the start reloads and
		// replaces the cache.
		switch (photoList.getCurrentMode()) {
		case PULL_FROM_END:
			loadWorks(false);
			break;
		case PULL_FROM_START:
		default:
			loadWorks(true);
			break;
		}
	}

	private class getFootStepListener extends VolleyResponseAdapter<FootStepBean[]> {

		/**
		 * Chooses between replacing the cache (refresh) and appending an older page.
		 */
		boolean isRefresh = true;

		public getFootStepListener(BabyWorkActivity activity, boolean refresh) {
			super(activity);
			isRefresh = refresh;
		}

		@Override
		public void onSuccess(FootStepBean[] response) {
			FootStepBean footStepBean;
            if(isRefresh) {
                // Deletes this child's cached works before the fresh page is inserted; other
                // children's and types' rows stay.
                BabyWorkActivity.this.getContentResolver().delete(FootStepBean.FootStep.CONTENT_URI, "child_id= ? AND footstep_typeid = ?",
                        new String[]{Integer.toString(studentId), Integer.toString(FootStepBean.BABY_WORK)});
            }
			// An empty load-more reports that there are no more works. An empty refresh still
			// reaches the insert with no rows, after the delete above has emptied the grid.
			if (response.length == 0 && !isRefresh) {
				UIHelper.ToastMessage(BabyWorkActivity.this.getAppContext(), "没有更多作品了！");
			} else {
				// An empty page leaves lastId as it was, so the next pull asks for the same
				// range again.
				if (response.length != 0) {
					// The last element of the page becomes the anchor, also after a refresh, so
					// the next pull from the end continues from the freshly loaded page.
					footStepBean = response[response.length - 1];
					lastId = footStepBean.getId();
				}
                // The delete above runs before this insert is started, so it cannot remove the new
                // rows.
                new DataBulkInsertTask(BabyWorkActivity.this, FootStepBean.FootStep.CONTENT_URI, FootStepBeanConverter.getInstance().convertFromBeans(response)).execute();
			}

		}

		@Override
		public void onFailure(String message) {
			super.onFailure(message);
		}

        @Override
        public void onComplete() {
            super.onComplete();
            // Stops the grid's pull-to-refresh indicator once the request has finished.
            photoList.onRefreshComplete();
        }

	}

}
