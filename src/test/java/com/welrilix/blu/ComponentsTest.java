/*
 * Runs Robolectric tests that build fixtures with the post and alarm helpers, write them through
 * Accessor or the string converters, and read them back through the same classes, so data must
 * survive a write and a fetch unchanged. The adapter tests render rows with getView and check the
 * text and images of the row views.
 */
package com.welrilix.blu;

import android.content.Context;
import android.view.View;
import android.widget.*;

import com.welrilix.blu.adapter.*;
import com.welrilix.blu.helper.*;
import com.welrilix.blu.scheduler.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.*;

import static com.welrilix.blu.database.Accessor.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

/**
 * The database access, the adapters, spin syntax, the strings sent to the account apps, and alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * The Robolectric application, used as the context by every Accessor call and adapter.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    private static Post post(int id, String title) {
        Post p = new Post();
        p.setId(id);
        p.setTitle(title);
        return p;
    }

    private static Alarm alarm(int id, String name, int action) {
        // Every test alarm has the same date parts (2024, 5, 7, 8, 9), no recurrence, account or
        // graph objects; only its id, name and action vary.
        return new Alarm(id, name, 2024, 5, 7, 8, 9, null, null, false, null, 0, 0, null, action);
    }

    @Test
    public void accessorStoresUpdatesAndDeletes() {
        // add returns the new row id as a long; the cast assumes it fits in an int.
        int a = (int) Posts.add(c, post(0, "A")), b = (int) Posts.add(c, post(0, "B"));
        Posts.update(c, post(a, "A2"));
        assertEquals("A2", Posts.fetchById(c, a).getTitle());
        // Schedule(0, 1, a, 0) points at post a, so fetching by schedules returns the updated
        // post; the string check relies on Post.toString giving the title.
        assertEquals("[A2]", Posts.fetchBySchedules(c, asList(new Schedule(0, 1, a, 0))).toString());
        Posts.delete(c, post(a, null));
        assertEquals("[B]", Posts.fetchAll(c).toString());
        Posts.deleteByPosts(c, asList(post(b, null)));
        assertTrue(Posts.fetchAll(c).isEmpty());

        for (String name : "X Y W".split(" ")) {
            Alarms.add(c, alarm(0, name, 0));
        }
        // An empty list deletes nothing; the next line removes W, the last alarm added.
        Alarms.deleteByAlarms(c, new ArrayList<Alarm>());
        Alarms.deleteByAlarms(c, asList(Alarms.fetchLast(c)));
        // With W gone the last alarm is Y, which an update keyed on its id renames to Z.
        Alarm y = Alarms.fetchLast(c);
        Alarms.update(c, alarm(y.getId(), "Z", 0));
        assertEquals("Z", Alarms.fetchByAlarmId(c, y.getId()).getName());
        Alarms.delete(c, y);
        assertEquals("X", Alarms.fetchAll(c).get(0).getName());
        Alarms.reset(c);
        assertNull(Alarms.fetchLast(c));

        // Schedule i links alarm i to post 10 + i, so each delete below can reach one schedule by
        // a different key.
        for (int i = 1; i < 9; i++) {
            Schedules.add(c, new Schedule(0, i, 10 + i, 0));
        }
        Schedule s = Schedules.fetchByPostId(c, 11).get(0);
        Schedules.update(c, new Schedule(s.getId(), 9, 11, 0));
        Schedules.delete(c, Schedules.fetchByAlarmId(c, 9).get(0));
        Schedules.deleteByPostId(c, 12);
        Schedules.deleteByAlarmId(c, 3);
        Schedules.deleteByPosts(c, asList(post(14, null)));
        Schedules.deleteByAlarms(c, asList(alarm(5, "", 0)));
        Schedules.deleteBySchedules(c, Schedules.fetchByAlarmId(c, 6));
        // Trace: alarm 1's schedule moved to alarm 9 and was deleted there, and alarms 2 to 6 each
        // lost theirs through a different delete call, so only alarms 7 and 8 keep one.
        for (int i = 1; i < 10; i++) {
            assertEquals(i == 7 || i == 8 ? 1 : 0, Schedules.fetchByAlarmId(c, i).size());
        }
        Schedules.reset(c);
        assertTrue(Schedules.fetchByAlarmId(c, 7).isEmpty());
        // every fetch closed its cursor
        assertEquals(new ArrayList<Throwable>(), ShadowCloseGuard.getErrors());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adaptersShowGraphObjectsAndSubscribers() {
        GraphObjectAdapter groups = new GraphObjectAdapter(c,
                GraphObject.getListFromString("[{name:Cats,description:Fur,selected:true},{name:dogs},{id:7}]"));
        View row = groups.getView(0, null, null);
        // The row shows the name upper-cased ("Cats" as "CATS") next to the description, and
        // getSelection keeps only the object marked selected.
        assertEquals("CATS Fur", text(row, R.id.tv_item_graph_object_name) + " "
                + text(row, R.id.tv_item_graph_object_description));
        assertEquals("Cats", groups.getSelection().get(0).getName());
        assertEquals(1, groups.getSelection().size());
        // The third object has an id but no name, and its row shows an empty name.
        assertEquals("", text(groups.getView(2, null, null), R.id.tv_item_graph_object_name));
        // A post with an empty title shows "Default title".
        assertEquals("Default title", text(new PostAdapter(c, asList(post(1, ""))).getView(0, null, null), R.id.tv_item_post));
        SubscriptionAdapter users = new SubscriptionAdapter(c, asList(new User("ab1", false), new User("cd", true)));
        int id = R.id.tv_item_subscription_user_id;
        assertEquals("ab1 cd", text(users.getView(0, null, null), id) + " " + text(users.getView(1, null, null), id));
    }

    @Test
    public void recycledRowsShowOnlyTheirOwnScheduleBadgeAndAccount() {
        Account bob = Account.getDefault().get(0);
        bob.setUsername("Bob");
        Alarm busy = new Alarm(1, "A", 2024, 5, 7, 8, 9, null, null, false, null, 0, 0, Account.getAsString(bob), 0);
        busy.setSchedules(asList(new Schedule(1, 1, 2, 0)));
        AlarmsAdapter alarms = new AlarmsAdapter(c, asList(busy, alarm(2, "B", 0)));
        // Row 1 reuses the view of row 0, which had a schedule and an account; the badge and
        // account text must be cleared, not carried over.
        View row = alarms.getView(1, alarms.getView(0, null, null), null);
        assertNull(((ImageView) row.findViewById(R.id.iv_item_alarm_posts)).getDrawable());
        assertEquals("", text(row, R.id.tv_item_alarm_account));
        Post planned = post(2, "P");
        planned.setSchedules(busy.getSchedules());
        PostAdapter posts = new PostAdapter(c, asList(planned, post(3, "Q")));
        // The same reuse check for posts: Q has no schedules, so P's badge must not remain.
        row = posts.getView(1, posts.getView(0, null, null), null);
        assertNull(((ImageView) row.findViewById(R.id.iv_item_post_schedules)).getDrawable());
    }

    @Test
    public void spinPicksEachChoiceOfNestedGroups() {
        assertNull(Utils.spin(null));
        assertEquals("no group", Utils.spin("no group"));
        Set<String> seen = new TreeSet<>();
        // 300 runs make a missed outcome very unlikely. Trace: "{x{a|b}|c}!" first becomes
        // "{xa|c}!" or "{xb|c}!", then "xa!", "xb!" or "c!", with c coming up about half the time.
        for (int i = 0; i < 300; i++) {
            seen.add(Utils.spin("{x{a|b}|c}!"));
        }
        assertEquals("[c!, xa!, xb!]", seen.toString());
    }

    @Test
    public void postsAccountsAndGraphObjectsTravelAsStrings() {
        Post p = post(3, "T");
        p.setIsBeingPosted(true);
        p.setIsCurrentlyPosted(true);
        p.setSchedules(asList(new Schedule(1, 2, 3, 0)));
        String posts = Post.getListAsString(asList(p));
        // The round trip keeps both posting flags but drops the schedules, which come back null.
        Post back = Post.getListFromString(posts).get(0);
        // Serialising the parsed post again gives the same string, so no field is lost or
        // reordered.
        assertEquals(posts, "[" + Post.getAsString(back) + "]");
        assertTrue(back.isBeingPosted() && back.isCurrentlyPosted());
        assertNull(back.getSchedules());
        String one = Account.getAsString(Account.getDefault().get(2));
        String all = Account.getListAsString(Account.getDefault());
        assertEquals(one, Account.getAsString(Account.getFromString(one)));
        assertEquals(all, Account.getListAsString(Account.getListFromString(all)));
        String objects = "[{\"id\":\"7\",\"name\":\"Cats\",\"selected\":true}]";
        assertEquals(objects, GraphObject.getListAsString(GraphObject.getListFromString(objects)));
        assertNull(Post.getAsString(null));
        // A null account or graph object list survives the round trip as null.
        assertNull(Account.getFromString(Account.getAsString(null)));
        assertNull(GraphObject.getListFromString(GraphObject.getListAsString(null)));
    }

    @Test
    public void alarmActionWordsAndTimestamp() {
        String[] words = {"POST", "COMMENT", "BUMP", "DELETE"};
        for (int action = 0; action < 4; action++) {
            assertEquals(words[action], alarm(0, "A", action).getActionString());
        }
        // GregorianCalendar uses the default time zone and zero seconds and milliseconds, the same
        // moment that getTimestamp builds.
        assertEquals(new GregorianCalendar(2024, 5, 7, 8, 9).getTimeInMillis(), alarm(0, "A", 0).getTimestamp());
    }
}
