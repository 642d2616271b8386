/*
 * Holds process-wide state for the app: a singleton reference set in onCreate, the activity most
 * recently created or resumed, a lazily built Volley queue shared with an image loader, and login
 * data kept in the default SharedPreferences. Static callers reach it through getInstance, which
 * is null until onCreate has run. Beans are written with toJson and read back with fromJson
 * through one Gson, so each save and get pair up by key.
 */
package com.garlario.teacher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garlario.teacher.bean.KGBean;
import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.UserBean;
import com.garlario.teacher.utils.ShareInfo;
import com.google.gson.Gson;

import java.io.File;

/**
 * The application: the Volley queue and image loader, and the logged user, teacher and
 * kindergarten kept in the default SharedPreferences.
 */
public class AppContext extends Application {

	private static AppContext instance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Null before any activity exists or after the one set here is destroyed; an older activity's
	 * destroy never clears a newer one.
	 */
	private Activity mCurActivity;
	private final Gson gson = new Gson();

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ShareInfo.init(this);
		// The foreground activity is the current context of dialogs started from a background thread
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				mCurActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mCurActivity = activity;
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				if (mCurActivity == activity) {
					mCurActivity = null;
				}
			}
		});
	}

	public Context getCurContext() {
		return mCurActivity;
	}

	public static File getExternalCacheDIR() {
		File dir = getInstance().getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache directory is used then.
		return dir != null ? dir : getInstance().getCacheDir();
	}

	public RequestQueue getRequestQueue() {
		// Built on first use and kept, so every request and the image loader share one queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	/**
	 * Images come through the queue's disk cache, and decoded bitmaps are kept in memory.
	 */
	public ImageLoader getDiskCacheImageLoader() {
		if (mImageLoader == null) {
			// The limit is in bytes because sizeOf returns each bitmap's byte count: a 512x512
			// ARGB_8888 bitmap takes 1,048,576 bytes, so four fill the cache and a fifth evicts
			// the least recently used.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public boolean isNetworkConnected() {
		// False when there is no active network at all.
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String getVersionCode() {
		try {
			// Returned as a string for use as a header value; "0" when the package lookup fails.
			return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Null when the key was never written; a bean saved as null is stored as the JSON text null
	 * and also reads back as null.
	 */
	private <T> T read(String key, Class<T> type) {
		String json = getDefaultSharedPreferences().getString(key, null);
		return json == null ? null : gson.fromJson(json, type);
	}

	private void put(String key, String value) {
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a read right after sees the new value.
		getDefaultSharedPreferences().edit().putString(key, value).apply();
	}

	/**
	 * The token answer of the last login; null when nobody is logged in.
	 */
	public UserBean getLoggedUser() {
		return read("user", UserBean.class);
	}

	/**
	 * The context is ignored; this reads the same stored token as the no-argument form.
	 */
	public UserBean getLoggedUser(Context context) {
		return getLoggedUser();
	}

	public void saveLoginInfo(UserBean user) {
		put("user", gson.toJson(user));
	}

	public TeacherBean getLoggedTeacher() {
		return read("teacher", TeacherBean.class);
	}

	public void saveTeacherInfo(TeacherBean teacher) {
		put("teacher", gson.toJson(teacher));
	}

	public KGBean getLoggedKG() {
		return read("kg", KGBean.class);
	}

	public void saveKGInfo(KGBean kg) {
		put("kg", gson.toJson(kg));
	}

	public void setLogin(boolean login) {
		getDefaultSharedPreferences().edit().putBoolean("login", login).apply();
	}

	public void setKindergarten(String kindergarten) {
		put("kindergarten", kindergarten);
	}

	public String getKindergartenName() {
		// An empty string, not null, when nothing was stored; the login name and password below
		// behave the same.
		return getDefaultSharedPreferences().getString("kindergarten", "");
	}

	public String getLoginName() {
		return getDefaultSharedPreferences().getString("loginName", "");
	}

	public void setLoginName(String name) {
		put("loginName", name);
	}

	public String getLoginPwd() {
		return getDefaultSharedPreferences().getString("loginPwd", "");
	}

	public void setLoginPwd(String pwd) {
		put("loginPwd", pwd);
	}
}
