/*
 * Adapts a game activity base to a platform SDK through abstract hooks that a subclass supplies
 * for init, login, logout, payment and three role reports. Game requests arrive as JSON strings
 * and are unpacked into plain string arguments for those hooks. Login results travel the other
 * way: sendLoginCallback repacks the SDK's JSON into the game's login callback format. Several
 * account actions share one logout hook.
 */
package com.alvinex.zt;

import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONObject;

import app.update.ConfigInfo;
import zt.MainActivityAbstractBase;
import zt.data.WZGameData;

public  abstract class MainActivity extends MainActivityAbstractBase
{
	public static Boolean loginResult = false;
	public String gameId = "81";
	//SDK登陆
	public abstract void SDKLogin();
	//SDK注销
	public abstract void SDKLogout();
	//SDK支付订单
	public abstract void SDKPay(String amount, String app_User_Id, String app_user_Name, String product_Id, String game_Role_Id, String sid, String app_order_Id, String notify_Uri );
	//初始化sdk
	public abstract void SDKInit();
	
	//上传游戏数据
	public abstract void SDKPlayerInfo(String userId, String serverId, String roleId, String serverName, String roleName, String roleLevel, String roleRmb, String token, String vipLevel, String createTime, String exendField);
	//选角
	public abstract void SDKCreateRole(String userId, String serverId, String roleId, String serverName, String roleName, String roleLevel, String roleRmb, String token, String vipLevel, String createTime, String exendField);
	//玩家登陆
	public abstract void SDKLoginGame(String userId, String serverId, String roleId, String serverName, String roleName, String roleLevel, String roleRmb, String token, String vipLevel, String createTime, String exendField);

	/**
	 * The no-argument login starts the SDK login, while login(String) ignores its argument.
	 */
	@Override
	public void login() {
		SDKLogin();
	}

	@Override
	public void login(String params)
	{

	}

    //发送登陆状态
    @Override
	public void sendLoginCallback(String params)
	{
		// Sent only if every field read below succeeds; any exception skips the callback entirely.
		JSONObject loginparam = new JSONObject();
		try
		{
			JSONObject userinfo =  new JSONObject(params);
			// The success field arrives as a string. Only a value of 1 adds the user and token; a
			// failed login sends just type and gid. A missing key or a non-numeric value is swallowed.
			int success = Integer.parseInt(userinfo.getString("success"));
			if(success == 1)
			{
				loginparam.put("userid", userinfo.getString("uid"));
				loginparam.put("Token", userinfo.getString("token"));
			}
			// type carries the raw success string, for example "1" on success, not the parsed
			// number.
			loginparam.put("type", userinfo.getString("success"));
			loginparam.put("gid", userinfo.getString("gid"));
			sendCallback(MainActivity.CALLBACK_LOGIN,loginparam.toString()); //发送登录回调
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void initOnCreate(Bundle bundle) {
		// SDK setup is tied to the base class's create step here, and the bundle is not used.
		SDKInit();
	}

	@Override
	public void setFloatWindowState(boolean flag)
	{
	}

	/**
	 * Account change, account logout and logout all call the same SDK logout hook, with no
	 * separate switch-account step.
	 */
	@Override
	public void changeAccount() {
		SDKLogout();
	}

	@Override
	public void logoutAccount()
	{
		SDKLogout();
	}

	@Override
	public void logout() {
		SDKLogout();
	}

	@Override
	public void pay(String payinfo) {
		// All eight fields default to empty strings. If parsing stops at a missing key, fields
		// read before it keep their values, later ones stay empty, and SDKPay is still called with
		// that mix.
		String amount = "";
		String app_User_Id = "";
		String app_user_Name = "";
		String product_Id = "";
		String game_Role_Id = "";
		String sid = "";
		String app_order_Id = "";
		String notify_Uri = "";
		try
        {
            JSONObject payparam = new JSONObject(payinfo);
            amount = payparam.getString("amount"); //金额
            app_User_Id = payparam.getString("app_User_Id");
            app_user_Name = payparam.getString("app_user_Name"); //角色名
			product_Id = payparam.getString("product_Id"); // 商品ID
            game_Role_Id = payparam.getString("game_Role_Id"); //角色ID
            sid = payparam.getString("sid"); //服务ID
            app_order_Id = payparam.getString("app_order_Id"); //游戏订单
            notify_Uri = payparam.getString("notify_Uri"); //通知地址
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		SDKPay(amount, app_User_Id, app_user_Name, product_Id, game_Role_Id, sid, app_order_Id, notify_Uri);
	}

	@Override
	public void submitExtendData(String params)
	{
		WZGameData data = WZGameData.ParsegameData(params);
		// Only the CreateRole, GotoGame and UpLevel types are forwarded, and any other type is
		// ignored. Only the create-role case also reports back to the game.
		switch (data.dataType)
		{
			// Token is always passed as empty, and updateRoleTime fills the final exendField slot;
			// the other two cases build the same argument list.
			case ConfigInfo.SubmitGameDataState.CreateRole:
				// 选角
				SDKCreateRole(data.userID, String.valueOf(data.serverID),
						data.roleID, data.serverName, data.roleName, data.roleLevel,
						String.valueOf(data.moneyNum), "", String.valueOf(data.vipLevel),
						String.valueOf(data.createRoleTime), String.valueOf(data.updateRoleTime));
				// Sent right after the hook returns, whatever the hook did.
				sendOnCreateRoleCallback("SDKCreateRole");
				break;
			case ConfigInfo.SubmitGameDataState.GotoGame:
				// 玩家登陆
				SDKLoginGame(data.userID, String.valueOf(data.serverID),
						data.roleID, data.serverName, data.roleName,
						data.roleLevel, String.valueOf(data.moneyNum), "",
						String.valueOf(data.vipLevel), String.valueOf(data.createRoleTime),
						String.valueOf(data.updateRoleTime));
				break;
			case ConfigInfo.SubmitGameDataState.UpLevel:
				SDKPlayerInfo(data.userID,String.valueOf(data.serverID),
						data.roleID,data.serverName, data.roleName,
						data.roleLevel,String.valueOf(data.moneyNum),"",
						String.valueOf(data.vipLevel), String.valueOf(data.createRoleTime),
						String.valueOf(data.updateRoleTime));
				break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false for every key reports it as not handled here.
		return false;
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then sendOpenQuitWndCallback is sent with an empty
		// string.
		super.onBackPressed();
		sendOpenQuitWndCallback("");
	}
}
