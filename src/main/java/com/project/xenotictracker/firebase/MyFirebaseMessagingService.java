/*
 * Receives push messages and turns those with a notification payload into a system notification
 * whose tap opens a news, alarm or ticket screen. Raw intents with extras are rebuilt into a
 * RemoteMessage in handleIntent and fed to onMessageReceived. parseJsonMessage fills the shared
 * fields title, message, id and type, and setNotificationConfig and showNotification then read
 * them, so type must be set before either runs. Below Android O the notification is built here;
 * from O on, Notifications builds and posts it on a channel.
 */
package com.project.xenotictracker.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.project.xenotictracker.FragmentDetailNotification;
import com.project.xenotictracker.NotificationDetail;
import com.project.xenotictracker.NotificationDetailNeshan;
import com.project.xenotictracker.SplashActivity;
import com.project.xenotictracker.helper.PreferenceHandler;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Stays -1 until a known key matches; each handled message overwrites this and the other
     * fields.
     */
    private int type = -1;
    private String id = "";
    private JSONObject jsonObject;
    private String title = "";
    private String message = "";

    private Notifications notifications;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        Map<String, String> data = remoteMessage.getData();
        // Wrapping the data map lets parseJsonMessage test for keys with has().
        jsonObject = new JSONObject(data);

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The badge flag is set for every message with a notification payload, even when no
            // known key matches later and nothing is shown.
            PreferenceHandler.setBageNotification(this, true);
            parseJsonMessage(remoteMessage);
        }
    }

    private void parseJsonMessage(@NonNull RemoteMessage remoteMessage) {
        // Keys are tested in the order alarmId, newsId, ticket and the first match wins, so data
        // holding both alarmId and newsId is handled as an alarm (type 1); with none of them
        // nothing is shown.
        if (jsonObject.has("alarmId")) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            id = remoteMessage.getData().get("alarmId");

            type = 1;
            setNotificationConfig(id);
            showNotification();
        } else if (jsonObject.has("newsId")) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            id = remoteMessage.getData().get("newsId");

            type = 0;
            setNotificationConfig(id);
            showNotification();
        } else if (jsonObject.has("ticket")) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            id = remoteMessage.getData().get("ticket");

            type = 2;
            setNotificationConfig(id);
            showNotification();
        }
    }

    private void setNotificationConfig(String id) {

        if (type == 0) {
            // News and ticket ids are stored as ints, so an id such as "42" becomes 42 and a
            // non-numeric one throws NumberFormatException from Integer.parseInt; alarm ids stay
            // strings.
            PreferenceHandler.setIdNewsNotification(this, Integer.parseInt(id));
        } else if (type == 1) {
            PreferenceHandler.setIdAlarmNotification(this, id);
        } else if (type == 2) {
            PreferenceHandler.setIdTicketNotification(this, Integer.parseInt(id));
        }
    }

    private void showNotification() {

        try {
            // Older releases have no channels, so the notification is built directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationCompat.Builder builder;
                NotificationManager notificationManager;
                builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentText(message);
                // Set FLAG_AUTO_CANCEL
                builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
                // A tap target is attached only while logged in; otherwise the notification opens
                // nothing when tapped.
                if (PreferenceHandler.getIsLogin(this)) {

                    Intent intent = null;
                    if (type == 0) {
                        intent = new Intent(this, FragmentDetailNotification.class);
                        intent.putExtra("isFromNotification", true);
                        intent.putExtra("id", Integer.valueOf(id));
                    } else if (type == 1) {
                        // The stored map preference picks which alarm detail screen opens.
                        if (PreferenceHandler.getDefaultMap(this))
                            intent = new Intent(this, NotificationDetail.class);
                        else
                            intent = new Intent(this, NotificationDetailNeshan.class);

                        intent.putExtra("isFromNotification", true);
                        intent.putExtra("id", id);
                    } else if (type == 2) {
                        // The splash reads these extras as for a tap in the tray and MainActivity opens the ticket.
                        intent = new Intent(this, SplashActivity.class);
                        intent.putExtra("isFromNotification", true);
                        intent.putExtra("subject", title);
                        intent.putExtra("ticket", Integer.valueOf(id));
                    }

                    // Every push uses request code 0, so FLAG_UPDATE_CURRENT replaces the extras
                    // of any earlier pending intent with this message's.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                    builder.setAutoCancel(true);
                }

                Notification notification = builder.build();
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 makes each new notification replace the one before it.
                notificationManager.notify(0, notification);
            } else {
                notifications = new Notifications(this);

                // All three branches make the same call, passing type on; any other type posts
                // nothing.
                if (type == 0) {
                    notifications.getAndroidChannelNotification(type, message, title, id);
                } else if (type == 1) {
                    notifications.getAndroidChannelNotification(type, message, title, id);
                } else if (type == 2) {
                    notifications.getAndroidChannelNotification(type, message, title, id);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When extras are present they are rebuilt into a RemoteMessage and handled here instead of by
     * the superclass; a null-extras intent or any exception falls back to super.handleIntent.
     */
    @Override
    public void handleIntent(Intent intent) {
        try {
            if (intent.getExtras() != null) {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");
                Bundle bundle = intent.getExtras();
                Iterator<String> it = bundle.keySet().iterator();
                Log.e("LOG_TAG", "Dumping Intent start");
                while (it.hasNext()) {
                    String key = it.next();
                    // Every extra is logged as key=value before being copied.
                    Log.e("LOG_TAG", "[" + key + "=" + bundle.get(key) + "]");
                    // Bundle.getString yields null for a value that is not a String, so only
                    // string extras carry their value into the message data.
                    builder.addData(key, intent.getExtras().getString(key));
                }
                onMessageReceived(builder.build());
            } else {
                super.handleIntent(intent);
            }
        } catch (Exception e) {
            super.handleIntent(intent);
        }
    }
}
