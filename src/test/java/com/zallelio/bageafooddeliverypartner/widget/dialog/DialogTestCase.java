/*
 * Shared helpers for dialog tests: a launcher activity built through its full lifecycle, showing a
 * dialog on it, and reading text or list rows from the dialog's views.
 */
package com.zallelio.bageafooddeliverypartner.widget.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Opens dialogs as the app does: shown from a project activity (the launcher). */
public abstract class DialogTestCase extends BackendTestCase {

    protected LauncherActivity launcher() {
        return Robolectric.buildActivity(LauncherActivity.class).setup().get();
    }

    /**
     * Shows the dialog under the tag "test" and idles the main looper so the fragment is attached
     * and has a view before it is returned.
     */
    protected static <T extends DialogFragment> T show(FragmentActivity activity, T dialog) {
        dialog.show(activity.getSupportFragmentManager(), "test");
        ShadowLooper.shadowMainLooper().idle();
        return dialog;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row view of a RecyclerView shown in a dialog, laid out first. */
    protected static View row(RecyclerView list, int position) {
        // Gives the list a width of exactly 1000 pixels and a height of at most 2000 so its rows
        // get bound; a row placed beyond that height has no view holder, and the lookup below
        // would then fail on null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
