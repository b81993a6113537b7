/*
 * Downloads an APK on a new thread into the app's external files directory, reporting progress to
 * the activity as it goes, then opens the package installer from the UI thread; on any IOException
 * the error is only logged and no installer opens.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zt.MainActivityAbstractBase;

/**
 * Downloads a new APK, reports the percentage to the game, then opens the system installer.
 */
public class UpdateHandler
{
	private final MainActivityAbstractBase activity;

	public UpdateHandler(MainActivityAbstractBase activity)
	{
		this.activity = activity;
	}

	public void startUpdate(final String url)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				String[] parts = url.split("/");
				// The file name is the last path segment of the URL, so ".../game_2.apk" is saved
				// as "game_2.apk", replacing any earlier file of that name.
				final File file = new File(activity.getExternalFilesDir(null), parts[parts.length - 1]);
				HttpURLConnection conn = null;
				try
				{
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(60 * 1000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + conn.getResponseCode());
					long total = conn.getContentLength();
					long loaded = 0;
					int reported = -1;
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
					{
						byte[] buffer = new byte[8192];
						int length;
						while ((length = in.read(buffer)) != -1)
						{
							out.write(buffer, 0, length);
							loaded += length;
							// getContentLength gives -1 when the length is unknown, which keeps
							// percent at 0; otherwise a report goes out only when the whole
							// percent changes, e.g. 8192 of 200000 bytes is 4.096, reported once
							// as 4.
							float percent = total > 0 ? loaded * 100f / total : 0;
							if ((int) percent != reported)
							{
								reported = (int) percent;
								// Runs on the download thread, not the UI thread.
								activity.DownLoadingAPK(percent);
							}
						}
					}
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							install(file);
						}
					});
				}
				catch (IOException e)
				{
					Log.e("UpdateHandler", "APK download failed: " + url, e);
				}
				finally
				{
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	private void install(File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
