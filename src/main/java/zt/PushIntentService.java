package zt;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Push callback service registered in initPush. Only the client ID is logged; every other event is
 * received and ignored, so push messages and clicks have no effect in this code.
 */
public class PushIntentService
        extends GTIntentService {

    public void onReceiveCommandResult(Context paramContext, GTCmdMessage paramGTCmdMessage) {
    }

    public void onNotificationMessageArrived(Context paramContext, GTNotificationMessage paramGTNotificationMessage) {
    }

    public void onNotificationMessageClicked(Context paramContext, GTNotificationMessage paramGTNotificationMessage) {
    }

    public void onReceiveClientId(Context paramContext, String paramString) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + paramString);
    }

    public void onReceiveMessageData(Context paramContext, GTTransmitMessage paramGTTransmitMessage) {
    }

    public void onReceiveOnlineState(Context paramContext, boolean paramBoolean) {
    }

    public void onReceiveServicePid(Context paramContext, int paramInt) {
    }

}
