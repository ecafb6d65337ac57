/*
 * Bound service that schedules one-shot alarms which later fire NotificationReceiver, and cancels
 * them on request. Each alarm takes a new id from preferences and is appended to a stored
 * pipe-separated id list. cancelAllNotification rebuilds a matching PendingIntent for each listed
 * id, cancels its alarm, then empties the list.
 */
package com.elvinor.summoner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

public class NotificationService extends Service {

    private static final String TAG = "Unity";

    public class NotificationBinder extends Binder {
        public void registerNotification(String content, int time, boolean isMute) {
            addLocalNotification(content, time, isMute);
        }
        public void cancelAllNotification() {
            NotificationService.this.cancelAllNotification();
        }
    }

    /**
     * maxId is kept in the "notifications" preferences, so a new service instance goes on from the
     * last id and a new alarm never shares a PendingIntent with an earlier one.
     */
    private int maxId;

    @Override
    public IBinder onBind(Intent intent) {
        return new NotificationBinder();
    }

    public void addLocalNotification(String content, int time, boolean isMute) {

        SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        // Read, increment and commit all happen before the id is used; for example, a stored 4
        // gives id 5 and stores 5.
        maxId = prefs.getInt("maxId", 0) + 1;
        prefs.edit().putInt("maxId", maxId).commit();
        int id = maxId;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // time is a delay in seconds from now; 60 schedules the alarm one minute ahead.
        cal.add(Calendar.SECOND, time);

        Intent setIntent = new Intent(this, NotificationReceiver.class);
        setIntent.putExtra("id", id);
        setIntent.putExtra("content", content);
        setIntent.putExtra("isMute", isMute);
        // The same receiver class and request code are what cancelAllNotification rebuilds to find
        // this alarm again.
        PendingIntent pi = PendingIntent.getBroadcast(
                this, id, setIntent,
                PendingIntent.FLAG_ONE_SHOT
        );

        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

        saveNotificationId(id);
    }

    public void cancelAllNotification() {

        SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        String ids = prefs.getString("ids", "");
        // An empty list, or the leading empty piece before the first separator, yields empty
        // strings that the loop skips.
        String[] aIds = ids.split("\\|");
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        for(String id : aIds) {
            if(id.equals("")) continue;
            try {
                int _id = Integer.valueOf(id);
                Intent setIntent = new Intent(this, NotificationReceiver.class);
                setIntent.putExtra("id", _id);
                // Extras are ignored when PendingIntents are matched, so the same receiver and
                // request code match the scheduled one.
                PendingIntent pi = PendingIntent.getBroadcast(
                        this, _id, setIntent,
                        PendingIntent.FLAG_ONE_SHOT
                );
                am.cancel(pi);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ids", "");
        editor.commit();
    }

    private void saveNotificationId(int id) {
        SharedPreferences prefs = getSharedPreferences("notifications", Context.MODE_PRIVATE);
        String ids = prefs.getString("ids", "");
        // The list starts with a separator; for example, adding 5 and then 6 to an empty list
        // gives "|5|6".
        String nids = String.format("%s|%d", ids, id);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ids", nids);
        editor.commit();
    }

}
