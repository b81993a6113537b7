/*
 * Fetches a patch file over HTTP into the app's internal files directory on one worker thread, or
 * copies the bundled Assembly-CSharp.dll there from the packaged assets on another, and reports
 * each outcome as a message to the caller's Handler. startDownload stores the URL and takes the
 * target file name from its last path segment. restartDownload reuses that stored URL, so it
 * depends on an earlier startDownload. Each start interrupts any earlier thread of its kind before
 * launching a new one, and stopAll interrupts both. While downloading, the worker writes the
 * shared progress field and signals progressHandler, which passes the percentage to UpdateUi.
 */
package app.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zt.util.FileCopier;

public class AssetDownloader{
	
	/// 主Activity的Context
	private Context context;
	/// 回调函数
	private Handler callbackHandler;
	/// 线程
	PatchDownloader downloadThread;
	AssemblyCopier copyThread;
	/// 下载失败时删除的dll目录路径
	String dllDirPath = "";
	/// 保存路径
	private String savePath;
	/// 热更URL
	private String url = "";
	
	/// 包名
	private String packageName = "";
	
	/// 进度
	private float progress;
	
	/// 在主线程显示进度
	Handler progressHandler = new Handler(){
		// Reads the shared progress field rather than anything in the message, so it shows the
		// latest value the worker wrote, which may be newer than the one current when the message
		// was sent.
		public void handleMessage(Message msg) {
			if(msg.what==ConfigInfo.Msg.UPDATE_DOWNLOAD_PROCESS){
				UpdateUi.getInstance().updateProgress(progress);	
			}
		}
	};
	
	/// 构造函数
	public AssetDownloader(Context c,Handler requestH){
		context = c;
		callbackHandler = requestH;
	}
	
