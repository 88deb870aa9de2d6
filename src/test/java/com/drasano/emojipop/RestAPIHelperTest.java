/*
 * Fires one call of every RestAPIHelper event at the local TestServer from Host and checks the
 * exact GET query each one sends. The requests arrive asynchronously, so the test waits for eight
 * of them. It then swaps each timestamp for a fixed marker and compares the requests as a set,
 * since their order is not fixed.
 */
package com.drasano.emojipop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RestAPIHelperTest {
    @Test
    public void eachEventReachesTheServerAsAGetQueryWithItsValuesAndTime() throws Exception {
        final TestServer server = Host.server();
        // Drops requests recorded before this test, so the wait below counts only these eight.
        server.requests.clear();
        long now = System.currentTimeMillis() / 1000;

        RestAPIHelper.access("dev1", "fb1");
        RestAPIHelper.completedQuestion("dev1", 7, null);
        RestAPIHelper.consume("dev1", 7, "reveal", "fb1");
        RestAPIHelper.fbConnect("dev1", "fb9");
        RestAPIHelper.fbButtonClick("dev1", "menu", null);
        RestAPIHelper.purchase("dev1", "sku1", "0.99", "USD", "fb1");
        RestAPIHelper.visitShop("dev1", null);
        RestAPIHelper.tutorialComplete("dev1", "fb1");
        // Blocks until at least eight requests have been recorded.
        Host.waitFor(() -> server.requests.size() >= 8);

        Set<String> received = new HashSet<>();
        for (String request : server.requests) {
            // Pulls the seconds value of ts out of the query. It must lie within 60 seconds of the
            // time taken before the calls.
            String ts = request.replaceAll(".*&ts=(\\d+).*", "$1");
            assertEquals(now, Long.parseLong(ts), 60);
            received.add(request.replace("&ts=" + ts, "&ts=T"));
        }
        // A null argument leaves its parameter out, and spaces in event names arrive as %20. For
        // example, completedQuestion with a null third argument sends no fbuid.
        String prefix = "/api/event?v=1&appid=emojipop&t=android&event=";
        assertEquals(new HashSet<>(Arrays.asList(
                prefix + "access&ts=T&gudid=dev1&fbuid=fb1",
                prefix + "Completed%20Question&question=7&ts=T&gudid=dev1",
                prefix + "Consume&item=reveal&question=7&ts=T&gudid=dev1&fbuid=fb1",
                prefix + "FB%20Connected&Fbid=fb9&ts=T&gudid=dev1",
                prefix + "FbButtonClick&position=menu&ts=T&gudid=dev1",
                prefix + "purchase&item=sku1&val=0.99&currency=USD&ts=T&gudid=dev1&fbuid=fb1",
                prefix + "Visited%20Purchase&ts=T&gudid=dev1",
                prefix + "tutorial&tc=c&ts=T&gudid=dev1&fbuid=fb1")), received);
    }
}
