/*
 * A single Robolectric test in which the activity is brought fully up before its adapter and
 * window are read, so the printout and the picture both reflect the screen as shown.
 */
package com.welrilix.blu;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric is the app's host here. It starts MainActivity, lets the
 * posts list load, prints the toolbar label and the titles listed, and saves a picture of the window
 * to target/start.png. Its name matches no test pattern, so the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // setupActivity runs create, start and resume and then makes the window visible, so layout
        // has happened before Screens reads the adapter.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListAdapter posts = Screens.postsAdapter(activity);
        System.out.println(activity.getSupportActionBar().getTitle());
        // An empty adapter prints no items, and each item prints through String.valueOf, so
        // through its own toString.
        for (int i = 0; i < posts.getCount(); i++) {
            System.out.println(posts.getItem(i));
        }
        Screens.picture(activity, "target/start.png");
    }
}
