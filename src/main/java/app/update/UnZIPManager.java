/*
 * Extracts a sequence of ZIP archives bundled in the APK, whose paths are listed in
 * ConfigInfo.UnzipRes, into the app's external files directory, one archive at a time on a worker
 * thread, and tells Unity after each. check_UnZIP picks the starting archive, beginUnzip runs
 * UnzipThread on it, and the thread posts UNZIP_FINISH or UNZIP_FAILED to mHandler. mHandler then
 * advances UnzipCount, writes a version JSON, and starts the next archive or retries the current
 * one. UnzipCount is the shared state: an index into UnzipRes while work is under way, -1 once
 * every archive is done, and -2 when extraction is skipped or the resource is missing.
 * ConfigInfo.UnzipCount mirrors it, so check_UnZIP can start from a later archive.
 */
package app.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import zt.util.FileCopier;

public class UnZIPManager {
	
	/// Unity stuff
	public static final String CALLBACK_GAMEOBJECT_NAME = "(AndroidSDKCallback)";
	/**
	 * Unity receives the current UnzipCount as the string argument of this callback.
	 */
	public static final String CALLBACK_UNZIP_FINISH = "OnUnZIPFinish";//这里是传给游戏的消息，游戏在GameObject上挂一个脚本，里面定义了相应的OnUnZIPFinish接口
	
	private Context mContext;
	UnzipThread unZipThread;
	
	/// 构造函数
	public UnZIPManager(Context context){
		mContext =context;
	}
	
	/// Assest解压缩失败的次数
	int FaileCount=0;
	/// Assest解压进度
	int UnzipCount = -2;
	/// 当前解压的ZIP文件的路径
	String AssestURL;
	
	/// 检测当前是否正在解压
	public int CheckAssestUnZiping(){
		// Returns the raw state: an archive index while extracting, -1 when all archives are done,
		// -2 when extraction was skipped.
		return UnzipCount;
	}
	
	/// 检测Assest里面的资源是否是最新版本
	/// 不是的话，就返回true，需要解压缩了
	public boolean CheckAssestVersion(){
		/// 有保存的版本号，并且版本相同，就返回false，不需要执行解压缩操作
		if(ConfigInfo.CurAssestVersion==null || 
				ConfigInfo.CurAssestVersion.equals("") || !ConfigInfo.CurAssestVersion.equals(ConfigInfo.CurAPKVersion)){
			// Even when the versions differ, extraction is needed only if at least one archive is
			// listed.
			if(ConfigInfo.UnzipRes.length>0){
				return true; 
			}else{
				return false;	
			}
		}
		return false;
	}
	
	public void CloseThread(){
		if(unZipThread!=null){
			unZipThread.interrupt();
		}
	}
	
	/**
	 * assestVersion is written with CurAPKVersion, and unzipcount comes from
	 * ConfigInfo.UnzipCount, which the handler updates before calling this.
	 */
	public String buildVersionJson(){
		JSONObject json = new JSONObject();
		try {
			// 可以获得当前的APK版本
			json.put("apkVersion", ConfigInfo.CurAPKVersion);
			// Assest版本记为当前的APK版本
			json.put("assestVersion", ConfigInfo.CurAPKVersion);
			// 获得当前特殊资源版本
			json.put("specialResVersion", HotUpdateMgr.getInstance().mVersionManager.localVersion.specialResVersion);
			// 获得当前DLL版本
			json.put("dllVersion", ConfigInfo.CurDllVersion);
			// 当前解压到第几个包了
			json.put("unzipcount", ConfigInfo.UnzipCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
		
	/// 把ZIP流解压到指定目录，失败时返回false
	public boolean UnZipFolder( InputStream is,String outPathString){   
		ZipInputStream zis = new ZipInputStream(is);   
		try   
		{   
			ZipEntry zipEntry = null;   
			while ((zipEntry = zis.getNextEntry()) != null)   
			{   
				String fileName = zipEntry.getName(); 
				
				if (zipEntry.isDirectory()) { 
					// Directory entry names end in "/", so "data/" becomes "data" before it is
					// joined to the output path.
					fileName = fileName.substring(0, fileName.length() - 1); 
					File folder = new File(outPathString + File.separator + fileName); 
					folder.mkdirs(); 
				}else{
					File file = new File(outPathString+File.separator + fileName);  
					if(file.exists()){
						FileCopier.deleteFile(file,false);
					}
					try{
						// Parent directories are created because a file entry can come before its
						// directory entry, or have none at all.
						file.getParentFile().mkdirs();
					}catch(Exception e){}
					file.createNewFile(); 
					FileOutputStream fos = new FileOutputStream(file);   
					try{
						int len = 0; 
						byte[] buffer = new byte[2048]; 
						// zis.read returns -1 at the end of the current entry, not at the end of
						// the whole archive.
						while ((len = zis.read(buffer)) != -1) 
						{   
							fos.write(buffer, 0, len);   
							fos.flush(); 
						}
					}finally{
						fos.close();  
					}
				}
				
				
			}  
			zis.close();    
		}
		catch (FileNotFoundException e) { 
			errormsg = e.getMessage();
			mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FAILED);  
			e.printStackTrace();    
			return false;
		} 
		catch (IOException e) { 
			errormsg = e.getMessage();
			mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FAILED);  
			e.printStackTrace();   
			return false;
		} 
		return true;
	}
	
	/**
	 * Written by the worker thread and read by the handler only for logging.
	 */
	String errormsg;
	/// 解压结果回调
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 解压成功信号协议
			if(msg.what == ConfigInfo.Msg.UNZIP_FINISH){
				try{
					// 一个个发送
					UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, CALLBACK_UNZIP_FINISH, UnzipCount+"");
				}catch(Exception e){
				}
				try{
					// Example with 3 archives: finishing index 0 gives 1, saves the version and
					// starts archive 1; finishing index 2 gives 3, which equals the length, so the
					// count becomes -1 and the thread is closed. Starting from -2, the count
					// becomes -1 and the method returns.
					UnzipCount+=1;
					if(UnzipCount<0){
						return;
					}
					// 再记录一次
					ConfigInfo.UnzipCount = UnzipCount;
					// 解压下一个包
					if(UnzipCount<ConfigInfo.UnzipRes.length){
						/// 更新版本号
						FileCopier.writeToFile(buildVersionJson(),ConfigInfo.VersionFilePath);
						beginUnzip(ConfigInfo.UnzipRes[UnzipCount]);	
					}
					if(UnzipCount==ConfigInfo.UnzipRes.length){
						// 大功告成
						UnzipCount = -1;
						// 更新版本号
						FileCopier.writeToFile(buildVersionJson(),ConfigInfo.VersionFilePath);
						// 关闭线程
						CloseThread();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			// 解压失败信号，重新解压，失败满三次就不再重试
			}else if(msg.what == ConfigInfo.Msg.UNZIP_FAILED){
				Log.e("UNZIP_FAILED",String.valueOf(errormsg));
				// FaileCount is reset only in check_UnZIP, so across all archives the first two
				// failures are retried and the third stops retrying.
				if(++FaileCount<3 && UnzipCount>=0 && UnzipCount<ConfigInfo.UnzipRes.length){
					beginUnzip(ConfigInfo.UnzipRes[UnzipCount]);
				}
			}
		}
	};
	
