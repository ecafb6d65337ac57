/*
 * Walks through the calls a Unity host makes, inside Robolectric, and prints each result instead
 * of asserting it. It builds a UnityPlayerActivity, maps NotificationService's binder for
 * bindService, registers the helper and idles the main looper so the binder is there before
 * scheduling. It then schedules two notifications, prints and fires their alarms, and prints both
 * posted notifications. Finally it cancels everything and prints the now empty alarm list and
 * saved ids.
 */
package com.elvinor.summoner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/** The start: does the Unity host's part and prints each result (mvn -q test -Dtest=UnityHostExample). */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it is a running host for
        // the helper.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Android's part: bindService hands over the service's binder; below, the alarms come due.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, NotificationService.class),
                Robolectric.setupService(NotificationService.class).onBind(null));
        LocalNotificationHelper.registerLocalPush(activity);
        // Without this idle, the two calls below would come before the binder and set no alarms.
        shadowOf(getMainLooper()).idle();

        LocalNotificationHelper.addLocalNotification("Your energy is full", 3600, false);
        LocalNotificationHelper.addLocalNotification("A quiet reminder", 60, true);
        // print returns the list it printed, so exactly those alarms are then fired.
        for (ScheduledAlarm alarm : print(activity)) {
            alarm.operation.send();
        }
        shadowOf(getMainLooper()).idle();
        // Ids 1 and 2 follow the order of the two calls; the muted second one prints "sound:
        // none".
        for (int id = 1; id <= 2; id++) {
            Notification posted = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
            System.out.println("posted " + id + ": " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT) + " / sound: " + (posted.sound == null ? "none" : posted.sound));
        }
        LocalNotificationHelper.cancelAllNotifaction();
        print(activity);
    }

    private static List<ScheduledAlarm> print(Activity activity) {
        List<ScheduledAlarm> alarms = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms();
        for (ScheduledAlarm alarm : alarms) {
            // Shows the remaining delay in whole seconds; right after scheduling 3600 s it prints
            // about "alarm in 3600 s".
            System.out.println("alarm in " + Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
        }
        System.out.println(alarms.size() + " alarms, saved ids: '" + activity.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("ids", "") + "'");
        return alarms;
    }
}
