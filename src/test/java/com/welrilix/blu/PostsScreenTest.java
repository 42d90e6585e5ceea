package com.welrilix.blu;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The posts screen (MainActivity hosting PostsFragment), driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsScreenTest {

    @Test
    public void startListsSavedPostsAndAsksForNotifications() throws Exception {
        Screens.savePost("Morning", 0);
        Screens.savePost("Evening", 1);
        MainActivity activity = Screens.startMain(2);
        ListView list = (ListView) activity.findViewById(R.id.scroll);
        assertEquals(Arrays.asList("Evening", "Morning"), Screens.titles(list.getAdapter()));
        assertEquals("0/2 Posts", activity.getSupportActionBar().getTitle());
        assertFalse(Screens.broadcasts(6).isEmpty());
    }
}
