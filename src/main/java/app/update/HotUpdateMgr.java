/*
 * Runs the startup update as a chain of messages on one main-thread Handler: Init hands that
 * handler to each manager, and each step's finish message starts the next step, so Init must run
 * before SPLASH_FINISH can arrive. The path is splash, version file, a copy of the packaged DLL on
 * first run or cover install, a DLL version check with an optional download, a resource copy or
 * download, a second download while the special resources are still behind, then the game
 * activity. mUpdateState records the last stage reached or failed, and each failure message ends
 * in the error dialog.
 */
package app.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import lyzt.update.R;

import zt.util.AppUtil2;

/**
 * Runs the hot update before the game opens: logo, version file, built-in dll, server dll,
 * special resources, then the game activity.
 */
public class HotUpdateMgr
{
	private static HotUpdateMgr sInstance;

	public VersionUpdater mVersionManager;
	public AssetDownloader mDllUpdateManager;
	public ResourceUpdater mUpdateResManager;
	public UnZIPManager mUnZIPManager;
	public ConfigInfo.UpdateState mUpdateState;
	public ConfigInfo.StartupStage mActivityState = ConfigInfo.StartupStage.first;
	/// 本机还没有版本文件
	public boolean firstGame = false;
	/// 覆盖安装了更新的APK
	public boolean CoverInstallation = false;
	public boolean resUpdated = false;

	private Activity activity;
	private Class<?> mainActivity;

	public static HotUpdateMgr getInstance()
	{
		if (sInstance == null)
			sInstance = new HotUpdateMgr();
		return sInstance;
	}

	public void Init(Activity activity, Class<?> mainActivity, String channelFlag)
	{
		this.activity = activity;
		this.mainActivity = mainActivity;
		mActivityState = ConfigInfo.StartupStage.first;
		CoverInstallation = false;
		activity.setContentView(R.layout.first_activity);
		UpdateUi.getInstance().init(activity, handler);
		mVersionManager = new VersionUpdater(activity, handler);
		mDllUpdateManager = new AssetDownloader(activity, handler);
		mUpdateResManager = new ResourceUpdater(activity, handler);
		mUnZIPManager = new UnZIPManager(activity);
		ConfigInfo.ApkName = activity.getPackageName();
		// The channel flag is appended with no separator, so a VERSION_URL meta value ending in
		// "ver/" with flag "cn01" gives a URL ending in "ver/cn01".
		ConfigInfo.VersionURL = AppUtil2.getMetaData(activity, "VERSION_URL") + channelFlag;
		UpdateUi.getInstance().showLogo();
	}

