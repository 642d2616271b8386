/*
 * Builds the app's list dialogs for choosing an avatar, adding an upload image and managing a
 * photo. Each dialog is shown at once, recolored by themeAlertDialog with the action-bar color and
 * returned. A choice either starts an activity for a result, calls the host activity's
 * onActivityResult by reflection, or deletes a footstep entry both locally and on the server.
 */
package com.garlario.teacher.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.api.BeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.FootStepBean;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.garlario.teacher.ui.mygrade.FootStepActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class DialogHelper {

    /**
     * The color comes from the caller's resources, while the view ids are resolved by name in the
     * dialog's own context. When a lookup finds no view, that view is left as it is.
     */
    public static void themeAlertDialog(AlertDialog dialog, Resources resources) {
        Resources dialogResource = dialog.getContext().getResources();

        int color = resources.getColor(R.color.teacher_actionbar_color);
        // Color the title divider view
        int titleDividerId = dialogResource.getIdentifier(
                "titleDivider", "id", "android");
        View titleDivider = dialog.findViewById(titleDividerId);
        if(titleDivider!=null) {
            titleDivider.setBackgroundColor(color);
        }
        int alertTitleId = dialogResource.getIdentifier(
                "alertTitle", "id", "android");
        TextView alertTitle = (TextView) dialog.findViewById(alertTitleId);
        if (alertTitle!=null) {
            alertTitle.setTextColor(color);
        }
    }

    /**
     * Item 0 opens a content picker and item 1 the camera; the results come back to context's
     * onActivityResult under the two request codes.
     */
    public static AlertDialog showAvatarDialog(final Activity context, final ImageCaptureHolder imageCaptureHolder){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("设置头像");
                builder.setItems(R.array.setting_avatar_selection,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent pickPicture = new Intent();
                                pickPicture.setType("image/*");
                                pickPicture.setAction(Intent.ACTION_GET_CONTENT);
                                context.startActivityForResult(pickPicture,
                                        RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE);
                                break;
                            case 1:
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                context.startActivityForResult(intent, RequestCodeConstants.REQUEST_IMAGE_CAPTURE);
                                break;
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                themeAlertDialog(dialog, context.getResources());
                return dialog;
    }

    public static AlertDialog confirmDialog(final Fragment fragment, final ImageCaptureHolder imageCaptureHolder){

        final Activity context=fragment.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("消息提示");


        final AlertDialog dialog = builder.create();
        dialog.show();
        themeAlertDialog(dialog, context.getResources());
        return dialog;

    }
    /**
     * Delegates with the delete choice hidden and no tag.
     */
    public static AlertDialog showUploadImageDialog(final Activity context, final ImageCaptureHolder imageCaptureHolder){
        return showUploadImageDialog(context, imageCaptureHolder,false,null);
    }
    /**
     * When isshowdel is false, the last entry of the item array is dropped: a three-item array
     * shows only the first two, so case 2 cannot be chosen.
     */
    public static AlertDialog showUploadImageDialog(final Activity context, final ImageCaptureHolder imageCaptureHolder, boolean isshowdel, final Intent tag){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence[] arrays = context.getResources().getTextArray(R.array.event_add_image_methond);
        CharSequence[] items=arrays;
        if (!isshowdel) {
        items=new CharSequence[arrays.length-1];
        for (int i = 0; i < items.length; i++) {
        	items[i]=arrays[i];
		}
        }      
        builder.setTitle("添加图片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(context, PictureConfirmActivity.class);
                // The holder is handed over through a static field on PictureConfirmActivity, so
                // it is set before the activity starts and is shared by every instance of it.
                PictureConfirmActivity.mImageCaptureHolder = imageCaptureHolder;
                switch (which) {
                    case 0:
                        it.putExtra("phototype", PictureConfirmActivity.PhotoSelect);
                        context.startActivityForResult(it, RequestCodeConstants.REQUEST_GET_CONTENT_IMAGE);
                        break; // Pictures option
                    case 1:
                        it.putExtra("phototype", PictureConfirmActivity.Photograph);
                        context.startActivityForResult(it, RequestCodeConstants.REQUEST_IMAGE_CAPTURE);
                        break;
                    case 2:
					try {
						// getMethod finds only public methods. A host that keeps onActivityResult
						// protected is therefore skipped silently through NoSuchMethodException.
						// When the method is found, it receives REQUEST_Delete, RESULT_OK and tag
						// as the data.
						Method me = context.getClass().getMethod("onActivityResult", new Class<?>[]{int.class,int.class,Intent.class});
						if (me!=null) {
						 	me.invoke(context, RequestCodeConstants.REQUEST_Delete, Activity.RESULT_OK, tag);
						}
					} catch (NoSuchMethodException e) {							
						} catch (IllegalAccessException e) {							
						}catch (InvocationTargetException e) {							
						}
						
					break;
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        themeAlertDialog(dialog, context.getResources());
        return dialog;
    }
    
    public static AlertDialog showPhotoOrWorkDialog(final Activity context, final ArrayList<PhotoBean> photoBeans,final int photoPosition){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence[] items =context.getResources().getTextArray(R.array.photo_work_update);
        builder.setTitle("管理").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    	// Passes the whole list with the tapped position, so the full-screen view
                    	// starts at that photo.
                    	Intent fullImageIntent=new Intent(context, FullscreenNetworkImageActivity.class);
                        fullImageIntent.putExtra("photo", photoBeans);
                        fullImageIntent.putExtra("position", photoPosition);
                        fullImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(fullImageIntent);
                        
                        break; 
                    case 1:
                        Intent footStepIntent= new Intent(context,FootStepActivity.class);
                        // Passes only the bean at photoPosition, with UpdateType set to true.
                        footStepIntent.putExtra(FootStepActivity.UpdateBean, photoBeans.get(photoPosition));	 
                        footStepIntent.putExtra(FootStepActivity.UpdateType, true);
                        context.startActivity(footStepIntent);
                        break;
                    case 2:         
                    	// The local row is deleted at once, before the server answers, and the
                    	// adapter rebuilds the list from the new cursor; on success the entry goes
                    	// from the list if it is still there.
                    	final PhotoBean photoBean = photoBeans.get(photoPosition);
                    	// The delete is sent as a GET request with the id in the path.
                    	String url="api/ChildrenFootsteps/ChildrenFootstepDelete/childrenfootstepid/"+photoBean.getId();
                        BeanRequest<String> deleteRequest = new BeanRequest<String>(url,new VolleyResponseAdapter<String>(context) {
                        	
							@Override
							public void onSuccess(String response) {
								UIHelper.ToastMessage(context, "删除成功");
								photoBeans.remove(photoBean);
							}
							
							@Override
							public void onFailure(String code, String message) {
								UIHelper.ToastMessage(context, "删除失败,"+message);
							}
						}, Request.Method.GET);
                        
                    	// Matches local rows on the id column, with the id passed as a string
                    	// argument.
                    	context.getContentResolver().delete(FootStepBean.FootStep.CONTENT_URI, "id=?", new String[]{""+photoBean.getId()});
                    	AppContext.getInstance().addToRequestQueue(deleteRequest);
                    	
                        break;
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        themeAlertDialog(dialog, context.getResources());
        return dialog;
    }
}
