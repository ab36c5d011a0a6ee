/*
 * Drives the call-to-action form's item picker against the test backend. openPicker picks a style
 * on the form and waits for the picker dialog. searchAndPick then waits for the two loaded rows,
 * filters them to one and clicks it, after which the dialog must close and the form field must
 * hold the pick. The tests cover a list item and a form, a missing sign-in token, and a picker
 * that is dismissed before its answer or that lives through an activity recreation.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;
import com.zallelio.bageafooddeliverypartner.act.admin.product.MyListActivity;
import com.zallelio.bageafooddeliverypartner.fragment.admin.product.MyListCTACreateFragmentTest;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The list item and form pickers of the call-to-action form. */
@RunWith(RobolectricTestRunner.class)
public class SelectMyListDialogTest extends BackendTestCase {

    /**
     * The fragment tag that both helpers and the last test look up; it has to be the tag the form
     * shows the picker under, or the waits on findFragmentByTag cannot be met.
     */
    private static final String TAG = "select_my_app_list";

    /** Chooses the style, opens its picker from the form and answers the picker's dialog. */
    private static DialogFragment openPicker(MyListActivity activity, int style) throws InterruptedException {
        ((Spinner) activity.findViewById(R.id.style)).setSelection(style);
        View button = activity.findViewById(R.id.select_product_button);
        // The button is shown in reaction to the chosen style, so the click waits for it to become
        // visible.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // The dialog arrives through a fragment transaction, so it can still be absent right after
        // the click; the wait polls until the manager holds it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TAG) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    /** Narrows the loaded rows with the search and picks the one row left. */
    private static void searchAndPick(MyListActivity activity, DialogFragment dialog, int listId, String query) throws InterruptedException {
        ListView list = dialog.getView().findViewById(listId);
        // Both pickers load two rows from the test data, and counting them first also proves the
        // request was answered before the search runs.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((SearchView) dialog.getView().findViewById(R.id.search_view)).setQuery(query, false);
        assertEquals(1, list.getAdapter().getCount());
        // Builds the remaining row's view straight from the adapter and clicks it, so no list
        // layout is needed; the pick then has to dismiss the dialog.
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TAG) == null);
    }

    @Test
    public void picksAListItemAndAForm() throws Exception {
        startBackend(MyListCTACreateFragmentTest.DATA);
        MyListActivity activity = MyListCTACreateFragmentTest.open("comp-paid");
        TextView value = activity.findViewById(R.id.list_description);

        // "TEH" matches one of the two rows. The pick fills the field and leaves it disabled.
        searchAndPick(activity, openPicker(activity, 11), R.id.product_list, "TEH");
        assertEquals("item-teh", value.getText().toString());
        assertFalse(value.isEnabled());

        // Choosing another style on the same form reopens the picker over the forms, and its pick
        // replaces the field's text.
        searchAndPick(activity, openPicker(activity, 18), R.id.product_form, "order");
        assertEquals("form-order", value.getText().toString());
    }

    @Test
    public void pickerNeedsSignIn() throws Exception {
        startBackend(MyListCTACreateFragmentTest.DATA);
        MyListActivity activity = MyListCTACreateFragmentTest.open("comp-paid");
        // An empty token makes the picker refuse to load: it shows the not-signed-in toast and
        // leaves the list without an adapter.
        new PrefManager(activity).setUserToken("");
        DialogFragment dialog = openPicker(activity, 11);
        assertEquals(activity.getString(R.string.not_login_error), ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) dialog.getView().findViewById(R.id.product_list)).getAdapter());
    }

    @Test
    public void aClosedOrRecreatedPickerStaysQuiet() throws Exception {
        startBackend(MyListCTACreateFragmentTest.DATA);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = controller.get();
        // Hosted straight on the launcher, with a throwaway TextView as the field the pick would
        // go to.
        SelectMyListDialog closed = new SelectMyListDialog();
        closed.init(new PrefManager(activity), new TextView(activity));
        closed.showNow(activity.getSupportFragmentManager(), TAG);
        closed.dismiss(); // before the list comes
        SelectMyListDialog dialog = new SelectMyListDialog();
        dialog.init(new PrefManager(activity), new TextView(activity));
        // show commits asynchronously, unlike showNow above, so the looper is idled before the
        // view is read.
        dialog.show(activity.getSupportFragmentManager(), TAG);
        ShadowLooper.shadowMainLooper().idle();
        ListView list = dialog.getView().findViewById(R.id.product_list);
        waitFor(() -> list.getAdapter() != null); // answered after the closed picker

        // recreate destroys and rebuilds the activity; the picker is expected not to be restored
        // under its tag.
        controller.recreate();
        ShadowLooper.shadowMainLooper().idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(TAG));
    }
}
