package com.zallelio.bageafooddeliverypartner.act.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;

import org.robolectric.Robolectric;

/** Opens the app page on a test's records and shows its components one by one. */
public abstract class AppPageTestCase extends BackendTestCase {

    protected AppViewActivity activity;

    /** Starts the stand-in on the records, then the app page, and waits for its component list. */
    protected void openPage(String data) throws Exception {
        startBackend(data);
        startPage(null);
    }

    /** Starts the app page (with the intent, when not null) and waits for its component list. */
    protected void startPage(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(AppViewActivity.class, intent).setup().get();
        waitFor(() -> tabs().getTabCount() > 0);
    }

    protected TabLayout tabs() {
        return activity.findViewById(R.id.component_tabs);
    }

    /** Selects the page's component at tab and waits until its view with the id is drawn. */
    protected <T extends View> T show(int tab, int id) throws InterruptedException {
        tabs().getTabAt(tab).select();
        waitFor(() -> activity.findViewById(id) != null);
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(id);
    }

    protected static View row(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
