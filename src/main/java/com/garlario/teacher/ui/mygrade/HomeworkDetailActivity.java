/*
 * Shows one homework passed in the intent: its date, description and, when it has a URL, a picture
 * that opens full screen on tap. It also asks the server which members of the homework's class
 * have and have not replied, and shows each list in its own row. setData fills the static fields
 * from the bean, while the anonymous MapRequest listener fills the two reply rows when the
 * response arrives.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garlario.teacher.R;
import com.garlario.teacher.api.MapRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.HomeWorkBean;
import com.garlario.teacher.bean.MapBean;
import com.garlario.teacher.bean.PhotoBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.ui.FullscreenNetworkImageActivity;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeworkDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
   /**
    * Intent extra key under which the caller passes the HomeWorkBean.
    */
   public final static String BULLETINS = "homeworks";
   
   private HomeWorkBean  homeWorkBean;

   private TextView newsTitle;
   private TextView newsDate;
   private TextView newsDetail;
   private NetworkImageView newsImage;
   private TextView newsAuthor;
   /**
    * Shared by setData and the picture click handler so both show the same date text.
    */
   private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
   private TextView unread;
   private TextView read;
   private LinearLayout layoutUnread;
   private LinearLayout layoutread;

   @Override
   public void onCreate(Bundle savedInstanceState) {
 	  super.onCreate(savedInstanceState);
 	  setContentView(R.layout.kg_homeworks_detail);
 	  super.customActionBar("班级作业详情");
 	  super.showBackButton();
 	  // The intent must carry the homework, since its id and class id build the request URL below.
 	  homeWorkBean = (HomeWorkBean) getIntent().getSerializableExtra(BULLETINS);
 	  setData();
 	  // For homework 42 in class 7 the path is "api/Homeworks/42/class/7/Replied".
 	  MapRequest mapRequest = new MapRequest("api/Homeworks/"
 	  		+homeWorkBean.getId()+"/class/"+homeWorkBean.getClassId()+"/Replied", new VolleyResponseAdapter<MapBean>(this) {
 		  @Override
 		  public void onSuccess(MapBean response) {
 			  // Without "data" both reply rows are hidden.
 			  if(response.get("data")==null){
                   layoutUnread.setVisibility(View.GONE);
  		           layoutread.setVisibility(View.GONE);
 			  }else{
 				  Gson gson =new Gson();
	 		      // The data is read as a JSON array of at least two strings: index 0 fills the
	 		      // unread row, index 1 the read row, and a null or empty entry hides its row, so
	 		      // ["Tom,Amy",""] shows only the unread row.
	 		      ArrayList<String> readList= gson.fromJson(response.get("data"), ArrayList.class);
	 			     if(readList.get(0)!=null && !readList.get(0).equals("")){
						  layoutUnread.setVisibility(View.VISIBLE);
						  unread.setText(readList.get(0));
					  }else{
						  layoutUnread.setVisibility(View.GONE);
					  }
					  if(readList.get(1)!=null && !readList.get(1).equals("")){
						  layoutread.setVisibility(View.VISIBLE);
						  read.setText(readList.get(1));
					  }else{
						  layoutread.setVisibility(View.GONE);
					  }
					  
					}
 		     
 			    }
	           });
 	  getAppContext().addToRequestQueue(mapRequest);
   }

   @Override
   protected void initViews() {
 	  newsTitle = (TextView) findViewById(R.id.kg_news_title);
 	  newsDate = (TextView) findViewById(R.id.kg_news_date);
 	  newsDetail = (TextView) findViewById(R.id.kg_news_detail);
 	  newsImage = (NetworkImageView) findViewById(R.id.news_image);
 	  newsAuthor = (TextView) findViewById(R.id.kg_news_author);
 	  unread = (TextView) findViewById(R.id.unread);
 	  layoutUnread = (LinearLayout) findViewById(R.id.layout_unread);
 	  read = (TextView) findViewById(R.id.read);
 	  layoutread = (LinearLayout) findViewById(R.id.layout_read);
 		
 	}

   @Override
   public void onClick(View v) {
 	  switch (v.getId()) {
 	  default:
 		  break;
 	 }
   }

	public void setData() {
		if (homeWorkBean != null) {
			newsTitle.setVisibility(View.GONE);
			// If formatting throws, for example on a null date, it retries with a pattern without
			// seconds; if that also throws, the date text is left unchanged.
			try {
				newsDate.setText(format.format(homeWorkBean.getDate()));
			} catch (Exception e) {
				
				SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm");
				try {
					newsDate.setText(format.format(homeWorkBean.getDate()));
				} catch (Exception e1) {
					
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
			newsDetail.setText(homeWorkBean.getDescription());
			// The picture view is shown only for a non-empty URL and loads through the disk-cache
			// image loader.
			if(homeWorkBean.getPicture()!=null&&!homeWorkBean.getPicture().equals("")){
				newsImage.setVisibility(View.VISIBLE);
				newsImage.setImageUrl(homeWorkBean.getPicture(),
						getAppContext().getDiskCacheImageLoader());
				newsImage.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Builds a one-photo list for the full-screen viewer; a date that fails to
						// format leaves the photo's date unset but still opens the viewer.
						List<PhotoBean> photoBeans=new ArrayList<PhotoBean>();
						PhotoBean photoBean =new PhotoBean();
						photoBean.setUrl(homeWorkBean.getPicture());
						try {
							photoBean.setDate(format.format(homeWorkBean.getDate()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						photoBeans.add(photoBean);
						Intent fullImageIntent = new Intent(HomeworkDetailActivity.this, FullscreenNetworkImageActivity.class);
						fullImageIntent.putExtra("photo", (Serializable)photoBeans);
						fullImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
						startActivity(fullImageIntent);
					}
					
				});
				
			}
		}
	}
}
