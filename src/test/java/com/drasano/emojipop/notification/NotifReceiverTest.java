/*
 * Sends push broadcasts with the GCM receive action to the app and checks what NotifReceiver posts
 * through NotificationManager. A plain message must become one notification that opens
 * GameActivity. The send_error and deleted_messages types must post nothing.
 */
package com.drasano.emojipop.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drasano.emojipop.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String messageType, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("message", message);
        // Leaving message_type out makes a plain message. The two error types are set explicitly
        // in the second test.
        if (messageType != null) {
            intent.putExtra("message_type", messageType);
        }
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushMessageBecomesANotification() {
        push(null, "New quizzes are in!");
        assertEquals(1, shadowOf(notifications()).size());
        Notification notification = shadowOf(notifications()).getNotification(NotifReceiver.NOTIFICATION_ID);
        assertEquals("New quizzes are in!", shadowOf(notification).getContentText());
        // The title is fixed, and the text is the pushed message exactly as sent.
        assertEquals("Emoji Pop", shadowOf(notification).getContentTitle());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping the notification must open GameActivity.
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void sendErrorsAndDeletedMessagesPostNothing() {
        push("send_error", "lost");
        push("deleted_messages", "gone");
        // Neither type posts anything, not even a notification carrying the message text.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
