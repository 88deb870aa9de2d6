/*
 * Starts NotifyService under Robolectric and talks to it through the IRemoteService interface from
 * its binder. Its private getHint and showNotification methods are called by reflection. setQuiz
 * hands the service a quiz as JSON, getHint turns a bit mask into a hint string, and
 * setResultComponent picks the activity the notification opens.
 */
package com.drasano.emojipop.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.drasano.emojipop.GameActivity;
import com.drasano.emojipop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The service waits a day between hints; these tests take its hint and notification steps
 * directly, with the quiz it was given through its binder.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {
    /**
     * Bit flags combined with | for getHint: ALL gives the whole answer, TAIL the last letter,
     * HEAD the first letter.
     */
    private static final int ALL = 0x01;
    private static final int TAIL = 0x02;
    private static final int HEAD = 0x04;
    /**
     * Two answer words, placed by display with a space between them, so the hint has two parts.
     */
    private static final String ICE_CREAM = "{\"qid\": \"en001\", \"word\": \"ice cream\", \"answer\": \"ICE CREAM\","
            + " \"level\": 1, \"display\": \"{0} {1}\", \"qnum\": 1}";

    private final NotifyService service = Robolectric.setupService(NotifyService.class);
    private final IRemoteService remote = IRemoteService.Stub.asInterface(service.onBind(new Intent()));

    private String hint(int mask) throws Exception {
        // getHint is private, so reflection is used to call it.
        Method getHint = NotifyService.class.getDeclaredMethod("getHint", int.class);
        getHint.setAccessible(true);
        return (String) getHint.invoke(service, mask);
    }

    @Test
    public void theBoundServiceAnswersItsPidAndABadQuizClearsTheQuiz() throws Exception {
        assertEquals(Process.myPid(), remote.getPid());
        remote.setQuiz(ICE_CREAM);
        assertEquals("ICE CREAM", hint(ALL));
        // A quiz JSON without answer or display is expected to clear the quiz that was set before,
        // so no hint comes back.
        remote.setQuiz("{\"qid\": \"en002\"}");
        assertNull(hint(HEAD));
    }

    @Test
    public void hintsGiveTheFirstLetterThenTheLastTooThenTheWholeAnswer() throws Exception {
        remote.setQuiz(ICE_CREAM);
        // Each hidden letter shows as "_ ", and the display text between the words is kept. ICE
        // CREAM becomes "I _ _ " + " " + "_ _ _ _ _ " plus one more space. HEAD reveals only the
        // first letter of the whole answer, not of each word.
        assertEquals("I _ _  _ _ _ _ _  ", hint(HEAD));
        // TAIL adds the last letter of the whole answer, the M of CREAM.
        assertEquals("I _ _  _ _ _ _ M  ", hint(HEAD | TAIL));
        // With ALL set, the plain answer comes back whatever the other bits are.
        assertEquals("ICE CREAM", hint(HEAD | TAIL | ALL));

        remote.setQuiz(ICE_CREAM.replace("{0} {1}", "{0} + {1}"));
        // Display text between the placeholders shows up unchanged, here " + ".
        assertEquals("I _ _  + _ _ _ _ M  ", hint(HEAD | TAIL));
    }

    @Test
    public void aHintIsANotificationThatOpensTheResultComponent() throws Exception {
        remote.setResultComponent("com.drasano.emojipop", GameActivity.class.getName());
        remote.setQuiz(ICE_CREAM);
        // The message is formatted from the same string resource the service uses for its hints.
        String msg = String.format(service.getString(R.string.puzzle_hint2), hint(HEAD | TAIL));
        Method showNotification = NotifyService.class.getDeclaredMethod("showNotification", String.class);
        showNotification.setAccessible(true);
        showNotification.invoke(service, msg);

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(msg, shadowOf(posted.get(0)).getContentText());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        // Both the package and the class come from setResultComponent.
        assertEquals("com.drasano.emojipop", opens.getComponent().getPackageName());
    }
}
