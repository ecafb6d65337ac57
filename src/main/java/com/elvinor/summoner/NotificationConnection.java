/*
 * Holds the service's binder once binding completes so callers can reach it; until then getBinder
 * returns null.
 */
package com.elvinor.summoner;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class NotificationConnection implements ServiceConnection {

	private NotificationService.NotificationBinder binder;
	
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.binder = (NotificationService.NotificationBinder)binder;
    }
 
    /**
     * The binder is not cleared here, so getBinder keeps returning the last one after a
     * disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    	
    }
    
    public NotificationService.NotificationBinder getBinder() {
    	return binder;
    }

}
