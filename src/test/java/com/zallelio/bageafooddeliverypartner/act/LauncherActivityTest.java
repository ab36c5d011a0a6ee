/*
 * Runs the launcher screen against a backend started from a JSON file on disk, prints the title
 * and each entry of its list adapter, and checks that the title equals the app name resource.
 */
package com.zallelio.bageafooddeliverypartner.act;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallelio.bageafooddeliverypartner.BackendTestCase;
import com.zallelio.bageafooddeliverypartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the app as its launcher does, with the backend stand-in on stubs/data/example.json, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest extends BackendTestCase {

    @Test
    public void launcherStarts() throws Exception {
        // The path is relative to the process working directory, so the test has to run from the
        // folder that holds stubs/. The bytes are decoded as UTF-8 before they are handed to
        // startBackend.
        startBackend(new String(Files.readAllBytes(Paths.get("stubs/data/example.json")), StandardCharsets.UTF_8));
        // setup() runs create, start, post-create, resume and makes the activity visible, so the
        // list is already inflated when it is read.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        ListAdapter screens = ((ListView) activity.findViewById(R.id.launcher_list)).getAdapter();
        System.out.println(activity.getTitle());
        for (int i = 0; i < screens.getCount(); i++) {
            System.out.println("  " + screens.getItem(i));
        }
        // getTitle returns a CharSequence, so it is turned into a String before comparing.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }
}
