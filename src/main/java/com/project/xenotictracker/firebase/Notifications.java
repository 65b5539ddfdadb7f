/*
 * Posts a push notification on one fixed channel with a tap action chosen by message type.
 * getAndroidChannelNotification builds the tap intent from type, login state and the map
 * preference, then sendNotification checks the notification permission, makes sure the channel
 * exists and posts under id 0. Errors while building the intent are printed and nothing is posted.
 */
package com.project.xenotictracker.firebase;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.project.xenotictracker.FragmentDetailNotification;
import com.project.xenotictracker.NotificationDetail;
import com.project.xenotictracker.NotificationDetailNeshan;
import com.project.xenotictracker.R;
import com.project.xenotictracker.SplashActivity;
import com.project.xenotictracker.helper.PreferenceHandler;

public class Notifications extends ContextWrapper {

    /**
     * Creating a channel with this id again does not add a second channel, so sendNotification can
     * create it on every post.
     */
    public static final String ANDROID_CHANNEL_ID = "com.project.xenotictracker.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    /**
     * Holds the same context passed to super, used to resolve the accent colour.
     */
    private Context context;

    public Notifications(Context base) {
        super(base);
        context = base;
    }

    /**
     * The builder is made before the permission check, so a denied permission discards it without
     * posting.
     */
    private void sendNotification(String title, String message,PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, ANDROID_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notifi)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setContentTitle(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentText(message);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // On API 33 and above, without POST_NOTIFICATIONS granted, this returns before the channel
        // is created or anything is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The channel must exist before a notification is posted to it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID,
                    ANDROID_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // Id 0 means each push replaces the previously shown one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Type 0 is news, 1 an alarm and 2 a ticket; id arrives as a string and is converted to an int
     * for news and tickets.
     */
    public void getAndroidChannelNotification(int type, String message, String title, String id) {
        PendingIntent pendingIntent;

        try {
            Intent intent = null;

            // A tap target is built only while logged in. Otherwise
            // pendingIntent stays null and tapping opens nothing.
            if (PreferenceHandler.getIsLogin(this)) {
                if (type == 0) {
                    intent = new Intent(this, FragmentDetailNotification.class);
                    // The news screen here gets its text, subject and newsId under these keys,
                    // unlike the pre-O path, which passes isFromNotification and id.
                    intent.putExtra("newsText", message);
                    intent.putExtra("subject", title);
                    intent.putExtra("newsId", Integer.valueOf(id));
                } else if (type == 1) {
                    if (PreferenceHandler.getDefaultMap(this))
                        intent = new Intent(this, NotificationDetail.class);
                    else
                        intent = new Intent(this, NotificationDetailNeshan.class);

                    intent.putExtra("isFromNotification", true);
                    intent.putExtra("id", id);
                } else if (type == 2) {
                    // The splash reads these extras as for a tap in the tray and MainActivity opens the ticket.
                    intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("ticketText", message);
                    intent.putExtra("subject", title);
                    // Integer.valueOf throws for a non-numeric id; the catch below prints it and
                    // no notification is posted.
                    intent.putExtra("ticket", Integer.valueOf(id));
                }
                // Starting an activity from a non-activity context needs NEW_TASK, and CLEAR_TASK
                // removes any existing task so the target opens as its root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // FLAG_IMMUTABLE is required when targeting API 31 and above. Every push shares
                // request code 0, so FLAG_UPDATE_CURRENT gives the tap this message's extras.
                pendingIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            } else {
                pendingIntent = null;
            }

            sendNotification(title, message,pendingIntent);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

}
