/*
 * Checks that UserState writes the player's fields to the database in saveState and reads them
 * back in initState. It also checks that debug mode overwrites the stored player's progress and
 * counts. stored() reads the player through UserDataHandler directly, so these checks do not rely
 * on UserState's in-memory copy.
 */
package com.drasano.emojipop;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drasano.emojipop.db.User;
import com.drasano.emojipop.db.UserDataHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void debugOff() {
        Config.DEBUG_USER_STATE = false;
    }

    private User stored() {
        UserDataHandler users = new UserDataHandler(context);
        // open has to come before findUser, and close after it.
        users.open();
        User user = users.findUser();
        users.close();
        return user;
    }

    @Test
    public void saveStateStoresEveryFieldAndInitStateReadsThemBack() {
        // initState must run before getUser. Changing the returned user is enough, because
        // saveState writes that same user.
        UserState.sharedState().initState(context);
        User user = UserState.sharedState().getUser();
        user.setSolved(7);
        user.setLv(3);
        user.setStarCount(11);
        user.setDeleteCount(12);
        user.setSkipCount(13);
        user.setSound(0);
        user.setKeyHash(9);
        user.setFbAward(1);
        user.setPaidUser(1);
        // The second initState reads the saved row back into the shared state.
        UserState.sharedState().saveState();

        UserState.sharedState().initState(context);
        User read = UserState.sharedState().getUser();
        long[] expected = {7, 3, 11, 12, 13, 0, 9, 1, 1};
        long[] actual = {read.getSolved(), read.getLv(), read.getStarCount(), read.getDeleteCount(),
                read.getSkipCount(), read.getSound(), read.getKeyHash(), read.getFbAward(), read.getPaidUser()};
        // Comparing the arrays as strings shows all nine values in one failure message, instead of
        // stopping at the first mismatch.
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(actual));
    }

    @Test
    public void debugValuesOverwriteTheFirstPlayersProgressAndCountsAndAreStored() {
        // The flag must be set before initState, because that is where the debug values are
        // applied and saved.
        Config.DEBUG_USER_STATE = true;
        UserState.sharedState().initState(context);

        User user = stored();
        assertEquals(Config.DEBUG_LEVEL, user.getLv());
        assertEquals(Config.DEBUG_SOLVED, user.getSolved());
        assertEquals(Config.DEBUG_REVEAL_COUNT, user.getStarCount());
        assertEquals(Config.DEBUG_REMOVE_COUNT, user.getDeleteCount());
        assertEquals(Config.DEBUG_SKIP_COUNT, user.getSkipCount());
        assertEquals(1, user.getSound());
        // The key hash is not a debug value. The stored one must match the in-memory user's.
        assertEquals(UserState.sharedState().getUser().getKeyHash(), user.getKeyHash());
    }
}
