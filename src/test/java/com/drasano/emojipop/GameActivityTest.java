package com.drasano.emojipop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridLayout;
import android.widget.TextView;

import com.drasano.emojipop.db.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void startShowsTheFirstQuizTilesAndCreatesThePlayer() {
        GameActivity activity = Host.startGame().get();

        GridLayout tiles = activity.findViewById(R.id.tiles);
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            letters.add(((TextView) tiles.getChildAt(i)).getText().toString());
        }
        assertEquals(14, letters.size());
        for (String letter : "ICECREAM".split("")) {
            assertTrue(letters.remove(letter));
        }

        User user = UserState.sharedState().getUser();
        assertEquals(1, user.getLv());
        assertEquals(Config.INITIAL_REVEAL_COUNT, user.getStarCount());
        assertEquals(Config.INITIAL_REMOVE_COUNT, user.getDeleteCount());
        assertEquals(Config.INITIAL_SKIP_COUNT, user.getSkipCount());
        assertEquals(1, user.getSound());
    }
}
