/*
 * Robolectric tests that check LocalNotificationHelper against Android's shadow alarm manager,
 * notification manager and shared preferences. Before each test, NotificationService's binder is
 * mapped for bindService and the helper is registered. The binder only arrives once the main
 * looper is idled, so most tests call idle() before scheduling anything. Tests then schedule
 * notifications and read back the shadow's pending alarms and the "ids" string saved in the
 * "notifications" preferences. They then either cancel everything or fire each alarm's
 * PendingIntent and inspect the posted notification.
 */
package com.elvinor.summoner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationHelperTest {

    private Application app;

    /**
     * The binder mapping has to be in place before registerLocalPush, because the service
     * connection the helper opens is answered from it.
     */
    @Before
    public void registerLocalPush() {
        app = RuntimeEnvironment.getApplication();
        // Android's part: bindService hands over the service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NotificationService.class),
                Robolectric.setupService(NotificationService.class).onBind(null));
        // Besides binding, registering starts NotificationService, as the first test checks.
        LocalNotificationHelper.registerLocalPush(app);
    }

    private void idle() {
        // Runs the work posted to the main looper, which is where Robolectric delivers the service
        // connection; until then the helper holds no binder.
        shadowOf(getMainLooper()).idle();
    }

    private List<ScheduledAlarm> scheduled() {
        // Only alarms still pending are listed, so an empty list after cancelling means every
        // alarm was removed.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private String ids() {
        // Holds the ids of scheduled notifications, each prefixed by '|' (for example "|1|2"), and
        // is empty when nothing is saved.
        return app.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("ids", "");
    }

    @Test
    public void bindConnectsTheBinderAndSkipsCallsMadeBefore() {
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Made before idle(), while the binder is still missing, so the test expects this call to
        // produce no alarm.
        LocalNotificationHelper.addLocalNotification("early", 60, false);
        assertTrue(scheduled().isEmpty());

        idle();
        // connection is reachable here because the test shares the helper's package.
        assertNotNull(LocalNotificationHelper.connection.getBinder());
    }

    @Test
    public void scheduleSetsAWakeUpAlarmAtNowPlusSecondsAndSavesTheIds() {
        idle();
        // Bracketing the call gives a window: with 60 seconds the trigger must fall between before
        // + 60000 and after + 60000 ms.
        long before = System.currentTimeMillis();
        LocalNotificationHelper.addLocalNotification("hello", 60, false);
        long after = System.currentTimeMillis();
        LocalNotificationHelper.addLocalNotification("again", 120, true);

        // The muted flag on the second call does not stop its alarm from being set.
        assertEquals(2, scheduled().size());
        ScheduledAlarm alarm = scheduled().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= after + 60000);

        // A new service instance goes on from the last id, so the earlier alarms stay.
        registerLocalPush();
        // Idling delivers the binder of the newly set up service instance.
        idle();
        LocalNotificationHelper.addLocalNotification("later", 180, false);
        assertEquals(3, scheduled().size());
        // Ids 1 and 2 come from the first instance and 3 from the new one, giving "|1|2|3".
        assertEquals("|1|2|3", ids());
    }

    @Test
    public void cancelRemovesEveryAlarmPassingOverABadIdAndClearsTheIds() {
        idle();
        LocalNotificationHelper.addLocalNotification("hello", 60, false);
        LocalNotificationHelper.addLocalNotification("again", 120, false);
        // Puts a non-numeric entry in front, so the saved string becomes "|x|1|2"; commit writes
        // it before the helper reads it.
        app.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit().putString("ids", "|x" + ids()).commit();

        LocalNotificationHelper.cancelAllNotifaction();
        // Both alarms are gone even though "x" cannot be read as an id.
        assertTrue(scheduled().isEmpty());
        assertEquals("", ids());
    }

    @Test
    public void firedAlarmPostsTheNotificationWithSoundUnlessMuted() throws Exception {
        idle();
        LocalNotificationHelper.addLocalNotification("hello", 60, false);
        // Same delay as the first call but muted, so only the sound should differ.
        LocalNotificationHelper.addLocalNotification("quiet", 60, true);
        for (ScheduledAlarm alarm : scheduled()) {
            // Sending each alarm's PendingIntent stands in for the AlarmManager firing at the
            // trigger time; the idle afterwards runs what it delivered.
            alarm.operation.send();
        }
        idle();

        ShadowNotificationManager manager = shadowOf(app.getSystemService(NotificationManager.class));
        // Notification ids follow scheduling order: 1 for "hello", 2 for "quiet".
        Notification posted = manager.getNotification(1);
        assertEquals("Game", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, posted.sound);
        assertNotNull(posted.getLargeIcon());
        // A non-zero value means a real drawable id was set as the small icon.
        assertNotEquals(0, posted.getSmallIcon().getResId());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertNull(manager.getNotification(2).sound);

        // Sending contentIntent simulates a tap, and the shadow records the activity it starts.
        posted.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // CLEAR_TOP makes an existing UnityPlayerActivity in the task come back with the
        // activities above it closed, instead of a new one being stacked.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
