/*
 * Shared base for the app's screens. Inflating a layout through setContentView(int) hands control
 * straight to the subclass's initViews, so view lookups and listeners belong there.
 * customActionBar replaces the action bar with a custom title layout and keeps its back and menu
 * buttons in fields. showBackButton and setMenuAction use those fields, so customActionBar must
 * have run first.
 */
package com.garlario.teacher.ui;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.R;

/**
 * Base of every screen: initViews runs right after the content view is set, and the action bar
 * shows a title, a back button and a menu button.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {

	/**
	 * Both fields are set only by customActionBar and stay null until it runs.
	 */
	protected Button mMenuButton;
	protected ImageButton mBackButton;

	protected abstract void initViews();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Only this int overload triggers initViews; setContentView(View) is not overridden, so a
		// screen that passes a View gets no initViews call.
		initViews();
	}

	/**
	 * The application itself, available before the activity is attached.
	 */
	public AppContext getAppContext() {
		return AppContext.getInstance();
	}

	/**
	 * Only the action bar's own views are used, so this may run before setContentView.
	 */
	public void customActionBar(String title) {
		ActionBar actionBar = getSupportActionBar();
		// Showing only the custom view drops the default title and the home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_title_txt);
		View bar = actionBar.getCustomView();
		((TextView) bar.findViewById(R.id.actionbar_title)).setText(title);
		// The side slots are hidden, while back and menu keep the layout's visibility until
		// showBackButton or setMenuAction makes them visible.
		bar.findViewById(R.id.actionbar_left).setVisibility(View.GONE);
		bar.findViewById(R.id.actionbar_right).setVisibility(View.GONE);
		mBackButton = (ImageButton) bar.findViewById(R.id.actionbar_back);
		mMenuButton = (Button) bar.findViewById(R.id.action_bar_action);
	}

	/**
	 * A screen that sets up its own bar (its customActionBar override keeps 返回) has no back button here.
	 */
	public void showBackButton() {
		if (mBackButton == null) {
			return;
		}
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * mMenuButton is only set by customActionBar, so that must run before this.
	 */
	public void setMenuAction(String text, View.OnClickListener listener) {
		mMenuButton.setText(text);
		mMenuButton.setOnClickListener(listener);
		mMenuButton.setVisibility(View.VISIBLE);
	}
}
