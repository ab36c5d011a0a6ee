/*
 * Opens the account invoice screen through its launcher entry against three backend invoices, and
 * checks how they split into the pending list and the other list. It also covers search from the
 * options menu, the chat menu item and the intent it builds, and answers that arrive while the
 * activity is stopped. The failure paths are a missing user token and a refused API token. count
 * and shown read the two RecyclerViews, and the tests wait on count before reading rows.
 */
package com.zallelio.bageafooddeliverypartner.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.message.MessageConversationActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountInvoiceFragmentTest extends BackendTestCase {

    /**
     * inv-1 has status 0 and lands in the pending list. inv-2 and inv-3 have status 1 and land in
     * the all list.
     */
    private static final String DATA = "{\"invoices\": ["
            + "{\"unique_id\": \"inv-1\", \"invoice_no\": \"INV/001\", \"currency\": \"IDR\", \"total\": 150000, \"status\": 0, \"creation_date\": \"2024-05-01\"},"
            + "{\"unique_id\": \"inv-2\", \"invoice_no\": \"INV/002\", \"currency\": \"IDR\", \"total\": 75000, \"status\": 1, \"creation_date\": \"2024-04-01\"},"
            + "{\"unique_id\": \"inv-3\", \"invoice_no\": \"INV/003\", \"currency\": \"IDR\", \"total\": 20000, \"status\": 1, \"creation_date\": \"2024-03-01\"}]}";

    /**
     * Returns -1 while no adapter is set, which tells "not loaded yet" apart from an empty list.
     */
    private static int count(HostActivity activity, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** The invoice numbers the list shows. */
    private static String shown(HostActivity activity, int listId) {
        // Only rows that are attached as children are read, so callers idle the main looper first
        // to get them laid out.
        RecyclerView list = activity.findViewById(listId);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.append(((TextView) list.getChildAt(i).findViewById(R.id.invoice_no)).getText()).append(' ');
        }
        return numbers.toString().trim();
    }

    @Test
    public void invoicesAreListedSearchedAndChatOpens() throws Exception {
        startBackend(DATA);
        HostActivity activity = Screens.openEntry(R.string.launcher_account_invoice).get();
        waitFor(() -> count(activity, R.id.invoice_all_list) == 2);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.fragment_invoice_toolbar),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("INV/001", shown(activity, R.id.invoice_pending_list));
        assertEquals("INV/002 INV/003", shown(activity, R.id.invoice_all_list));
        // The pending section is visible while the pending list has rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invoice_pending_layout).getVisibility());

        // search
        Menu menu = shadowOf(activity).getOptionsMenu();
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // Submitting "003" matches INV/003 only. That invoice has status 1, so the pending list
        // empties and its section is hidden.
        search.setQuery("003", true);
        waitFor(() -> count(activity, R.id.invoice_all_list) == 1);
        assertEquals(0, count(activity, R.id.invoice_pending_list));
        assertEquals(View.GONE, activity.findViewById(R.id.invoice_pending_layout).getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals("INV/003", shown(activity, R.id.invoice_all_list));
        // clearing the search brings all back
        search.setQuery("", false);
        waitFor(() -> count(activity, R.id.invoice_all_list) == 2 && count(activity, R.id.invoice_pending_list) == 1);

        // chat
        shadowOf(activity).clickMenuItem(R.id.chat);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_FROM_TYPE, 0));
        assertEquals(1, chat.getIntExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_TO_TYPE, 0));
        assertEquals(activity.getString(R.string.app_view_uid), chat.getStringExtra(ConstantsExtras.EXTRA_SELECTED_MESSAGE_TO_VIEW_ID));
        // The conversation screen is built from that very intent, which shows that the extras are
        // read on the other side.
        MessageConversationActivity conversation = Robolectric.buildActivity(MessageConversationActivity.class, chat).setup().get();
        assertEquals("Conversation with " + activity.getString(R.string.app_view_uid) + " (type 1), from type 2",
                ((TextView) conversation.findViewById(R.id.extras_text)).getText().toString());
    }

    @Test
    public void invoicesAnsweredWhileStoppedAreShown() throws Exception {
        startBackend(DATA);
        // The activity is stopped before the answer arrives, and the lists are filled anyway.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class,
                Screens.entry(R.string.launcher_account_invoice)).create().start().stop().get();
        waitFor(() -> count(activity, R.id.invoice_all_list) == 2 && count(activity, R.id.invoice_pending_list) == 1);
    }

    @Test
    public void notSignedInOrRefusedShowsTheMessage() throws Exception {
        startBackend(DATA);
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        // With an empty user token, the not-signed-in toast is checked at once, without waiting on
        // any request.
        prefManager.setUserToken("");
        HostActivity activity = Screens.openEntry(R.string.launcher_account_invoice).get();
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());

        // signed in without the API token: the server refuses and its message is shown
        prefManager.setUserToken("partner-token");
        // An empty bearer token makes the backend answer "Unauthenticated.". The list then keeps
        // no adapter and its section is hidden.
        prefManager.setBearerToken("");
        HostActivity refused = Screens.openEntry(R.string.launcher_account_invoice).get();
        waitFor(() -> "Unauthenticated.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) refused.findViewById(R.id.invoice_all_list)).getAdapter());
        assertEquals(View.GONE, refused.findViewById(R.id.invoice_all_layout).getVisibility());
    }
}
