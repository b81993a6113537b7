/*
 * Builds a channel flag from the channel ID and the installed version name, then starts the
 * hot-update manager with it; startHotUpdate runs this with a fixed main activity class.
 */
package com.alvinex.zt;

import android.content.pm.PackageManager;
import android.util.Log;

import zt.FirstActivityBase;
import app.update.ConfigInfo;
import app.update.HotUpdateMgr;

public class FirstActivity extends FirstActivityBase
{
	public void checkUpdate(Class<?> mainactivity)
	{
		ConfigInfo.DefaultPackname="com.xy.ztyh";
		// Fallback kept only if the package lookup throws.
		String version = "1.0.2.92";
		try
		{
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		String channelFlag = "xy/" + getChannelID() + "_" + getVersionName(version);

		HotUpdateMgr.getInstance().Init(this, mainactivity, channelFlag);
		Log.i("Android", "Start Check Update");
	}

	@Override
	protected void startHotUpdate() {
		checkUpdate(com.xy.ztyh.MainActivity.class);
	}
}
