/*
 * Robolectric test of the detail sheet that opens when a place on a page's map list is tapped. A
 * page with one map component holding two places is opened, a row is clicked, and the sheet is
 * fetched from the fragment manager by its tag. The first test reads the sheet's fields and
 * follows its button to the item screen. The second follows the address into navigation and checks
 * that a place without an item hides the button.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.app.AppPageTestCase;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailLIstMapsDialogTest extends AppPageTestCase {

    /**
     * Outlet A has a description and a list_view_uid while Outlet B has neither, so the two rows
     * cover the button shown and hidden.
     */
    private static final String MAP = """
            {"components": [{"view_uid": "c-map", "category": 2, "name": "Outlets", "maps": [
              {"name": "Outlet A", "address": "Jl. A 1", "description": "Near the market", "icon_maps": "a.png",
               "lat": -6.2, "lng": 106.8, "main_address": 1, "list_view_uid": "nasi"},
              {"name": "Outlet B", "address": "Jl. B 2", "lat": -6.3, "lng": 106.9}]}]}""";

    /** Taps the map's place and returns the view of the detail sheet it opens. */
    private View openPlace(int position) throws Exception {
        RecyclerView places = show(0, R.id.list_maps);
        row(places, position).performClick();
        // The click only queues the dialog's fragment transaction; idling the main looper runs it,
        // so the sheet has a view when it is fetched below.
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("AppListMapsAdapter").getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void placeDetailOpensItsItem() throws Exception {
        openPage(MAP);
        View sheet = openPlace(0);
        assertEquals("Outlet A", text(sheet, R.id.name_maps));
        assertEquals("Jl. A 1", text(sheet, R.id.address_maps));
        assertEquals("Near the market", text(sheet, R.id.description));

        sheet.findViewById(R.id.see_button).performClick();
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), item.getComponent().getClassName());
        // The button passes Outlet A's list_view_uid, "nasi", as the selected list extra.
        assertEquals("nasi", item.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
    }

    @Test
    public void addressNavigatesAndAPlaceWithoutItemHasNoButton() throws Exception {
        openPage(MAP);
        openPlace(0).findViewById(R.id.address_maps).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The navigation URI is built from the place's lat and lng: -6.2 and 106.8 give
        // "q=-6.2,106.8".
        assertEquals("google.navigation:q=-6.2,106.8", navigation.getDataString());
        ((DetailLIstMapsDialog) activity.getSupportFragmentManager().findFragmentByTag("AppListMapsAdapter")).dismiss();

        // The first sheet was dismissed so that this lookup under the same tag finds Outlet B's
        // sheet; Outlet B has no list_view_uid, so its button is GONE.
        assertEquals(View.GONE, openPlace(1).findViewById(R.id.see_button).getVisibility());
    }
}
