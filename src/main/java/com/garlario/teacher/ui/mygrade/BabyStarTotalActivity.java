/*
 * Shows how many stars of each kind one child has earned this semester, along with the total.
 * onCreate reads the child and class from the intent, attaches an empty list adapter and calls
 * loadChildStar once. Each star-with-count pair in the reply becomes a StarBean carrying its
 * count; it is added to the adapter and summed into the total label. The action-bar menu opens
 * StarPraiseActivity for the same class.
 */
package com.garlario.teacher.ui.mygrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;
import com.garlario.teacher.adapter.StarListHistoryAdapter;
import com.garlario.teacher.api.PageBeanRequest;
import com.garlario.teacher.api.VolleyResponseAdapter;
import com.garlario.teacher.bean.StarBean;
import com.garlario.teacher.bean.StarWithCountBean;
import com.garlario.teacher.ui.BaseFragmentActivity;
import com.garlario.teacher.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BabyStarTotalActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	StarListHistoryAdapter mStarListAdapter;
	private Button btnLeft;
	private Button btnRight;
	private int classId;

	private ListView starTotalList;
	private List<StarBean> starBeans;
	private TextView totalStar;
	private int studentId;
	private String studentName;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Loading placeholder that is hidden only when the star request succeeds, so it stays visible
	 * after a failure.
	 */
	private TextView loadData;
	/**
	 * Accumulated across onSuccess calls; loadChildStar runs once per onCreate, so it starts from
	 * zero.
	 */
	private int starTotal = 0;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		super.setContentView(R.layout.star_total);
		studentName = this.getIntent().getStringExtra("student_name");
		studentId = this.getIntent().getIntExtra("student_id", 0);
		classId = getIntent().getIntExtra("classId", 0);
		customActionBar(studentName + "获星情况");

		showBackButton();
		setMenuAction("评价", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyStarTotalActivity.this,
						StarPraiseActivity.class);
				intent.putExtra("classId", classId);
				startActivity(intent);
			}
		});

		starBeans = new ArrayList<StarBean>();
		mStarListAdapter = new StarListHistoryAdapter(this,
				R.layout.item_star);
		// starTotalList must already have been assigned by initViews here.
		starTotalList.setAdapter(mStarListAdapter);
		loadChildStar();
	}

	// 获取当前学生获星情况
	public void loadChildStar() {
		// Asks for the current semester's stars of studentId, which defaults to 0 when the extra
		// is missing.
		PageBeanRequest<StarWithCountBean[]> request = new PageBeanRequest<StarWithCountBean[]>(
				"api/ChildrenDailyPerformances/CurrentSemesterStar/child/"
						+ studentId, new getPerformanceListener(this, true));
		AppContext.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void initViews() {
		starTotalList = (ListView) findViewById(R.id.star_today_list);
		totalStar = (TextView) findViewById(R.id.total_star_num);
		loadData = (TextView) findViewById(R.id.load_date);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取学生获星情况回调监听器
	 */
	private class getPerformanceListener extends
			VolleyResponseAdapter<StarWithCountBean[]> {
		boolean isRefresh = true;

		public getPerformanceListener(BabyStarTotalActivity activity, boolean refresh) {
			super(activity);
			isRefresh = refresh;
		}
		@Override
		public void onSuccess(StarWithCountBean[] starWithCountBean) {
			loadData.setVisibility(View.GONE);
			// Each entry's count is copied onto its StarBean before the bean is added to the
			// adapter, and the count is also summed. Example: counts 3 and 5 give 8颗; an empty
			// reply shows 0颗 with an empty list.
			for (StarWithCountBean starWithCount : starWithCountBean) {
				StarBean starBean = starWithCount.getStar();
				starBean.setCount(starWithCount.getCount());				
				starTotal = starTotal + starWithCount.getCount();
				mStarListAdapter.add(starBean);
			}
			totalStar.setText(starTotal + "颗");
			// The adapter receives the total only after all items are added, and then a single
			// notify redraws the list.
			mStarListAdapter.setTotalStarsNum(starTotal);
			mStarListAdapter.notifyDataSetChanged();			
		}

		@Override
		public void onFailure(String errorMsg) {
			super.onFailure(errorMsg);
			UIHelper.ToastMessage(BabyStarTotalActivity.this.getAppContext(), "获取数据失败");
		}
	}
}
