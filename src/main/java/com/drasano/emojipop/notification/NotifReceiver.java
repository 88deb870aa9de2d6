/*
 * Turns an incoming GCM broadcast into a status-bar notification that opens GameActivity when
 * tapped. onReceive classifies the intent with GoogleCloudMessaging and drops the send-error and
 * deleted-message types. Any other message has its "message" extra passed to sendNotification,
 * which reads its context only from the ctx field that onReceive sets first.
 */
package com.drasano.emojipop.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drasano.emojipop.GameActivity;
import com.drasano.emojipop.R;

public class NotifReceiver extends BroadcastReceiver {
  public static final int NOTIFICATION_ID = 1;
  private NotificationManager mNotificationManager;
  NotificationCompat.Builder builder;
  Context ctx;

  @Override
  public void onReceive(Context context, Intent intent) {
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
    // Must be stored before sendNotification runs, since that method takes its context from this
    // field rather than from a parameter.
    ctx = context;
    String messageType = gcm.getMessageType(intent);

    if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
      // send errors are ignored
    } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
      // deleted messages are ignored
    } else {
      // If it's a regular GCM message, do some work.
      String msg = intent.getExtras().getString("message");
      sendNotification(msg);
    }
    // Reached on every branch, so ignored message types are acknowledged with RESULT_OK as well.
    setResultCode(Activity.RESULT_OK);
  }

  private void sendNotification(String msg) {
    mNotificationManager = (NotificationManager)
        ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
              new Intent(ctx, GameActivity.class), 0);

    ApplicationInfo apInfo = ctx.getApplicationInfo();
    
    // Due to only support 4.1 above for big picture style, fallback below for compatibility
    NotificationCompat.Builder mBuilder;
    // On Jelly Bean and later the notification shows the bundled logo as a big picture under the
    // app label. Older releases get the icon from the application info and a big-text style
    // instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Bitmap picture = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.notification_logo);
      
      mBuilder =
            new NotificationCompat.Builder(ctx)
            .setContentTitle(ctx.getPackageManager().getApplicationLabel(apInfo))
            .setContentText(msg)
            .setSmallIcon(R.drawable.ic_launcher)
            .setStyle(new NotificationCompat.BigPictureStyle()
               .bigPicture(picture)
               .setBigContentTitle(ctx.getPackageManager().getApplicationLabel(apInfo))
               .setSummaryText(msg));
    }else {
      mBuilder =
        new NotificationCompat.Builder(ctx)
        .setSmallIcon(apInfo.icon)
        .setContentTitle(ctx.getPackageManager().getApplicationLabel(apInfo))
        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
        .setContentText(msg);
    }
    mBuilder.setContentIntent(contentIntent);
    // The fixed id means each new message replaces the notification left by the previous one
    // rather than adding another.
    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
  }
}