	/// 拷贝dll
	public void startCopyingAssembly(){
		try{
			// Interrupting the old copier does not stop its read loop, which never checks the
			// interrupt flag; the interrupt takes effect at its closing sleep.
			if(copyThread!=null)
				copyThread.interrupt();
			copyThread = new AssemblyCopier();
			copyThread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/// 开始下载
	public void startDownload(String surl){
		// A null or empty URL is ignored, and no callback message is sent.
		if(surl!=null && !surl.equals("")){
			url = surl;
			if(downloadThread!=null)
				downloadThread.interrupt();
			if(copyThread!=null)
				copyThread.interrupt();
			try{
				downloadThread = new PatchDownloader();
				String [] strArray = url.split("/");
				downloadThread.fileName = strArray[strArray.length-1];
				downloadThread.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/// 断线后，需要重新开始下载
	public void restartDownload(){
		// Uses the url field left by startDownload; unlike startDownload, an exception while
		// starting here is reported to the caller as DLL_DOWNLOAD_FAILED.
		try{
			if(downloadThread!=null)
				downloadThread.interrupt();
			downloadThread = new PatchDownloader();
			String [] strArray = url.split("/");
			downloadThread.fileName = strArray[strArray.length-1];
			downloadThread.start();
		}catch(Exception e){
			e.printStackTrace();
			callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_DOWNLOAD_FAILED);
		}
	}
	
	public void stopAll(){
		if(downloadThread!=null)
			downloadThread.interrupt();
		if(copyThread!=null)
			copyThread.interrupt();
	}
	
	/// 多线程下载类
	private class PatchDownloader extends Thread{
		/// 文件名
		public String fileName = "";
		
		public void run() {
			InputStream inputStream = null;
			BufferedOutputStream bos = null;
			HttpURLConnection connection = null;
			try{
				// 如果装了SD卡的话
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
					// savePath is a shared field that the copier thread also writes with the same
					// internal files path.
					File fileDir = context.getFilesDir();
					savePath = fileDir.getPath();
					// URL后拼上CDN版本号
					URL connectURL = new URL(url+ConfigInfo.cdnVersion);
					// 没有这个路径就建立一个
					File dir = new File(savePath);
					if(!dir.exists()){
						dir.mkdirs();
					}
					// 目标文件
					File file = new File(savePath, fileName);					
					// 先删除再下载
					if(file.exists()){
						FileCopier.deleteFile(file,false);
					}
					// loadSize starts at 0, so the range header asks for the whole file from byte
					// 0.
					long loadSize = 0;
					connection = (HttpURLConnection) connectURL.openConnection();
					connection.setConnectTimeout(60 * 1000);
					connection.setUseCaches(false);
					connection.setRequestProperty("Connection", "Keep-Alive");
					//设置请求range
					connection.addRequestProperty("range", "bytes=" + loadSize+"-");
					
					connection.connect();
                    // Only a 206 Partial Content reply counts as success; a server that ignores
                    // the range and answers 200 ends up in the failure branch.
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    	// 当前文件总大小
    					long totalSize = loadSize+connection.getContentLength();
    					inputStream = connection.getInputStream();
    					// Append mode still starts from an empty file, because any existing file
    					// was deleted above.
    					bos = new BufferedOutputStream(new FileOutputStream(file,true));
    					byte[] bytes = new byte[2048];
    					int length = -1;
    					try{
    						while ((length = inputStream.read(bytes)) != -1) {
    							bos.write(bytes, 0, length);
    							loadSize += length;
    							// 换算成百分比
    							progress = (1.0f*loadSize/totalSize)*100;
    							progressHandler.sendEmptyMessage(ConfigInfo.Msg.UPDATE_DOWNLOAD_PROCESS);
    						}
    						// When the loop ends without an exception, length is -1, so the finish
    						// message is sent every time.
    						if(length==-1){
    							// 下载完成
    							callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_DOWNLOAD_FINISH);
    						}
    					}catch(Exception e){
    						// A read or write error in the middle of the stream is reported as a
    						// failure here; the streams are still closed below, and the outer
    						// IOException handler is not reached.
    						Log.d("Android", "Read warm");
    						// 读取中断，通知下载失败
    						callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_DOWNLOAD_FAILED);
    					}
    					// Closing each resource and setting it to null stops the finally block
    					// from closing it a second time.
    					bos.close();
    					bos = null;
						inputStream.close();
						inputStream = null;
        				connection.disconnect();
        				connection = null;
                    }else{
                    	// 删除dll目录并通知下载失败
						packageName = context.getPackageName();
						// On any non-206 reply, the package's dll directory under the external
						// storage root is passed to FileCopier.deleteFile with true before the
						// failure is reported.
						dllDirPath = Environment.getExternalStorageDirectory()+"/"+packageName+"/dll";
						FileCopier.deleteFile(new File(dllDirPath),true);
        				callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_DOWNLOAD_FAILED);
            			connection.disconnect();
                    	connection = null;
                    }
				}else{
					callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_DOWNLOAD_FAILED);
				}
				// An interrupt sent by stopAll or by a newer start shows up here, because sleep
				// throws at once if the flag is already set; that exception is swallowed and no
				// message is sent.
				sleep(30);
			}catch(InterruptedException e){
				// 资源在finally中释放
			} catch (IOException e) {
				// Failures while connecting or creating the file end up here and are reported as
				// DLL_DOWNLOAD_FAILED.
				e.printStackTrace();
				callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_DOWNLOAD_FAILED);
			}finally{	
				try{
					if(bos!=null){
						bos.close();
					}
					if(inputStream!=null){
						inputStream.close();
					}
					if(connection!=null){
						connection.disconnect();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/// dll拷贝专用类
	private class AssemblyCopier extends Thread{
		/// 文件名
		public String fileName = "Assembly-CSharp.dll";
		/**
		 * Reads the dll through the class loader from /assets/bin/Data/Managed/ and writes it into
		 * savePath, deleting any old copy first.
		 */
		public void run() {
			InputStream inputStream = null;
			BufferedOutputStream bos = null;
			try{
				// 如果装了SD卡的话
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){	
					File fileDir = context.getFilesDir();
					savePath = fileDir.getPath();
					// 没有这个路径就建立一个
					File dir = new File(savePath);
					if(!dir.exists()){
						dir.mkdirs();
					}
					// 目标文件
					File file = new File(savePath, fileName);
					// 先删除再拷贝
					if(file.exists()){
						FileCopier.deleteFile(file,false);
					}
					inputStream = getClass().getResourceAsStream("/assets/bin/Data/Managed/"+fileName);
					// A missing resource sends DLL_MOVE_FAILED and returns; the finally block
					// still runs.
					if(inputStream == null){
						Log.e("缺失资源","/assets/"+fileName);
						callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_MOVE_FAILED);
						return;
					}
					// 再拷贝
					bos = new BufferedOutputStream(new FileOutputStream(file,true));
					byte[] bytes = new byte[2048];
					int length = -1;
					while ((length = inputStream.read(bytes)) != -1) {
						bos.write(bytes, 0, length);
					}
					bos.close();
					inputStream.close();
					// After a normal loop exit, length is -1, so the finish message is sent on
					// every copy that completes.
					if(length==-1){
						// 拷贝完成，通知回调
						callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_MOVE_FINISH);
					}
				}else{
					callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_MOVE_FAILED);
				}
				sleep(30);
			}catch(InterruptedException e){
				// 资源在finally中释放
			} catch (IOException e) {
				e.printStackTrace();
				callbackHandler.sendEmptyMessage(ConfigInfo.Msg.DLL_MOVE_FAILED);
			}finally{	
				try{
					if(bos!=null){
						bos.close();
					}
					if(inputStream!=null){
						inputStream.close();
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
	}
}
