/*
 * Provides a form for writing a news item with a title, content and photos, and posts it as a
 * multipart request. Tapping the add button or a thumbnail opens a camera or gallery dialog. The
 * result comes back to onActivityResult, which compresses the image on a worker task. The task's
 * callback then either appends a new thumbnail or replaces the tapped one, and records the
 * compressed file in mSelectedPhotos. CurrentImg holds the last tapped image view and links
 * onClick, onActivityResult and that callback. releaseNews checks the text fields, gathers the
 * files, attaches the bean from getUploadData, queues the request and closes the screen on
 * success.
 */
package com.garlario.teacher.ui.mykg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.HttpMultipartPost;
import com.garlario.teacher.api.MultipartRequest;
import com.garlario.teacher.bean.NewsBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.DateUtils;
import com.garlario.teacher.utils.DialogHelper;
import com.garlario.teacher.utils.ImageCaptureHolder;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReleaseNewsActivity extends BaseFragmentActivity implements
		View.OnClickListener, HttpMultipartPost.OnFinishUploadListener {

	private ImageView addNewsImage;
	private TextView newsPhotoText;
	private TextView newsContent;
	private TextView newsTitle;
	private LinearLayout llImages;
	private TeacherBean teacherBean;
	private UserBean userBean;
	private ImageView CurrentImg;
	private ImageCaptureHolder mImageCaptureHolder;
	public static final int SCALE = 3;
	/**
	 * Maps each thumbnail view to a pair of compressed file name and path, so each thumbnail has
	 * one entry and replacing its image replaces its file.
	 */
	HashMap<View, NameValuePair> mSelectedPhotos = new HashMap<View, NameValuePair>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.release_news);
		customActionBar("我要发新闻");
		userBean = AppContext.getInstance().getLoggedUser(super.getAppContext());
		teacherBean = AppContext.getInstance().getLoggedTeacher();
	}

	/**
	 * Replaces the base action bar with a custom layout whose left and right buttons both go to
	 * onClick; the call in onCreate reaches this version.
	 */
	@Override
	public void customActionBar(String title) {
		// show the custom view only
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.actionbar_title_txt);
		TextView mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mTitleView.setText(title);

		Button btnLeft = (Button) findViewById(R.id.actionbar_left);
		Button btnRight = (Button) findViewById(R.id.actionbar_right);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		addNewsImage = (ImageView) findViewById(R.id.ns_add);
		newsPhotoText = (TextView) findViewById(R.id.ns_photo_text);
		newsContent = (TextView) findViewById(R.id.ns_content);
		newsTitle = (TextView) findViewById(R.id.ns_title);
		addNewsImage.setOnClickListener(this);
		llImages = (LinearLayout) findViewById(R.id.llImages);
	}

	// action bar 按钮与图片
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_left:
			super.onBackPressed();
			this.finish();
			break;
		case R.id.actionbar_right:
			releaseNews();
			break;
		default:
			// Any other clicked view is taken to be the add button or a thumbnail, and it is
			// remembered so the picked image can later be applied to it.
			CurrentImg = (ImageView) v;
			// Only thumbnails carry a tag (set to true in the compression callback), so a null tag
			// means the add button; a thumbnail also passes a copy of the launching intent
			// carrying its view ID.
			if (v.getTag() == null) {
				DialogHelper.showUploadImageDialog(this,
						getImageCaptureHolder());
			} else {
				Intent slotIntent = new Intent(getIntent());
				slotIntent.putExtra("id", v.getId());

				// 询问用户从相机还是图库获取图片
				DialogHelper.showUploadImageDialog(this,
						getImageCaptureHolder(), true, slotIntent);
			}
		}
	}

	public void releaseNews() {
		// An empty title or empty content shows a toast and sends nothing.
		if (newsTitle.getText().toString().equals(""))
			UIHelper.ToastMessage(getAppContext(), "请输入新闻标题");
		else if (newsContent.getText().toString().equals(""))
			UIHelper.ToastMessage(getAppContext(), "请输入新闻内容");
		else {

			// Files are taken in the map's iteration order, not on-screen order; with no photos a
			// zero-length array is passed.
			List<File> files = new ArrayList<File>();
			for (NameValuePair p : mSelectedPhotos.values()) {
				files.add(new File(p.getValue()));
			}
			MultipartRequest multipartRequest = new MultipartRequest(
					AppConfig.getHostUrl() + "api/News/PostNewsWithImage",
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							volleyError.printStackTrace();
							UIHelper.ToastMessage(getAppContext(), "新闻发布失败");
						}
					}, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							UIHelper.ToastMessage(getAppContext(), "新闻发布成功");
							ReleaseNewsActivity.this.finish();
						}
					}, files.toArray(new File[0]), "");
			multipartRequest.setBean(getUploadData());
			AppContext.getInstance().addToRequestQueue(multipartRequest);
		}
	}

	public NewsBean getUploadData() {
		NewsBean newsBean = new NewsBean();
		newsBean.setTitle(newsTitle.getText().toString());
		newsBean.setDetail(newsContent.getText().toString());
		// Stamped with the current time as formatted by the shared UTC formatter; kindergarten and
		// source come from the logged teacher.
		newsBean.setTimeStamp(DateUtils.utcDatetimeFormatter.format(new Date()));
		newsBean.setKindergartenId(teacherBean.getKindergartenId());
		newsBean.setSourceId(teacherBean.getId());
		newsBean.setPicture("");
		newsBean.setApproved(true);
		newsBean.setPublished(false);
		return newsBean;
	}

	@Override
	public void onFinishUpload(Map<String, String> httpResult) {
		startActivity(new Intent(ReleaseNewsActivity.this, KgNewsActivity.class));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		String filePath;
		// Results are ignored unless the user confirmed and an image view was tapped beforehand.
		if (resultCode == Activity.RESULT_OK && CurrentImg != null) {
			switch (requestCode) {
			// image taken with the camera
			case RequestCodeConstants.REQUEST_IMAGE_CAPTURE:
				// A non-zero length shows the camera actually wrote the file.
				if (getImageCaptureHolder().getCapturedImageFile() != null
						&& getImageCaptureHolder().getCapturedImageFile()
								.length() > 0) {

					filePath = mImageCaptureHolder.getCapturedImageFile()
							.getAbsolutePath();
					// The holder is cleared after use so the next capture gets a fresh one from
					// getImageCaptureHolder.
					mImageCaptureHolder = null;

					compressImageAndAddToSelected(filePath);
				}

				break;
			// image picked from the gallery
			case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
				if (data != null && data.getData() != null) {
					filePath = ImageUtils.getAbsoluteImagePath(
							getAppContext(), data.getData());

					compressImageAndAddToSelected(filePath);
				} else {
					ErrorDialog.newInstance("添加照片失败").show(getAppContext());
				}
				break;
			// Removes the tapped thumbnail from the layout and its file from the upload set.
			case RequestCodeConstants.REQUEST_Delete:
				llImages.removeView(CurrentImg);
				mSelectedPhotos.remove(CurrentImg);
			default:
				break;
			}
		}

	}

	private void compressImageAndAddToSelected(String imagePath) {

		File imgFile = new File(imagePath);
		// The pair carries the original file name and path into the compression task, which is
		// created for one image.
		NameValuePair image = new BasicNameValuePair(imgFile.getName(),
				imagePath);

		ImagesCompressionWorkerTask imagesCompressionWorkerTask = new ImagesCompressionWorkerTask(
				this, 1);
		imagesCompressionWorkerTask
				.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {
					@Override
					public void onTaskFinished(
							List<NameValuePair> compressedImageFileList) {
						// An empty result means the image could not be compressed, reported as a
						// format error.
						if (compressedImageFileList.size() != 0) {
							if (CurrentImg != null) {

								String file = compressedImageFileList.get(0)
										.getValue();
								Bitmap bitmap = BitmapFactory.decodeFile(file);
								ImageView iv;
								// Tapping the add button creates a new thumbnail with its own
								// click listener; tapping a thumbnail reuses that view.
								if (CurrentImg.getTag() == null) {
									iv = new ImageView(ReleaseNewsActivity.this);
									iv.setOnClickListener(ReleaseNewsActivity.this);
								} else
									iv = CurrentImg;
								iv.setImageBitmap(bitmap);
								iv.setTag(true);
								// When a thumbnail is reused, its tag was just set to true, so the
								// view is not added again; a new one is appended at the end, at
								// index getChildCount().
								if (CurrentImg.getTag() == null)
									llImages.addView(iv,
											llImages.getChildCount());
								if (mSelectedPhotos.containsKey(iv))
									mSelectedPhotos.remove(iv);
								mSelectedPhotos.put(iv,
										compressedImageFileList.get(0));
							}
						} else {
							UIHelper.ToastMessage(getAppContext(), "图片格式错误");
						}
					}
				});
		imagesCompressionWorkerTask.execute(image);
	}

	/**
	 * get (and create if necessary) the ImageCaptureHolder
	 */
	public ImageCaptureHolder getImageCaptureHolder() {
		// Created lazily, and created again after onActivityResult clears it following a capture.
		if (mImageCaptureHolder == null)
			mImageCaptureHolder = new ImageCaptureHolder();
		return mImageCaptureHolder;
	}

}
