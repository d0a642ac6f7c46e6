/*
 * Static handlers follow a single download through a shared flag. isDownLoading is raised on
 * waiting or start and cleared on finish, while the other handlers react to the outcome. Success
 * opens the saved file with the package-archive MIME type, and error or cancel shows a short
 * toast; both go through the application context.
 */
package com.quadetro.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.xutils.common.Callback;

/** Reports MyMobileApplication's type-0 downloads and hands the file to the installer. */
public class InstallActivity {

	public static boolean isDownLoading;

	public static void onWaiting() {
		isDownLoading = true;
	}

	public static void onStarted() {
		isDownLoading = true;
	}

	public static void onLoading(long total, long current, boolean isDownloading) {
		Log.d("", "下载中 " + current + "/" + total);
	}

	public static void onSuccess(File result) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
		// Starting an activity from the application context rather than from an activity requires
		// a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyMobileApplication.getMyApplication().startActivity(intent);
	}

	public static void onError(Throwable ex, boolean isOnCallback) {
		toast("下载失败");
	}

	public static void onCancelled(Callback.CancelledException cex) {
		toast("下载已取消");
	}

	public static void onFinished() {
		isDownLoading = false;
	}

	private static void toast(String text) {
		Toast.makeText(MyMobileApplication.getMyApplication(), text, Toast.LENGTH_SHORT).show();
	}
}