	/// 开始解压缩 
	public void beginUnzip(String zipurl){
		// The new thread reads AssestURL, so it has to be set before start.
		AssestURL = zipurl;
		try{
			if(unZipThread!=null){
				unZipThread.interrupt();
			}
			unZipThread = new UnzipThread();
			unZipThread.start();
		}catch(Exception e){}
	}
	
	public void check_UnZIP(){
		// In full-resource mode, extraction is skipped: UnzipCount becomes -2 and a finish message
		// is posted.
		if(ConfigInfo.IsUseFullRes){
			UnzipCount = -2;
			mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FINISH);  
			return;
		}
		if(CheckAssestVersion()){
			// 从第一个包开始解压
			ConfigInfo.UnzipCount =0;
			UnzipCount = ConfigInfo.UnzipCount;
			FaileCount=0;
			String zipurl = ConfigInfo.UnzipRes[UnzipCount];
			beginUnzip(zipurl);
		}else{
			// 从ConfigInfo.UnzipCount个包开始解压
			if(ConfigInfo.UnzipCount<ConfigInfo.UnzipRes.length){
				UnzipCount = ConfigInfo.UnzipCount;
				FaileCount=0;
				String zipurl = ConfigInfo.UnzipRes[UnzipCount];
				beginUnzip(zipurl);	
			}else{
				// 大功告成，可以进入游戏
				UnzipCount = -2;
				mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FINISH);  
			}
		}
	}
	
	/**
	 * Reruns whatever archive AssestURL currently names.
	 */
	public void repeatUnzip(){
		if(unZipThread!=null){
			unZipThread.interrupt();
		}
		unZipThread = new UnzipThread();
		unZipThread.start();
	}
		
	/// 多线程ZIP解压类
	private class UnzipThread extends Thread{
		@Override
		public void run() {
			// The output goes to /Android/data/<package>/files/ under the external storage root.
			String sdPath = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+mContext.getPackageName()+"/files/";
			InputStream is = null;
			try{
				is = getClass().getResourceAsStream(AssestURL);
				if(is==null){
					Log.e("没有获得到资源",AssestURL);
					// A missing archive is treated as finished with -2, so Unity gets "-2" and the
					// sequence stops instead of retrying.
					UnzipCount = -2;
					mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FINISH);  
					return;
				}
				if(UnZipFolder(is,sdPath))
					mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FINISH);  
				is.close();
			}catch(Exception e){
				e.printStackTrace();
				errormsg = e.getMessage();
				// The user-facing error text is looked up by the resource name "error_iodata" at
				// runtime.
				ConfigInfo.ErrorMsg = mContext.getString(mContext.getResources().getIdentifier("error_iodata", "string", mContext.getPackageName()));
				mHandler.sendEmptyMessage(ConfigInfo.Msg.UNZIP_FAILED);  
			}
		}
	}
}
