/*
 * Robolectric tests start GameActivity through Host against a local TestServer and check what a
 * start leaves behind: the tiles, the stored player, the quiz handed to the hint service, and the
 * events the server received. They also check that the shipped quizzes are stored once, that the
 * sound choice persists across a restart, and that a pending purchase is credited exactly once.
 * Purchases come from a test billing store that is emptied after every test.
 */
package com.drasano.emojipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.billingclient.api.BillingClient;
import com.drasano.emojipop.db.Quiz;
import com.drasano.emojipop.db.QuizDataHandler;
import com.drasano.emojipop.db.User;
import com.drasano.emojipop.db.UserDataHandler;
import com.drasano.emojipop.notification.NotifyService;
import com.drasano.swsidemenu.menuitem.ToggleMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private TestServer server;

    @Before
    public void pointAtServer() {
        // Host.server also points Config's URLs at the test server, so it has to run before any
        // game is started.
        server = Host.server();
    }

    @After
    public void emptyStore() {
        // Clears test purchases so one test's purchase is not credited in the next.
        BillingClient.resetTestStore();
    }

    @Test
    public void startShowsTheFirstQuizTilesCreatesThePlayerAndSendsAccess() throws Exception {
        GameActivity activity = Host.startGame().get();

        GridLayout tiles = activity.findViewById(R.id.tiles);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            letters.add(((TextView) tiles.getChildAt(i)).getText().toString());
        }
        assertEquals(14, letters.size());
        // split("") gives the 8 single letters, and each remove takes out one matching tile, so
        // the repeated C and E each need their own tile.
        for (String letter : "ICECREAM".split("")) {
            assertTrue(letters.remove(letter));
        }

        User user = UserState.sharedState().getUser();
        assertEquals(1, user.getLv());
        assertEquals(Config.INITIAL_REVEAL_COUNT, user.getStarCount());
        assertEquals(Config.INITIAL_REMOVE_COUNT, user.getDeleteCount());
        assertEquals(Config.INITIAL_SKIP_COUNT, user.getSkipCount());
        assertEquals(1, user.getSound());
        // The player's key hash is expected in the range 0 to 9.
        assertTrue(user.getKeyHash() >= 0 && user.getKeyHash() < 10);

        // mQuiz is private, so it is read by reflection to show that the service received the quiz
        // through setQuiz.
        Field hintQuiz = NotifyService.class.getDeclaredField("mQuiz");
        hintQuiz.setAccessible(true);
        assertEquals("en001", ((Quiz) hintQuiz.get(Host.notifyService)).getQid());

        // The event reaches the server asynchronously, so the test polls for up to ten seconds.
        Host.waitFor(() -> server.find("event=access") != null);
        assertNotNull(server.find("event=access"));
    }

    @Test
    public void theShippedQuizzesAreStoredOnlyOnTheFirstStart() {
        Host.startGame().destroy();
        Host.startGame();
        // Three starts, the first one destroyed; if each start stored the asset again, the count
        // would go past 6.
        assertEquals(6, new QuizDataHandler(Host.startGame().get()).getAllQuizes().size());
    }

    @Test
    public void theSoundToggleSurvivesARestart() {
        ActivityController<GameActivity> controller = Host.startGame();
        // Sound starts at 1, so the click turns it off, and the toggle saves that at once.
        soundToggle(controller.get()).performClick();
        controller.destroy();

        GameActivity restarted = Host.startGame().get();
        assertEquals(0, UserState.sharedState().getUser().getSound());
        assertFalse(soundToggle(restarted).isChecked());
    }

    private static ToggleButton soundToggle(GameActivity activity) {
        activity.findViewById(R.id.menuTrigger).performClick();
        ListView menuList = activity.findViewById(com.drasano.swsidemenu.R.id.menuListView);
        // Item 1 is the sound toggle, because setupSideMenu adds the settings header first, at
        // item 0.
        ToggleMenuItem item = (ToggleMenuItem) menuList.getAdapter().getItem(1);
        return item.findViewById(com.drasano.swsidemenu.R.id.toggleButton);
    }

    @Test
    public void anUnfinishedRevealPurchaseIsCreditedSavedAndSent() throws Exception {
        // An unacknowledged purchase in state 1 is waiting in the store before the game starts;
        // resumePurchases finds it after billing setup.
        BillingClient.addTestPurchase("{\"orderId\": \"GPA.0001\", \"productIds\": [\"" + IAPHelper.REVEAL2_SKU + "\"],"
                + " \"purchaseToken\": \"token-1\", \"purchaseState\": 1, \"acknowledged\": false}");

        GameActivity activity = Host.startGame().get();

        // 3 starting reveals plus 16 for this SKU makes 19.
        long revealCount = Config.INITIAL_REVEAL_COUNT + 16;
        assertEquals(revealCount, UserState.sharedState().getUser().getStarCount());
        UserDataHandler users = new UserDataHandler(activity);
        users.open();
        // Read from the database as well, to show that saveState stored the credit and not only
        // the in-memory player.
        assertEquals(revealCount, users.findUser().getStarCount());
        users.close();
        Host.waitFor(() -> server.find("event=purchase") != null);
        assertTrue(server.find("event=purchase").contains("item=" + IAPHelper.REVEAL2_SKU));

        // finished: the next start finds nothing to credit
        Host.startGame();
        assertEquals(revealCount, UserState.sharedState().getUser().getStarCount());
    }
}
