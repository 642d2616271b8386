/*
 * Checks a server for a newer build of this app, asks the user whether to update, downloads the
 * package to external storage and hands it to the system installer. startRun starts a thread that
 * runs CheckVersionDown once and then wakes hourly; each check fetches and parses the version JSON
 * and posts a message to handler. The handler shows the update dialog or reports a failure on the
 * thread that built the instance. From the dialog the user either installs an already downloaded
 * file or starts downLoadApk, and both paths compare the package's signatures with the installed
 * app's before installing. Results reach the caller through OnChangeFinishListener.
 */
package com.garlario.teacher.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.garlario.teacher.AppConfig;
import com.garlario.teacher.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoDownUp {

	/**
	 * Endpoint for the JSON settings that getUpdataInfo parses; serverdownurl is the fixed package
	 * location copied into each UpdataInfo it builds.
	 */
	private String serverurl=AppConfig.getUpdateUrl()+"appinfo.aspx?type=teacher";

	private String serverdownurl=AppConfig.getUpdateUrl()+"android/teacher.apk";

	private String TAG = "AutoDownUp";
	/**
	 * Message codes posted to handler by the worker threads; handleMessage switches on them.
	 */
	public final int UPDATA_CLIENT = 1;
	public final int GET_UNDATAINFO_ERROR = 2;
	public final int DOWN_ERROR = 3;
	private UpdataInfo info;
	private OnChangeFinishListener onChangeFinishListener;
	/**
	 * Set in the constructor and shared by the download, the downloaded-version lookup and the
	 * install.
	 */
	private String downfilepath;
	/**
	 * Hour of day, as Date.getHours gives it (0 to 23), at which the background loop repeats the
	 * check; it starts at 10 and the constructor replaces it from manifest meta-data.
	 */
	private int AutoCheckVersionTimeHour=10;
	/**
	 * hasNewVersion is false only when the versions match; it is true on fetch or download failure
	 * and when the user declines. downloadStarted is true only after the user picks download.
	 */
	public static interface OnChangeFinishListener {
		public void OnChangeFinish(boolean hasNewVersion,boolean downloadStarted);
	}

	private Context getContext() {
		return AppContext.getInstance().getCurContext();
	}

	public void setOnChangeFinishListener(OnChangeFinishListener lis) {
		onChangeFinishListener = lis;
	}

	/**
	 * Returned as a string so that CheckVersionDown can compare it directly with the server's
	 * Value string.
	 */
	private String getVersionCode() throws Exception {
		Context ct = getContext();
		// 获取packagemanager的实例
		PackageManager packageManager = ct.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				ct.getPackageName(), 0);
		return packInfo.versionCode + "";
	}

	/**
	 * Returns an empty string when no file is at downfilepath, so showUpdataDialog finds no match
	 * with the server version and offers a download.
	 */
	private String getDownloadedVersionCode() throws Exception {
		String vc="";
		File df=new File(downfilepath);
		if (df.exists()) {
		Context ct = getContext();
		PackageManager packageManager = ct.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageArchiveInfo(
				downfilepath, 0);
		vc = packInfo.versionCode + "";
		}
		return vc;
	}

	/**
	 * Joins all lines with no separators, parses the result as one JSON object and takes the first
	 * Settings entry whose Name is versionCode. For
	 * {"Settings":[{"Name":"versionCode","Value":"12"}]} the version is 12 and the url is
	 * serverdownurl. With no such entry both stay null, so CheckVersionDown fails on the null
	 * version and posts GET_UNDATAINFO_ERROR.
	 */
	public UpdataInfo getUpdataInfo(InputStream is) throws Exception {

		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		String line = br.readLine();
		String strinfo="";
		while (line!=null) {
			 strinfo+= line;			 
			 line = br.readLine();
		 } 
		br.close();
		isr.close();
		UpdataInfo info = new UpdataInfo();
		JSONObject jobj=new JSONObject(strinfo);
		JSONArray jarray=jobj.getJSONArray("Settings");
		for (int i = 0; i < jarray.length(); i++) {
			if(jarray.getJSONObject(i).getString("Name").equals("versionCode")){
				info.setVersion(jarray.getJSONObject(i).getString("Value"));
				info.setUrl(serverdownurl);
				break;
			}				
		}
	
		return info;
	}

	/**
	 * Copies the body at path into downfilepath in 1024-byte chunks and overwrites any earlier
	 * download. It returns null without connecting when external storage is not mounted. A given
	 * pd gets the Content-Length header as its maximum and the running byte count as its progress.
	 */
	public File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			if (pd != null)
				pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(downfilepath);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null)
					pd.setProgress(total);
			}
			fos.flush();
			fos.close();
			bis.close();
			is.close();
			return file;
		} else {
			return null;
		}

	}
	
	/**
	 * The started thread never ends: it runs one check at once, then sleeps an hour between
	 * samples, and an interrupt only shortens one sleep.
	 */
	public void startRun(OnChangeFinishListener lis){
		this.setOnChangeFinishListener(lis);
		th =new Thread(new Runnable() {
			@Override
			public void run() {
				CheckVersionDown();
				Date now=null;
				while (true) {					
					Date lastopen=now;
					now=new Date();
					if (lastopen!=null) {
					// A repeat check needs the configured hour and an hour different from the
					// previous sample's, so it runs at most once per pass through that hour. The
					// first pass has no previous sample and is skipped.
					if (now.getHours()==AutoCheckVersionTimeHour&&now.getHours()!=lastopen.getHours()) {
						// With the listener cleared, only the first check reports to the caller;
						// later checks still show the dialog when the versions differ.
						setOnChangeFinishListener(null);
						CheckVersionDown();
					}
					}
					try {
						Thread.sleep(1000 * 60*60);
					} catch (InterruptedException e) {
					}					
				}
			}
		});
		th.start();
	}
	Thread th;
	/**
	 * Must be called on a thread that has a Looper, since the new instance's handler binds to the
	 * constructing thread.
	 */
	public static void start(OnChangeFinishListener lis){
		AutoDownUp adu =new AutoDownUp();
		adu.startRun(lis);
		
	}
	/**
	 * Versions are compared as strings, so any difference leads to the dialog, including an older
	 * server build: server 12 against installed 11 posts UPDATA_CLIENT. Only a match reports
	 * (false,false), and it does so on this worker thread. Network, parse and null-version
	 * failures post GET_UNDATAINFO_ERROR.
	 */
	public void CheckVersionDown() {
		try {
			// 组装成一个URL对象
			URL url = new URL(serverurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			info = getUpdataInfo(is);
			is.close();
			// 判断是否需要升级
			if (info.getVersion().equals(getVersionCode())) {
				if (onChangeFinishListener != null) {
					onChangeFinishListener.OnChangeFinish(false,false);
				}
			} else {
				Log.i(TAG, "版本号不同 ,提示用户升级 ");
				Message msg = new Message();
				msg.what = UPDATA_CLIENT;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = GET_UNDATAINFO_ERROR;
			handler.sendMessage(msg);
			e.printStackTrace();
		}

	}

	/**
	 * Offers install when the file at downfilepath already has the server's versionCode, and
	 * offers download otherwise.
	 */
	protected void showUpdataDialog() {
		String downloadedVersion = null;
		try {
			downloadedVersion = getDownloadedVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final boolean isAlreadyDown = downloadedVersion != null
				&& downloadedVersion.equals(info.getVersion());
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("版本升级");
		// An array so the listeners can write to it. It is set on install and once a button or a
		// cancel has reported, which keeps the dismiss callback from reporting again.
		final boolean[] isdown={false};
		builder.setMessage(isAlreadyDown ? "新版本程序已经下载好了，是否安装" : info
				.getDescription());
		// Dismiss listeners exist only from API 17. There they also fire after a button press or a
		// cancel, and the isdown flag blocks that second report.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!isdown[0]&&onChangeFinishListener != null) {
						onChangeFinishListener.OnChangeFinish(true, false);
					}			
					
				}
			});
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				isdown[0]=true;
				if (onChangeFinishListener != null) {
					onChangeFinishListener.OnChangeFinish(true, false);
				}				
			}
		});
		builder.setPositiveButton(isAlreadyDown ? "安装" : "下载",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The install path sets the flag but reports nothing to the listener.
						if (isAlreadyDown) {
							isdown[0]=true;
							installApk(new File(downfilepath));
						} else {
							isdown[0]=true;
							// downLoadApk returns as soon as its thread starts, so (true,true) is
							// reported before the download ends.
							downLoadApk();
							
							if (onChangeFinishListener != null) {
								onChangeFinishListener.OnChangeFinish(true, true);
							}

						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isdown[0]=true;
				if (onChangeFinishListener != null) {
					onChangeFinishListener.OnChangeFinish(true, false);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Downloads on a new thread with no progress dialog, waits three seconds, then checks
	 * signatures. A mismatch deletes the file and, like any other failure, posts DOWN_ERROR.
	 */
	protected void downLoadApk() {
		Toast.makeText(getContext(), "后台下载中", Toast.LENGTH_LONG).show();

		new Thread() {
			@Override
			public void run() {

				try {
					File file = getFileFromServer(info.getUrl(), null);
					sleep(3000);
					if (file != null && !hasMatchingSignature(file)) {
						file.delete();
						throw new Exception("downloaded package signature mismatch");
					}
					installApk(file);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * Compares the two signatures as sets, so order and duplicates do not matter. Returns false
	 * when either package info or its signatures are missing or empty, when the archive's package
	 * name is not this app's, or when anything throws.
	 */
	private boolean hasMatchingSignature(File file) {
		try {
			Context ct = getContext();
			PackageManager pm = ct.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(ct.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || installed == null
					|| archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0
					|| !ct.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Refuses a file whose signatures do not match and deletes it; a null file skips that check.
	 * The VIEW intent with the package-archive MIME type hands the file to the system installer.
	 */
	protected void installApk(File file) {
		if (file != null && !hasMatchingSignature(file)) {
			Log.w(TAG, "package signature does not match installed application");
			file.delete();
			return;
		}
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		getContext().startActivity(intent);
	}

	/**
	 * The package name is joined straight onto updata.apk with no separator. If the meta-data
	 * bundle is absent, the caught exception keeps the hour at 10; if the bundle exists without
	 * the key, getInt returns its default of 0.
	 */
	public AutoDownUp() {
		super();
		downfilepath= Environment.getExternalStorageDirectory() + "//"
				+ getContext().getPackageName() + "updata.apk";
		try {
			AutoCheckVersionTimeHour= getContext().getPackageManager().getApplicationInfo(
					getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("AutoCheckVersionTimeHour");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An inner, non-static holder; getUpdataInfo fills only version and url.
	 */
	public class UpdataInfo {
		private String version;
		private String url;
		private String description;

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

	}

	/**
	 * Built with the instance, so it runs on the Looper of the constructing thread, and the dialog
	 * is created there rather than on a worker thread. Both error codes report (true,false).
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 获取更新信息失败
				if (onChangeFinishListener != null) {
					onChangeFinishListener.OnChangeFinish(true, false);
				}
				break;
			case DOWN_ERROR:
				if (onChangeFinishListener != null) {
					onChangeFinishListener.OnChangeFinish(true, false);
				}
				// 下载apk失败
				break;
			}
		}
	};

}
