package com.zallelio.bageafooddeliverypartner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.zallelio.bageafooddeliverypartner.act.HostActivity;
import com.zallelio.bageafooddeliverypartner.act.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

/** What the screen tests share: opening a launcher entry, picked images, server files. */
public final class Screens {

    /** A 1x1 PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4ERAAAANMAWmFQTGjAAAAAElFTkSuQmCC");

    private Screens() {
    }

    /** Starts the launcher, taps the entry with that title and starts the host it opens. */
    public static ActivityController<HostActivity> openEntry(int titleId) {
        return Robolectric.buildActivity(HostActivity.class, entry(titleId)).setup();
    }

    /** Starts the launcher, taps the entry with that title and returns the intent it starts. */
    public static Intent entry(int titleId) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.launcher_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (launcher.getString(titleId).equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** A content Uri, as the picker hands back, whose bytes are given. */
    public static Uri image(Context context, String name, byte[] bytes) {
        Uri uri = Uri.parse("content://com.zallelio.test/images/" + name);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    /** The bytes the server answers at the address. */
    public static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
