/*
 * Downloads an APK update and hands it to the system installer. startService keeps the caller's
 * listener in a static field and passes the URL and expected MD5 as intent extras. onHandleIntent
 * reads them on the service's worker thread and calls downloadApk, which has DownloadHelper write
 * into a timestamped cache file. Progress goes to both the notification and the listener, and
 * onFinish checks the file's MD5 before building the install intent.
 */
package cn.ixdemex.datarecovery.upgrade;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.ixdemex.datarecovery.helper.NotificationHelper;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.network.base.DownloadHelper;
import com.network.base.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WWUpgradeService extends IntentService {
	/**
	 * Static so it can be set before the service instance exists; all starts share it, so a second
	 * call replaces the first caller's listener, and updateProgress clears it once 100 is reached.
	 */
	private static OnProgressListener listener;

	public WWUpgradeService() {
		super("UpgradeService");
	}

	public static void startService(Context context, String url, String md5, OnProgressListener listener) {
		WWUpgradeService.listener = listener;
		Intent intent = new Intent(context, WWUpgradeService.class);
		intent.putExtra("path", url);
		intent.putExtra("md5", md5);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String path = intent.getStringExtra("path");
			String md5 = intent.getStringExtra("md5");
			downloadApk(path, md5);
		}
	}

	private void downloadApk(String url, final String md5) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String savePath;
		// The external cache is used only when storage is mounted; if it is mounted but the
		// directory can't be obtained, the download is dropped with a toast rather than falling
		// back to the internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (getExternalCacheDir() == null) {
				CommonUtils.showToast(this, "获取缓存目录失败");
				return;
			}
			savePath = getExternalCacheDir().getPath();
		} else {
			savePath = getCacheDir().getPath();
		}
		// The millisecond timestamp gives each download its own name, and the .apk suffix is what
		// getMimeType keys on.
		String fileName = System.currentTimeMillis() + ".apk";
		File file = new File(savePath, fileName);
		//生成文件
		if (!file.exists()) {
			try {
				if (!file.createNewFile()) {
					CommonUtils.showToast(this, "创建文件失败");
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		final File apkFile = file;

		NotificationHelper.getInstance(this).updateProgress(this, 0, true);
		DownloadHelper.download(url, file.getAbsolutePath(), new ProgressListener() {
			@Override
			public void onProgress(long current, long total) {
				DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
				// The ratio is rounded to two places with US symbols so parseFloat always sees a
				// dot; e.g. 999 of 1000 bytes formats as "1.00" and reports 100, while a total of
				// 0 reports 0.
				float percent = total > 0 ? Float.parseFloat(df.format(current * 1.0 / total)) : 0;
				updateProgress((int) (percent * 100));
			}

			@Override
			public void onError(Throwable throwable) {
				// Comes on the main thread (DownloadHelper) or on the reading thread (ProgressResponseBody).
				new Handler(Looper.getMainLooper()).post(() -> CommonUtils.showToast(WWUpgradeService.this, "下载失败，请检测网络后重试!"));
			}

			@Override
			public void onFinish() {
				String fileMd5 = CommonUtils.getFileMd5(apkFile);

				// An empty expected MD5 skips the check and installs whatever was downloaded.
				if (TextUtils.isEmpty(md5) || TextUtils.equals(fileMd5, md5)) {
					installApk(apkFile);
				} else {
					CommonUtils.showToast(WWUpgradeService.this, "安装失败，文件MD5值不正确");
				}
			}
		});
	}

	private void updateProgress(int percent) {
		NotificationHelper.getInstance(this).updateProgress(this, percent, false);
		if (listener != null) {
			listener.progress(percent);
		}
		// Once 100 is reported the static listener is dropped, so the finished caller is not held
		// or notified again.
		if (percent >= 100) {
			listener = null;
		}
	}

	//安装APK
	private void installApk(File file) {
		startActivity(createInstallIntent(file));
	}

	private Intent createInstallIntent(File file) {
		String mimeType = getMimeType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory("android.intent.category.DEFAULT");
		// NEW_TASK is needed because the activity is started from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//判断是否是AndroidN以及更高的版本
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = null;
			try {
				uri = FileProvider.getUriForFile(this, "cn.ixdemex.datarecovery.fileprovider", file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, mimeType);
		return intent;
	}

	private String getMimeType(File file) {
		String name = file.getName();
		//取出文件后缀名
		String end = name.substring(name.lastIndexOf(".") + 1, name.length());
		String type = "*/*";

		if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		}
		return type;
	}

	public interface OnProgressListener {
		void progress(int progress);
	}
}
