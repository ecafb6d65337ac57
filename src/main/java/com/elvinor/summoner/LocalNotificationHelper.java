/*
 * Starts and binds the notification service, then forwards schedule and cancel requests to its
 * binder through one static connection.
 */
package com.elvinor.summoner;

import android.content.Context;
import android.content.Intent;

public class LocalNotificationHelper {

	public static NotificationConnection connection;
	
    public static void registerLocalPush(Context context) {
    	connection = new NotificationConnection();
    	Intent intent = new Intent(context, NotificationService.class);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
    
    public static void addLocalNotification(String content, int time, boolean isMute) {
    	
    	// Binding completes asynchronously, so the binder can still be null just after
    	// registerLocalPush; requests made then are dropped, not queued.
    	if (connection == null || connection.getBinder() == null) return;
    	connection.getBinder().registerNotification(content, time, isMute);
    }
    
    public static void cancelAllNotifaction() {
    	if (connection == null || connection.getBinder() == null) return;
    	connection.getBinder().cancelAllNotification();
    }    
}
