/*
 * Turns an alarm broadcast from the notification service into a visible notification that reopens
 * the Unity activity when tapped. It reads the id, text and mute flag put into the intent when the
 * alarm was scheduled, then builds the notification and posts it under that id.
 */
package com.elvinor.summoner;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id falls back to 0; the service hands out ids from 1 upward.
        int id = intent.getIntExtra("id", 0);
        String content = intent.getStringExtra("content");
        boolean isMute = intent.getBooleanExtra("isMute", false);

        Log.d("Unity", "Receive notification. id: " + id + " content: " + content);

        Intent activityIntent = new Intent(context, UnityPlayerActivity.class);
        // If the activity is already in the task, activities above it are closed so it comes to
        // the front.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the id, so each notification gets its own one-shot PendingIntent
        // for opening the activity.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, id, activityIntent,
                PendingIntent.FLAG_ONE_SHOT
        );

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), IDHelper.getDrawable(context, "app_icon"));
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(icon)
                .setSmallIcon(IDHelper.getDrawable(context, "notification_icon"))
                .setContentTitle(context.getString(IDHelper.getString(context, "app_name")))
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        // A muted notification gets no sound; otherwise the default notification tone plays.
        if(!isMute) {
            builder.setSound(soundUri);
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the id means a later notification with the same id replaces this one.
        notificationManager.notify(id, builder.build());
    }
}
