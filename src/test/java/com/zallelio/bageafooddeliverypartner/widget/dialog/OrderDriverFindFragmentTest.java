/*
 * Robolectric tests for the driver-search dialog, run against a fake backend seeded from a JSON
 * description by startBackend. Each test opens the dialog on a launcher activity through open. It
 * then advances the main looper, or waits with waitFor until a backend row or toast changes,
 * because the backend's replies reach the dialog only as the looper runs. The order row from
 * backend.table is the same object the backend reads and writes. So the tests can watch its
 * counters and can also change it between polls. The tests cover polling until a driver is set,
 * the error toast with the five-second countdown, the sign-in guard, and that closing leaves no
 * work queued.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Asking the backend for a driver, then polling the order until one is assigned. */
@RunWith(RobolectricTestRunner.class)
public class OrderDriverFindFragmentTest extends DialogTestCase {

    /**
     * Shows the dialog through DialogTestCase.show and returns it. With driverFlag 0 the first
     * text asks for a driver; with 1 it asks for another driver, as the first two tests check.
     */
    private static OrderDriverFindFragment open(LauncherActivity activity, String order, int driverFlag) {
        OrderDriverFindFragment dialog = new OrderDriverFindFragment();
        dialog.init(order, driverFlag, 1);
        return show(activity, dialog);
    }

    @Test
    public void pollsUntilADriverIsAssigned() throws Exception {
        // check_duration 0: the polls follow each other at once, long before the 5 s countdown ends
        startBackend("{'orders': [{'unique_id': 'ord-1', 'check_duration': 0}], 'drivers': [{'view_uid': 'drv-1'}]}");
        LauncherActivity activity = launcher();
        OrderDriverFindFragment dialog = open(activity, "ord-1", 0);
        View view = dialog.getView();
        assertEquals("We are looking for a driver for your order.", text(view, R.id.content_first));
        // The label counts down one per second: it reads 4 here, 1 three seconds later, and the
        // dialog is gone after five.
        assertEquals("Close (4)", text(view, R.id.button_finish));

        JSONObject order = backend.table("orders").getJSONObject(0);
        // The first search request is recorded on the order row, so driver_find_count reaching 1
        // means the request got through.
        waitFor(() -> order.optInt("driver_find_count") == 1);
        assertEquals(1, order.optInt("driver_find_partner_flag"));
        // Thirty rounds of idling with 10 ms sleeps, about 300 ms, let several zero-delay polls
        // come back empty; the dialog must stay open through them.
        for (int i = 0; i < 30; i++) { // the polls answer: no driver yet
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        assertTrue(dialog.isAdded());

        // The row is shared with the backend, so the next poll sees this driver and closes the
        // dialog.
        order.put("driver_view_uid", "drv-1"); // as the select-driver assignment does
        waitFor(() -> !dialog.isAdded());
        // The count stays at 1, so the polls only read the order and never send the search again.
        assertEquals(1, order.optInt("driver_find_count"));
    }

    @Test
    public void errorReplyIsShownAndTheCountdownEndsTheDialog() throws Exception {
        // With no orders, the search for ord-9 is refused and its message is toasted; only the
        // countdown closes the dialog.
        startBackend("{'orders': []}");
        LauncherActivity activity = launcher();
        OrderDriverFindFragment dialog = open(activity, "ord-9", 1);
        assertEquals("We are looking for another driver for this order.", text(dialog.getView(), R.id.content_first_driver));
        waitFor(() -> "Order not found".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertEquals("Close (1)", text(dialog.getView(), R.id.button_finish));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void signedOutFindsNothing() throws Exception {
        startBackend("{'orders': [{'unique_id': 'ord-1'}]}");
        LauncherActivity activity = launcher();
        // An empty user token makes the dialog stop before any request.
        new PrefManager(activity).setUserToken("");
        open(activity, "ord-1", 0);
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
        // The missing counter shows that nothing reached the backend.
        assertFalse(backend.table("orders").getJSONObject(0).has("driver_find_count"));
    }

    @Test
    public void closingStopsThePolls() throws Exception {
        // check_duration 1 makes the next poll wait one second after the search answers.
        startBackend("{'orders': [{'unique_id': 'ord-1', 'check_duration': 1}]}");
        OrderDriverFindFragment dialog = open(launcher(), "ord-1", 0);
        // Lets the search reply arrive, so a poll is queued before the close.
        for (int i = 0; i < 30; i++) { // the search answers: a poll in 1 s
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        dialog.getView().findViewById(R.id.button_finish).performClick();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(5)); // the countdown ends too
        for (int i = 0; i < 30; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        // A zero next-task time means the main looper holds nothing: no poll and no countdown tick
        // outlived the close.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }
}
