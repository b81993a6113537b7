package zt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that initPush hands to the push SDK, which runs its own work in it.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
