/*
 * Drives the app page activity against records served by the backend test harness, with one tab
 * for each entry of the "components" table. The category number picks what the page draws, and
 * attr fields pick text and styles. Tests build pages through AppPageTestCase's openPage,
 * startPage, show and row. They read the intents the page fires from Robolectric's shadow
 * activity, and for the web view they read what its client loaded. Several tests change backend
 * tables between steps to check that the page fetches again on refresh, on reopening or on
 * selecting a tab.
 */
package com.zallelio.bageafooddeliverypartner.act.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallelio.bageafooddeliverypartner.Screens;
import com.zallelio.bageafooddeliverypartner.R;
import com.zallelio.bageafooddeliverypartner.act.form.FormViewActivity;
import com.zallelio.bageafooddeliverypartner.act.item.ItemViewActivity;
import com.zallelio.bageafooddeliverypartner.helper.PrefManager;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantRequests;
import com.zallelio.bageafooddeliverypartner.helper.utility.ConstantsExtras;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppViewActivityTest extends AppPageTestCase {

    /**
     * A text component and a call-to-action component with one button of type 1. The apps row is
     * not premium. The first and last tests share it.
     */
    private static final String PAGE = """
            {"apps": [{"view_uid": "app-partner", "premium_flag": false}],
             "components": [
              {"view_uid": "c-text", "category": 0, "name": "About", "attr1": "Open daily"},
              {"view_uid": "c-cta", "category": 4, "name": "Contact", "icon": "i.png", "attr1": "Reach us", "attr3": "0",
               "ctas": [{"title": "Call us", "type": 1, "value": "0812"}]}]}""";

    @Test
    public void appPageShowsItsComponentsFromTheBackend() throws Exception {
        startBackend(PAGE);
        startPage(Screens.entry(R.string.launcher_app_view));

        // Tab 0 is the text component, whose attr1 is drawn in component_content.
        TextView content = show(0, R.id.component_content);
        assertEquals("Open daily", content.getText().toString());
        // Two components give two tabs, and each tab is titled with its component's name.
        assertEquals(2, tabs().getTabCount());
        assertEquals("Contact", tabs().getTabAt(1).getText().toString());

        // The table is changed in place, so only a fresh fetch can show the new attr1.
        backend.table("components").getJSONObject(0).put("attr1", "Closed today"); // a swipe loads it again
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.findViewById(R.id.swipe_refresh), "mListener")).onRefresh();
        // The content view is rebuilt during the reload and can be missing for a while, so it is
        // checked for null before its text is read.
        waitFor(() -> activity.findViewById(R.id.component_content) != null
                && "Closed today".equals(((TextView) activity.findViewById(R.id.component_content)).getText().toString()));

        show(1, R.id.cta_title);
        // A call-to-action component also shows its attr1 in component_content, here "Reach us".
        assertEquals("Reach us", ((TextView) activity.findViewById(R.id.component_content)).getText().toString());
        // The only button has type 1 with value "0812", which becomes an ACTION_DIAL intent with
        // the tel: URI.
        row(activity.findViewById(R.id.list), 0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0812", dial.getDataString());
    }

    @Test
    public void ctaButtonsActByTheirType() throws Exception {
        // attr3 "0" draws the buttons as a plain list, so row i is button i in the order of
        // "ctas".
        openPage("""
                {"components": [{"view_uid": "c-text", "category": 0, "name": "About", "attr1": ""},
                  {"view_uid": "c-cta", "category": 4, "name": "Links", "attr1": "", "attr3": "0", "ctas": [
                   {"type": 0, "value": "https://example.org"}, {"type": 2, "value": "+62 812"},
                   {"type": 3, "value": "a@example.com"}, {"type": 4, "value": "0812"}, {"type": 6, "value": "Jl. Raya 1"},
                   {"type": 7, "value": "Hello"}, {"type": 11, "value": "item-1"}, {"type": 18, "value": "form-1"},
                   {"type": 13}, {"type": 5, "value": "c-text"}]}]}""");
        show(1, R.id.cta_title);
        RecyclerView list = activity.findViewById(R.id.list);
        // Row i is paired with button i. Type 2 turns "+62 812" into a wa.me link with the plus
        // and the space removed, giving 62812. Type 6 puts the address in a geo query with the
        // space encoded as %20. Type 7 shares through a chooser that has no data URI.
        String[][] expected = {{Intent.ACTION_VIEW, "https://example.org"}, {Intent.ACTION_VIEW, "https://wa.me/62812"},
                {Intent.ACTION_SENDTO, "mailto:a@example.com"}, {Intent.ACTION_SENDTO, "smsto:0812"},
                {Intent.ACTION_VIEW, "geo:0,0?q=Jl.%20Raya%201"}, {Intent.ACTION_CHOOSER, null}};
        for (int i = 0; i < expected.length; i++) {
            row(list, i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[i][0], intent.getAction());
            assertEquals(expected[i][1], intent.getDataString());
        }
        // Type 11 opens the item screen with the value as the selected list view id.
        row(list, 6).performClick();
        Intent item = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("item-1", item.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
        // Type 18 opens the form screen with the value as the form id.
        row(list, 7).performClick();
        assertEquals("form-1", shadowOf(activity).getNextStartedActivity().getStringExtra(ConstantsExtras.EXTRA_SELECTED_FORM_ID));
        row(list, 8).performClick(); // the cart is not a screen of this app
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Type 5 selects the component whose view_uid is the value, and c-text is tab 0.
        row(list, 9).performClick();
        assertEquals(0, tabs().getSelectedTabPosition());
    }

    @Test
    public void componentStylesPickTheirAdapters() throws Exception {
        StringBuilder components = new StringBuilder();
        JSONArray items = new JSONArray();
        // Each style s adds a call-to-action component and then a list component, so the
        // call-to-action sits on tab 2s and the list on tab 2s+1. For example, style 3 gives tabs
        // 6 and 7.
        for (int style = 0; style < 5; style++) {
            // The call-to-action style is taken from attr3, while the list component below takes
            // it from attr1.
            components.append(String.format("{\"view_uid\": \"cta%d\", \"category\": 4, \"attr1\": \"\", \"attr3\": \"%d\", \"attr4\": \"2\","
                    + " \"ctas\": [{\"title\": \"Go\", \"type\": 13}]},", style, style));
            components.append(String.format("{\"view_uid\": \"list%d\", \"category\": 1, \"attr1\": \"%d\", \"attr3\": \"2\"},", style, style));
            // Each list component gets one item, so the first cell of list s reads "Dish s".
            items.put(new JSONObject().put("view_uid", "i" + style).put("component_view_uid", "list" + style)
                    .put("title", "Dish " + style).put("price", 1000).put("currency", "IDR"));
        }
        openPage("{\"components\": [" + components + "], \"items\": " + items + "}");
        // Both arrays are indexed by style and hold the simple class name expected for each tab.
        String[] cta = {"AppCTAListAdapter", "AppCTAGridAdapter", "AppCTAGridInfoAdapter", "AppCTAGridSpaceAdapter", "AppCTAListDetailAdapter"};
        String[] list = {"AppListListAdapter", "AppListGridAdapter", "AppListGridInfoAdapter", "AppListGridSpaceAdapter", "AppListListDetailAdapter"};
        for (int style = 0; style < 5; style++) {
            show(2 * style, R.id.cta_title);
            assertEquals(cta[style], adapterOf(R.id.cta_title, "Go"));
            show(2 * style + 1, R.id.list_title);
            assertEquals(list[style], adapterOf(R.id.list_title, "Dish " + style));
        }
    }

    /** The class of the adapter under frame_list, after checking the first cell's text. */
    private String adapterOf(int textId, String text) {
        // The first child of frame_list is either a RecyclerView or an AdapterView, depending on
        // the adapter the style picked.
        View view = ((FrameLayout) activity.findViewById(R.id.frame_list)).getChildAt(0);
        // A RecyclerView cell is taken from its view holder after the looper idles. An AdapterView
        // cell is simply its first child.
        View cell = view instanceof RecyclerView ? row((RecyclerView) view, 0) : ((ViewGroup) view).getChildAt(0);
        assertEquals(text, ((TextView) cell.findViewById(textId)).getText().toString());
        // The two view kinds expose their adapters through different types, so the adapter is read
        // per kind.
        Object adapter = view instanceof RecyclerView ? ((RecyclerView) view).getAdapter() : ((AdapterView<?>) view).getAdapter();
        return adapter.getClass().getSimpleName();
    }

    @Test
    public void listLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < 12; i++) {
            items.put(new JSONObject().put("view_uid", "i" + i).put("component_view_uid", "c-list").put("title", "Dish " + i));
        }
        // Twelve items with a page size of 10 load as a first page of 10, which leaves 2 more.
        openPage("{\"page_size\": 10, \"components\": [{\"view_uid\": \"c-list\", \"category\": 1, \"attr1\": \"0\"}], \"items\": " + items + "}");
        RecyclerView list = show(0, R.id.list);
        assertEquals(10, list.getAdapter().getItemCount());
        View reload = activity.findViewById(R.id.reload_button);
        // The reload button stays visible while items remain unfetched.
        assertEquals(View.VISIBLE, reload.getVisibility());

        NestedScrollView frame = activity.findViewById(R.id.component_frame);
        // Scroll range is the child's height minus the frame's height. Scrolling to that offset
        // reaches the bottom and asks for the next page.
        frame.scrollTo(0, frame.getChildAt(0).getMeasuredHeight() - frame.getMeasuredHeight());
        // 10 loaded plus the remaining 2 makes 12.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() == 12);
        assertEquals("Dish 11", ((TextView) row(activity.findViewById(R.id.list), 11).findViewById(R.id.list_title)).getText().toString());
        // Once every item is loaded, the reload button is hidden.
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void linkComponentRoutesItsUrls() throws Exception {
        openPage("""
                {"components": [{"view_uid": "c-text", "category": 0, "name": "About", "attr1": ""},
                  {"view_uid": "c-link", "category": 3, "attr1": "https://example.org/menu"}]}""");
        // A category 3 component loads its attr1 into a WebView.
        WebView webView = show(1, R.id.web_view);
        assertEquals("https://example.org/menu", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.shouldOverrideUrlLoading(webView, "app://link/item-9");
        ShadowActivity.IntentForResult item = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ConstantRequests.REQUEST_ITEM_VIEW, item.requestCode);
        assertEquals("item-9", item.intent.getStringExtra(ConstantsExtras.EXTRA_SELECTED_LIST_VIEW_ID));
        assertTrue(item.intent.getBooleanExtra(ConstantsExtras.EXTRA_SELECTED_LINK_VIEW_OPEN, false));
        // A form URL on the app maker host opens the form screen, taking its last path segment as
        // the form id.
        client.shouldOverrideUrlLoading(webView, "https://appmaker.example/form/f-1");
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("f-1", form.getStringExtra(ConstantsExtras.EXTRA_SELECTED_FORM_ID));
        client.shouldOverrideUrlLoading(webView, "app://action/basic/list");
        assertEquals(ItemViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // tel: links are handed to the dialer.
        client.shouldOverrideUrlLoading(webView, "tel:0812");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        // Other web URLs stay in the WebView. The client loads them itself, so the last loaded URL
        // changes and no activity starts.
        client.shouldOverrideUrlLoading(webView, "https://example.org/next");
        assertEquals("https://example.org/next", shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, "app://component/c-text");
        assertEquals(0, tabs().getSelectedTabPosition());
    }

    @Test
    public void htmlComponentIsDrawnForPremiumAppsOnly() throws Exception {
        openPage("""
                {"apps": [{"view_uid": "app-partner", "premium_flag": false}],
                 "components": [{"view_uid": "c-html", "category": 5, "name": "Promo", "attr1": "<b>Hi</b>", "background": "bg.png"}]}""");
        // For an app that is not premium, the HTML is shown as raw text and no WebView exists.
        assertEquals("<b>Hi</b>", ((TextView) show(0, R.id.component_content)).getText().toString());
        assertNull(activity.findViewById(R.id.web_view));

        // The premium flag is changed in the backend and the page is built again, so the new app
        // record is fetched.
        backend.table("apps").getJSONObject(0).put("premium_flag", true);
        startPage(null);
        WebView webView = show(0, R.id.web_view);
        // Premium apps render attr1 through loadDataWithBaseURL.
        assertEquals("<b>Hi</b>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void mapPpobAndCustomComponentsDrawWhatTheyHold() throws Exception {
        openPage("""
                {"page_size": 1, "components": [
                  {"view_uid": "c-map", "category": 2, "name": "Outlets", "maps": [
                   {"name": "Outlet A", "address": "Jl. A 1", "lat": -6.2, "lng": 106.8, "main_address": 1},
                   {"name": "Outlet B", "address": "Jl. B 2", "lat": -6.3, "lng": 106.9}]},
                  {"view_uid": "c-ppob", "category": 6, "name": "Top up"},
                  {"view_uid": "c-custom", "category": 7, "name": "Mix",
                   "segments": [{"view_uid": "s1", "category": 0, "name": "Segment", "attr1": "Inside"},
                    {"view_uid": "s2", "category": 1, "attr1": "0"}]},
                  {"view_uid": "c-empty", "category": 1, "name": "Nothing yet", "attr1": "0"}],
                 "items": [{"view_uid": "p1", "component_view_uid": "c-ppob", "title": "Pulsa 10k", "price": 11000, "currency": "IDR"},
                  {"view_uid": "p2", "component_view_uid": "c-ppob", "title": "Pulsa 20k", "price": 21000, "currency": "IDR"},
                  {"view_uid": "s2a", "component_view_uid": "s2", "title": "Es Teh"},
                  {"view_uid": "s2b", "component_view_uid": "s2", "title": "Es Jeruk"}]}""");
        // The map tab holds a map view above a list of places, and pull-to-refresh is turned off
        // there.
        RecyclerView places = show(0, R.id.list_maps);
        assertTrue(activity.findViewById(R.id.map_view) != null);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isEnabled());
        assertEquals(2, places.getAdapter().getItemCount());
        assertEquals("Outlet B", ((TextView) row(places, 1).findViewById(R.id.name_maps)).getText().toString());

        // With a page size of 1, the first page of the ppob list holds only its first item.
        TextView ppob = show(1, R.id.list_title);
        assertEquals("Pulsa 10k", ppob.getText().toString());
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount() == 2); // one item a page

        // A custom component draws one row per segment, and a text segment shows its attr1 in
        // component_content.
        RecyclerView custom = show(2, R.id.list_custom);
        assertEquals("Inside", ((TextView) row(custom, 0).findViewById(R.id.component_content)).getText().toString());
        View segment = row(custom, 1); // a list segment pages its items as a list component does
        RecyclerView segmentList = segment.findViewById(R.id.list);
        assertEquals("Es Teh", ((TextView) row(segmentList, 0).findViewById(R.id.list_title)).getText().toString());
        // The segment's reload button fetches its second page. With a page size of 1, that brings
        // the count to 2.
        segment.findViewById(R.id.reload_button).performClick();
        waitFor(() -> segmentList.getAdapter().getItemCount() == 2);

        assertEquals(View.GONE, show(3, R.id.reload_button).getVisibility()); // no items, nothing to load
    }

    @Test
    public void pageAndComponentErrorsAreShown() throws Exception {
        openPage(PAGE);
        // The page already holds its tabs. Removing the component means the fetch made when its
        // tab is selected finds nothing.
        backend.table("components").remove(1);
        tabs().getTabAt(1).select();
        waitFor(() -> "Component not found".equals(ShadowToast.getTextOfLatestToast()));

        // An empty user token makes the page refuse to load, showing a toast and no tabs.
        new PrefManager(RuntimeEnvironment.getApplication()).setUserToken("");
        // The activity is built directly because startPage would wait for tabs that never come.
        activity = Robolectric.buildActivity(AppViewActivity.class).setup().get();
        waitFor(() -> "Not signed in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tabs().getTabCount());
    }
}