	/**
	 * Bound to the main looper, so every case below runs on the UI thread even when a manager
	 * posts its message from a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ConfigInfo.Msg.SPLASH_FINISH:
					UpdateUi.getInstance().showFirstActivity();
					mVersionManager.startUpdate();
					break;
				case ConfigInfo.Msg.VERSION_DOWNLOAD_FINISH:
					mUpdateState = ConfigInfo.UpdateState.LoadVersionFinish;
					// Either branch reaches checkDll: directly here, or after the copy reports
					// DLL_MOVE_FINISH.
					mVersionManager.checkInstallation();
					// 第一次进游戏或覆盖安装，先拷贝包内的dll
					if (firstGame || CoverInstallation)
					{
						mUpdateState = ConfigInfo.UpdateState.MoveDLL;
						mDllUpdateManager.startCopyingAssembly();
					}
					else
						checkDll();
					break;
				case ConfigInfo.Msg.DLL_MOVE_FINISH:
					mUpdateState = ConfigInfo.UpdateState.MoveDLLFinish;
					// After the copy, the local DLL version is the manifest meta-data DLLVERSION,
					// so checkDll then compares the packaged DLL with the server's.
					mVersionManager.localVersion.dllVersion = AppUtil2.getMetaData(activity, "DLLVERSION");
					checkDll();
					break;
				case ConfigInfo.Msg.BEGIN_Download_DLL:
					mUpdateState = ConfigInfo.UpdateState.LoadDLL;
					UpdateUi.getInstance().showLoading();
					mDllUpdateManager.startDownload(mVersionManager.remoteVersion.dllUrl);
					break;
				case ConfigInfo.Msg.DLL_DOWNLOAD_FINISH:
					mUpdateState = ConfigInfo.UpdateState.LoadDLLFinish;
					// The local DLL version becomes the server's only after a successful download;
					// saveVersionFile in enterGame writes it out later.
					mVersionManager.localVersion.dllVersion = mVersionManager.remoteVersion.dllVersion;
					mUpdateResManager.startUpdate();
					break;
				case ConfigInfo.Msg.File_MOVE_FINISH:
					// fromNetwork tells which path finished: DownResFinish after a download,
					// MoveResFinish after a local copy.
					mUpdateState = mUpdateResManager.fromNetwork ? ConfigInfo.UpdateState.DownResFinish : ConfigInfo.UpdateState.MoveResFinish;
					// 服务器上的特殊资源更新，再下载一次
					if (mVersionManager.compareSpecialVersion() == -1)
						mUpdateResManager.startDownload();
					else
					{
						resUpdated = true;
						// Posted rather than calling enterGame directly, so the game is entered on
						// a later pass of the message loop.
						sendEmptyMessage(ConfigInfo.Msg.Enter_Unity);
					}
					break;
				case ConfigInfo.Msg.Enter_Unity:
					enterGame();
					break;
				case ConfigInfo.Msg.VERSION_DOWNLOAD_FAILED:
					showError(ConfigInfo.UpdateState.LoadVersionFailed);
					break;
				case ConfigInfo.Msg.DLL_MOVE_FAILED:
					showError(ConfigInfo.UpdateState.MoveDLLFailed);
					break;
				case ConfigInfo.Msg.DLL_DOWNLOAD_FAILED:
					showError(ConfigInfo.UpdateState.LoadDLLFailed);
					break;
				case ConfigInfo.Msg.File_MOVE_FAILED:
					showError(ConfigInfo.UpdateState.MoveResFailed);
					break;
				case ConfigInfo.Msg.File_DOWN_FAILED:
					showError(ConfigInfo.UpdateState.DownResFailed);
					break;
			}
		}
	};

	/// 服务器dll更新时提示更新（或直接下载），否则进入资源更新
	private void checkDll()
	{
		// Only -1 leads to the DLL path and any other result goes straight to the resource update;
		// with IsDirectDownDll set the download starts without asking, otherwise only the tip is
		// shown.
		if (mVersionManager.compareDllVersion() == -1)
		{
			if (ConfigInfo.IsDirectDownDll)
				handler.sendEmptyMessage(ConfigInfo.Msg.BEGIN_Download_DLL);
			else
				UpdateUi.getInstance().showUpdateTip();
		}
		else
			mUpdateResManager.startUpdate();
	}

	private void showError(ConfigInfo.UpdateState state)
	{
		mUpdateState = state;
		UpdateUi.getInstance().showUpdateErrorDialog();
	}

	private void enterGame()
	{
		// The version file is saved before the game activity starts and this one finishes;
		// check_UnZIP runs last, after finish() has only been requested.
		mActivityState = ConfigInfo.StartupStage.gotoMain;
		mVersionManager.saveVersionFile();
		activity.startActivity(new Intent(activity, mainActivity));
		activity.finish();
		mUnZIPManager.check_UnZIP();
	}

	/// 第一次进游戏，或覆盖安装且包内资源不比服务器旧时，拷贝包内的特殊资源
	public boolean checkIsMoveRes()
	{
		// && binds before ||, so on a first run the copy starts whatever compareApkToServerSpecial
		// returns; that comparison is read only on a cover install.
		if (firstGame || CoverInstallation && mVersionManager.compareApkToServerSpecial() >= 0)
		{
			mUpdateResManager.startLocalCopy();
			return true;
		}
		return false;
	}

	/// 清除记录的错误，mUpdateState 留给重试判断
	public void ResetFaile()
	{
		ConfigInfo.ErrorMsg = "";
	}

	public void onDestroy()
	{
		// The null checks cover onDestroy arriving before Init has created the managers.
		if (mVersionManager != null)
			mVersionManager.stopUpdate();
		if (mDllUpdateManager != null)
			mDllUpdateManager.stopAll();
		if (mUpdateResManager != null)
			mUpdateResManager.cancel();
	}
}
