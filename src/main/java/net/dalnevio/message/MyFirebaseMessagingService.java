/*
 * Handles each incoming push data message unless the saved "PushYN" flag is "N". It copies the
 * message fields into one MessageAlert intent, posts a notification that opens that intent on tap,
 * and starts MessageAlert at once with the same intent. It also broadcasts a non-empty CustomNo as
 * the "net.dalnevio.send_web" action. sendNotification posts on a channel whose id is the
 * app_number string.
 */
package net.dalnevio.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.dalnevio.R;
import net.dalnevio.Util.AppUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        AppUtil.PrintLogInfo("Push message: " + data);
        // Push off: the message is neither shown nor handed on.
        if ("N".equals(AppUtil.GetSharedPreferences(this, "PushYN"))) {
            return;
        }
        // The current time in milliseconds is cut to its low 32 bits, so the id can be negative.
        // It serves as the notification id and as the PendingIntent request code.
        int notiId = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, MessageAlert.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A key absent from the data map is put as a null extra.
        for (String key : new String[]{"Title", "Message", "SeqNo", "ImageUrl", "MsgPath", "PushType", "IsChat"}) {
            intent.putExtra(key, data.get(key));
        }
        // MessageAlert's Go button cancels this notification by its id.
        intent.putExtra("NotiId", String.valueOf(notiId));
        sendNotification(notiId, data.get("Title"), data.get("Message"), intent);
        startActivity(intent);

        String customNo = data.get("CustomNo");
        // A missing or an empty CustomNo skips the broadcast.
        if (customNo != null && !"".equals(customNo)) {
            Intent sendWeb = new Intent("net.dalnevio.send_web");
            sendWeb.putExtra("CustomNo", customNo);
            sendBroadcast(sendWeb);
        }
    }

    private void sendNotification(int notiId, String title, String message, Intent intent) {
        String app_name = getString(R.string.app_name);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 on, a notification is posted to a channel. Creating the same
            // channel id again on later messages does not add a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_number), app_name, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_number));

        // FLAG_ONE_SHOT lets the tap use this intent once. The request code notiId keeps each
        // message's PendingIntent apart from earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notiId, intent, PendingIntent.FLAG_ONE_SHOT);

        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentIntent(contentIntent);

        mNotificationManager.notify(notiId, mBuilder.build());
    }
}
