/*
 * One-shot service: each start triggers a single push-message refresh and then stops itself,
 * leaving the request to finish without it.
 */
package com.garlario.teacher.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by BootCompletedReceiver after boot: asks the server for new push messages once and
 * stops. PushInfoManager.Refresh does nothing while nobody is logged in.
 */
public class BootCompletedStartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("JPush", "开机后获取新消息");
        // The request runs on the app's request queue, so it goes on after the service stops.
        PushInfoManager.Refresh();
        // stopSelf(startId) stops only if no later start has arrived, and START_NOT_STICKY keeps
        // the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
