/*
 * Lets a teacher write homework text for one class, attach a photo and publish both. Tapping the
 * photo view opens an upload dialog backed by an ImageCaptureHolder, and onActivityResult passes
 * the captured or picked file to compressImageAndAddToSelected. That method compresses the file in
 * the background, fills mSelectedPhotos and shows a preview. Tapping the host's right action bar
 * button calls publishHomeWork, which POSTs the bean from getUploadData. Its listener then uploads
 * each selected photo to a URL built from the new homework's id, and a successful photo upload
 * closes the activity.
 */
package com.garlario.teacher.ui.mygrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garlario.teacher.ui.BaseFragment;
import com.garlario.teacher.utils.DialogHelper;
import com.garlario.teacher.utils.ImageCaptureHolder;
import com.garlario.teacher.utils.ImageUtils;
import com.garlario.teacher.utils.ImagesCompressionWorkerTask;
import com.garlario.teacher.utils.RequestCodeConstants;
import com.garlario.teacher.utils.UIHelper;
import com.garlario.teacher.widget.ErrorDialog;
import com.garlario.teacher.widget.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeWorkPublishFragment extends BaseFragment implements View.OnClickListener {
	public static final int SCALE = 3;
	private Button btnLeft;
	private Button btnRight;
	private EditText edContent;
	private ImageView homeWorkPhoto;
	/**
	 * Created lazily by getImageCaptureHolder and set back to null once a capture has been read,
	 * so the next capture starts with a fresh holder.
	 */
	private ImageCaptureHolder mImageCaptureHolder;
	private LoadingDialog mLoadingDialog;
	private TextView txtHomeWorkPhoto;
	private UserBean userBean;
	private TeacherBean teacherBean;
	/**
	 * Pairs of file name and absolute path of compressed images; each compression result replaces
	 * the previous contents, and an empty list means publishing sends no photo.
	 */
	List<NameValuePair> mSelectedPhotos = new ArrayList<NameValuePair>();
    private GradeBean mGradeBean;

	/**
	 * Android recreates fragments through this no-arg constructor; the grade comes back from the
	 * arguments.
	 */
	public HomeWorkPublishFragment(){
	}

	/**
	 * Keeps the grade in the arguments bundle rather than a field, so onCreate can read it back
	 * after Android recreates the fragment.
	 */
	public HomeWorkPublishFragment(GradeBean grade){
		Bundle args = new Bundle();
		args.putSerializable(MyGradeActivity.GRADE, grade);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold the grade, as the one-argument constructor sets them up;
		// getUploadData later reads its id as the class id.
		mGradeBean = (GradeBean) getArguments().getSerializable(MyGradeActivity.GRADE);
		userBean = AppContext.getInstance().getLoggedUser();
		// The logged teacher's id is stamped on every homework this fragment builds.
		teacherBean = AppContext.getInstance().getLoggedTeacher();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.publish_home_work, null);	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host's right action bar button is wired to this fragment here, so the host activity
		// must be a HomeWorkActivity or the cast throws.
		edContent = (EditText) view.findViewById(R.id.ed_content);
		homeWorkPhoto = (ImageView) view.findViewById(R.id.home_work_photo);
		txtHomeWorkPhoto = (TextView) view.findViewById(R.id.txt_home_work_photo);
		homeWorkPhoto.setOnClickListener(this);
		((HomeWorkActivity)getActivity()).btnRight.setOnClickListener(this);
		
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id: the action bar button publishes, and the photo view opens the
		// capture or pick dialog that reports back through onActivityResult.
		switch (v.getId()) {
		case R.id.actionbar_right:
			publishHomeWork();
			break;
		case R.id.home_work_photo:
           DialogHelper.showUploadImageDialog(getActivity(),getImageCaptureHolder());  
			
			
			break;
		default:
			break;
		}
	}
	/**
	 * Obtain the object to store picture capture
	 * @return Object that store images
	 */
	public ImageCaptureHolder getImageCaptureHolder() {
		if(mImageCaptureHolder == null) {
			mImageCaptureHolder = new ImageCaptureHolder();
		}
		return mImageCaptureHolder;
	}
	public void publishHomeWork(){
		// Only a completely empty text is rejected with a toast; whitespace such as "  " is still
		// published.
		if (edContent.getText().toString().equals("")) {
			UIHelper.ToastMessage(getAppContext(), "请输入作业内容");
		}else{
			// Show loading dialog
			mLoadingDialog= UIHelper.createLoadingDialog(getActivity(), "发送作业数据……");
			// The listener's onSuccess receives the homework as created by the server, whose id
			// the photo upload needs.
			BeanRequest<HomeWorkBean> request = new BeanRequest("api/Homeworks",
					new postHomeWorkListener(this, true), Request.Method.POST, "json");
			request.setBean(getUploadData());
			AppContext.getInstance().addToRequestQueue(request);
		}
	}
	public void uploadImage(HomeWorkBean homeWorkBean){
		// Sends one multipart request per selected photo, each with its own success and error
		// handling.
		for(NameValuePair p: mSelectedPhotos){
			// Takes the text after the last dot, so "IMG_1.jpg" gives "jpg"; a name without a dot
			// gives lastIndexOf -1, start 0, and so the whole name.
			String imageFileSuffix = p.getName()
					.substring(p.getName().lastIndexOf('.')+1);
			Map<String, String> params = new HashMap<String, String>();
			params.put("homeworkId", String.valueOf(homeWorkBean.getId()));
			// For id 42 and suffix "jpg" this is "api/Homeworks/42/Image/jpg", prefixed with the
			// host URL below.
			String url = "api/Homeworks/"+String.valueOf(homeWorkBean.getId())+"/Image/"+imageFileSuffix;
			File f = new File(p.getValue());
			MultipartRequest multipartRequest = new MultipartRequest(AppConfig.getHostUrl()+ url
					, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					volleyError.printStackTrace();
					UIHelper.ToastMessage(getAppContext(), "照片上传失败");
				}
			}, new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					// The activity closes only after a photo upload succeeds. A homework without a
					// photo, or a failed upload, leaves the screen open; one already left stays so.
					if (getActivity() != null)
						getActivity().finish();
				}
			}, f, imageFileSuffix);
			getAppContext().addToRequestQueue(multipartRequest);
		}
	}
	public HomeWorkBean getUploadData(){
		// Picture is left empty because the image is sent separately, keyed by the id the POST
		// returns.
		HomeWorkBean homeWorkBean = new HomeWorkBean();
		homeWorkBean.setDescription(edContent.getText().toString());
		homeWorkBean.setTeacherId(teacherBean.getId());
		homeWorkBean.setDate(new Date());
		homeWorkBean.setPicture("");
		homeWorkBean.setClassId(mGradeBean.getId());
		return homeWorkBean;
	}
	/**
	 * Handles the homework POST: success starts the photo upload when one is selected, failure
	 * shows a toast, and completion closes the loading dialog.
	 */
	private class postHomeWorkListener extends VolleyResponseAdapter<HomeWorkBean> {
		boolean isRefresh=true;
		public postHomeWorkListener(HomeWorkPublishFragment homeWorkPublishFragment, boolean refresh) {
			super(HomeWorkPublishFragment.this.getActivity());
			 isRefresh = refresh;
		}
		 @Override  
	     public void onSuccess(HomeWorkBean response) {
			 UIHelper.ToastMessage(getAppContext(), "作业创建成功");
			 // With no selected photo nothing more is sent and the screen stays open.
			 if(mSelectedPhotos.size()!=0){
				 uploadImage(response);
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
			 // Dismisses the dialog that publishHomeWork stored in mLoadingDialog.
			 mLoadingDialog.dismiss();
		 }
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored entirely.
		if (resultCode == Activity.RESULT_OK) {
			String imagePath = null;
			switch (requestCode) {
			case RequestCodeConstants.REQUEST_IMAGE_CAPTURE:
				// Retrieve captured image from media collection
				if(getImageCaptureHolder().getCapturedImageFile() != null && getImageCaptureHolder().getCapturedImageFile().length() > 0) {
					imagePath = mImageCaptureHolder.getCapturedImageFile().getAbsolutePath();
					mImageCaptureHolder = null;
					compressImageAndAddToSelected(imagePath);
				}			
				break;
			
			case RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE:
				// Retrieve picked image from gallery
				if(data != null && data.getData() != null) {
					imagePath = ImageUtils.getAbsoluteImagePath(getAppContext(), data.getData());
					compressImageAndAddToSelected(imagePath);
				} else {
				    ErrorDialog.newInstance("添加照片失败")
				            .show(getAppContext());
			    }
				break;
			default:
				break;
			}
		}
	}
    /**
     * Compress the image in an async task, then make it the selected photo and show it as preview.
     *
     * @param imagePath The absolute path of the image to be compressed and uploaded
     */
    private void compressImageAndAddToSelected(String imagePath) {
        File imgFile = new File(imagePath);
        // Name is the file name and value the path, the same pair shape uploadImage reads its
        // suffix and file from.
        NameValuePair avatar = new BasicNameValuePair(imgFile.getName(), imagePath);
        ImagesCompressionWorkerTask imagesCompressionWorkerTask = new ImagesCompressionWorkerTask(getActivity(), 1);

        imagesCompressionWorkerTask.setOnTaskFinishedListener(new ImagesCompressionWorkerTask.OnTaskFinishedListener() {

            @Override
            public void onTaskFinished(List<NameValuePair> compressedImageFileList) {
               // An empty result shows a toast and keeps any earlier selection and preview.
               if(compressedImageFileList.size() != 0) {
                    mSelectedPhotos.clear();
                    mSelectedPhotos.addAll(compressedImageFileList);
                   String file = compressedImageFileList.get(0).getValue();
                   // The preview decodes the first compressed file and hides the placeholder text.
                   Bitmap bitmap = BitmapFactory.decodeFile(file);

                   txtHomeWorkPhoto.setVisibility(View.GONE);
                   homeWorkPhoto.setImageBitmap(bitmap);

                } else {
                   UIHelper.ToastMessage(getAppContext(),"图片格式错误");

                }
            }
        });
        imagesCompressionWorkerTask.execute(avatar);
    }

}
