/*
 * Lets every fragment reach the single AppContext through a static lookup, even before it is
 * attached.
 */
package com.garlario.teacher.ui;

import android.support.v4.app.Fragment;

import com.garlario.teacher.AppContext;

/**
 * Base of the screens' fragments.
 */
public class BaseFragment extends Fragment {

	public AppContext getAppContext() {
		return AppContext.getInstance();
	}
}
