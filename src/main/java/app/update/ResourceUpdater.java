/*
 * Refreshes a resource package under the app's external files folder, either by unzipping a
 * bundled archive or by downloading one over HTTP, each on its own thread. startUpdate picks the
 * download when the version manager returns -1 from compareSpecialVersion, and otherwise reports
 * finished at once. Both threads stream the archive into extractZip, which writes entries below
 * savePath, and then record the new special resource version. Results reach the caller only as
 * empty messages on the given Handler, and the shared fromNetwork flag decides whether an unzip
 * error is reported as a download failure or a move failure.
 */
package app.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lyzt.update.R;

import zt.util.AppUtil2;
import zt.util.FileCopier;

public class ResourceUpdater
{
	private Context context;
	public boolean updating = false;

	String savePath;
	private Handler handler;

	public LocalCopyThread localThread;
	public DownloadThread downloadThread;

	boolean fromNetwork = false;

	public ResourceUpdater(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		// The target is <external storage>/Android/data/<package>/files/, so it ends with a
		// separator.
		savePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + this.context.getPackageName() + "/files/";
	}

	public void startUpdate()
	{
		updating = true;
		// When checkIsMoveRes returns true, no message is sent from here and nothing is started.
		if (HotUpdateMgr.getInstance().checkIsMoveRes())
			return;

		if (HotUpdateMgr.getInstance().mVersionManager.compareSpecialVersion() == -1)
		{
			HotUpdateMgr.getInstance().resUpdated = false;
			startDownload();
		}
		else
			handler.sendEmptyMessage(ConfigInfo.Msg.File_MOVE_FINISH);
	}

	/**
	 * Each entry is written in 4 KB chunks, and an existing file is deleted and recreated first.
	 * On an IOException the matching failure message is sent here, so callers that get false only
	 * return.
	 */
	public boolean extractZip(InputStream input, String unzipPath)
	{
		// 解压ZIP文件
		ZipEntry zipEntry = null;
		ZipInputStream inZip = new ZipInputStream(input);
		FileOutputStream out = null;
		try
		{
			while ((zipEntry = inZip.getNextEntry()) != null)
			{
				String file_name = zipEntry.getName();

				if (zipEntry.isDirectory())
				{
					// Directory names end with "/", so "res/" becomes "res" before mkdirs.
					file_name = file_name.substring(0, file_name.length() - 1);
					File dirs = resolveEntry(unzipPath, file_name);
					dirs.mkdirs();
				}
				else
				{
					File file = resolveEntry(unzipPath, file_name);

					if (file.exists())
						FileCopier.deleteFile(file, false);

					file.createNewFile();

					out = new FileOutputStream(file);
					int numRead = 0;
					byte[] buf = new byte[1024 * 4];

					while ((numRead = inZip.read(buf)) != -1)
					{
						out.write(buf, 0, numRead);

						out.flush();
					}
					out.close();
				}
			}
			inZip.close();
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			// fromNetwork is set by startDownload or startLocalCopy before their thread starts.
			if (fromNetwork)
				handler.sendEmptyMessage(ConfigInfo.Msg.File_DOWN_FAILED);
			else
				handler.sendEmptyMessage(ConfigInfo.Msg.File_MOVE_FAILED);
			return false;
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				inZip.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
		return true;
	}

	private static File resolveEntry(String unzipPath, String entryName) throws IOException
	{
		// Both sides are compared as canonical paths, so ".." segments and links are resolved. For
		// example, with base /x/files and entry "../b", the target becomes /x/b, which lacks the
		// prefix /x/files/ and throws.
		String basePath = new File(unzipPath).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		File target = new File(unzipPath + File.separator + entryName);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
			throw new IOException("Zip entry outside target directory: " + entryName);
		return target;
	}

	public void startLocalCopy()
	{
		fromNetwork = false;
		if (localThread != null)
			localThread.interrupt();
		localThread = new LocalCopyThread();
		localThread.start();
	}

	public void startDownload()
	{
		fromNetwork = true;
		if (downloadThread != null)
			downloadThread.interrupt();
		downloadThread = new DownloadThread();
		downloadThread.start();
	}

	private class LocalCopyThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// 将内置资源包解压至sd卡
				InputStream fileStream = getClass().getResourceAsStream(ConfigInfo.SpecialResName);
				// A missing bundled archive sends the finish message, not a failure.
				if(fileStream==null)
				{
					Log.e("没有获得到资源",ConfigInfo.SpecialResName);
					handler.sendEmptyMessage(ConfigInfo.Msg.File_MOVE_FINISH);
					return;
				}
				if (!extractZip(fileStream, savePath))
					return;
				fileStream.close();
				// The local version is taken from the manifest meta-data key SPECIALVERSION.
				HotUpdateMgr.getInstance().mVersionManager.localVersion.specialResVersion = AppUtil2.getMetaData(context, "SPECIALVERSION");

				handler.sendEmptyMessage(ConfigInfo.Msg.File_MOVE_FINISH);

			}
			catch (Exception e1)
			{
				e1.printStackTrace();
				ConfigInfo.ErrorMsg = context.getString(R.string.error_iodata);
				handler.sendEmptyMessage(ConfigInfo.Msg.File_MOVE_FAILED);
			}
		}
	}

	private class DownloadThread extends Thread
	{

		@Override
		public void run()
		{
			HttpURLConnection conn = null;
			InputStream input = null;
			try
			{
				fromNetwork = true;
				HotUpdateMgr info = HotUpdateMgr.getInstance();

				URL downloadurl = new URL(info.mVersionManager.remoteVersion.specialResUrl + ConfigInfo.cdnVersion);

				conn = (HttpURLConnection) downloadurl.openConnection();
				conn.setConnectTimeout(1000 * 10);

				conn.setUseCaches(true);
				conn.setRequestProperty("Connection", "Keep-Alive");
				// Only a 206 reply is accepted below; a plain 200 with the whole body is reported
				// as a download failure.
				conn.addRequestProperty("range", "bytes=0-");

				conn.connect();
				int code = conn.getResponseCode();
				Log.d("code", "" + code);

				if (code == HttpURLConnection.HTTP_PARTIAL)
				{
					input = conn.getInputStream();

					if (!extractZip(input, savePath))
						return;

					input.close();
					// The remote version is copied only after the whole archive has been unzipped.
					HotUpdateMgr.getInstance().mVersionManager.localVersion.specialResVersion = HotUpdateMgr.getInstance().mVersionManager.remoteVersion.specialResVersion;
					handler.sendEmptyMessage(ConfigInfo.Msg.File_MOVE_FINISH);

				}
				else
					handler.sendEmptyMessage(ConfigInfo.Msg.File_DOWN_FAILED);

				conn.disconnect();
				// Of all the steps in this thread, only this sleep throws InterruptedException,
				// and that path sends the download failure message.
				Thread.sleep(30);

			}
			catch (InterruptedException e)
			{
				handler.sendEmptyMessage(ConfigInfo.Msg.File_DOWN_FAILED);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				handler.sendEmptyMessage(ConfigInfo.Msg.File_DOWN_FAILED);
			}
			finally
			{
				try
				{
					if (input != null)
						input.close();
					if (conn != null)
						conn.disconnect();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		}
	}

	public void cancel()
	{
		// Clearing the flag means a later unzip error is reported as a move failure.
		fromNetwork = false;
		if (localThread != null)
			localThread.interrupt();
		if (downloadThread != null)
			downloadThread.interrupt();
	}
}
