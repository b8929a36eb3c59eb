/*
 * Handles Firebase callbacks. onNewToken only records the token and a changed flag in Prefs.
 * onMessageReceived builds a notification from the data payload, and tapping it opens
 * NoticeDialogActivity with the same two extras.
 */
package jp.co.drasavik.community_app.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.drasavik.community_app.android.R;
import jp.co.drasavik.community_app.android.activities.NoticeDialogActivity;
import jp.co.drasavik.community_app.android.models.Prefs.Prefs;
import jp.co.drasavik.community_app.android.util.AnalyticsApplication;

/**
 * Receives push tokens and messages. A new token is stored and marked changed, so that Home sends
 * it on its next resume. A message with "msg" and "documentId" becomes a notification whose tap
 * shows the notice dialog.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Prefs prefs = new Prefs(getApplicationContext());
        prefs.setDeviceToken(token);
        prefs.setDeviceTokenIsChanged(true);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msg = remoteMessage.getData().get("msg");
        String documentId = remoteMessage.getData().get("documentId");
        // Messages without either key are dropped without any notice; this includes
        // notification-only messages that carry no data.
        if (msg == null || documentId == null) {
            return;
        }
        // A service is not an activity, so starting an activity from its intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(this, NoticeDialogActivity.class)
                .putExtra("msg", msg)
                .putExtra("documentId", documentId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The document id's hash as request code keeps the pending intents of different documents
        // apart. FLAG_UPDATE_CURRENT refreshes the extras when the same document arrives again.
        // Two ids whose hashes collide share one pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, documentId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Using the same hash as the notification id means a repeat of one document replaces its
        // earlier notification instead of stacking. setAutoCancel removes the notification when it
        // is tapped.
        notificationManager.notify(documentId.hashCode(), new NotificationCompat.Builder(this, AnalyticsApplication.CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
