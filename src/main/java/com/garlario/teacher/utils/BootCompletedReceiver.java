/*
 * Starts BootCompletedStartService when a boot-completed broadcast arrives; the toast appears for
 * every broadcast this receiver gets, before the action is checked.
 */
package com.garlario.teacher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class BootCompletedReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "OlympicsReminder service has started!",
                Toast.LENGTH_LONG).show();
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
        	Log.d("JPush", "检测到开机启动，去启动服务");
           Intent newintent = new Intent(context, BootCompletedStartService.class); // 要启动的服务
          context.startService(newintent);
          Log.d("JPush", "检测到开机启动，启动服务完成");
        }
    }
}
