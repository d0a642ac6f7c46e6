/*
 * Sets up the app process by starting Bugly and the xUtils library, then keeps a static reference
 * to itself that getMyApplication hands out as a Context. setDownload runs an xUtils HTTP GET that
 * saves the response to a file path, and passes each progress and result callback to static
 * methods on InstallActivity, but only when type is 0. The handle of that request is kept in
 * cancelable so that cancelDownload can stop it later.
 */
package com.quadetro.tools;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tencent.bugly.Bugly;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyMobileApplication extends Application {

	/**
	 * Set in onCreate, so getMyApplication returns null until the application has been created.
	 */
	private static MyMobileApplication instance;

	/**
	 * Handle of the latest download; each setDownload call replaces it, so cancelDownload stops
	 * only the most recent one.
	 */
	private Callback.Cancelable cancelable;
	Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		x.Ext.init(this);
		x.Ext.setDebug(false);

		Log.d("","初始化");
		instance = this; // 赋值本地引用到这里来
	}

	/**
	 【描述】：我们需要提供一个静态方法去获取自己的实例，这里返回的是Context对象，它是Application的基类
	 */
	public static Context getMyApplication() {
		return instance;
	}

	public void setDownload(final int type, String url, String path){
		RequestParams params = new RequestParams(url);
		params.setSaveFilePath(path);
		params.setCancelFast(true);
		params.setAutoRename(true);

		cancelable =
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onSuccess(File result) {
				// Any type other than 0 still downloads the file but ignores every callback,
				// including errors.
				if(type==0) {
					InstallActivity.onSuccess(result);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(type==0) {
					InstallActivity.onError(ex, isOnCallback);
				}
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if(type==0) {
					InstallActivity.onCancelled(cex);
				}
			}
			@Override
			public void onFinished() {
				if(type==0) {
					InstallActivity.onFinished();
				}
			}
			@Override
			public void onWaiting() {
				if(type==0) {
					InstallActivity.onWaiting();
				}
			}
			@Override
			public void onStarted() {
				if(type==0) {
					InstallActivity.onStarted();
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				if(type==0) {
					InstallActivity.onLoading(total, current, isDownloading);
				}
			}

		});
	}

	/**
	 * Needs an earlier setDownload call, because it cancels the handle stored there; it also
	 * clears the downloading flag on InstallActivity.
	 */
	public void cancelDownload(){
		cancelable.cancel();
		InstallActivity.isDownLoading=false;
	}

}
