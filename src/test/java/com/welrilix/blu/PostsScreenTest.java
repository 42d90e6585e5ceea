/*
 * Robolectric tests that start MainActivity over posts saved straight into the database. They
 * drive menu items, row taps and MaterialDialogs through the Screens helpers, then check the list
 * rows, the "selected/total Posts" title, the database and the broadcasts sent. The fragment
 * reloads its list off the main thread, so each check waits with waitForRows or idleUntil instead
 * of asserting at once. Reports from account apps are simulated by sending broadcasts with a
 * request_type extra, and outgoing requests are read back from the shadow application's record of
 * sent broadcasts.
 */
package com.welrilix.blu;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;
import com.welrilix.blu.database.Accessor;
import com.welrilix.blu.fragment.PostsFragment;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.helper.Post;
import com.welrilix.blu.scheduler.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.welrilix.blu.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The posts screen (MainActivity hosting PostsFragment), driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PostsScreenTest {

    /**
     * The same application object is passed to every Accessor call, so posts saved here are the
     * ones the screen loads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startListsSavedPostsAndAsksForNotifications() throws Exception {
        savePost("Morning", 0);
        savePost("Evening", 1);
        // Both posts are saved before the activity starts, so the first load already holds them,
        // and the expected order puts the later save, Evening, first.
        MainActivity activity = startMain(2);
        ListView list = activity.findViewById(R.id.scroll);
        assertEquals(Arrays.asList("Evening", "Morning"), titles(list.getAdapter()));
        assertEquals("0/2 Posts", label(activity));
        // Starting the screen broadcasts at least one request of type 6; only its presence is
        // checked.
        assertFalse(broadcasts(6).isEmpty());
    }

    @Test
    public void emptyListShowsEmptyTextAndSettingsItemOpensSettings() throws Exception {
        // With no posts, startMain(0) returns as soon as an adapter with zero rows is set.
        MainActivity activity = startMain(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_list).getVisibility());
        assertEquals("0/0 Posts", label(activity));
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortIgnoresCaseAndSearchFiltersUntilClosed() throws Exception {
        savePost("apple", 0);
        savePost("cherry", 0);
        savePost("Banana", 0);
        MainActivity activity = startMain(3);
        ListView list = activity.findViewById(R.id.scroll);
        // The sort ignores case: "Banana" lands between "apple" and "cherry", where a plain string
        // sort would put it first.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), titles(list.getAdapter()));
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search).getVisibility());
        ((EditText) activity.findViewById(R.id.et_search)).setText("ch");
        // The filter runs in the background, so the wait is for the row count to drop to one
        // before reading it.
        assertEquals("cherry", waitForRows(activity, 1).getAdapter().getItem(0).toString());
        // A second click on the search item hides the bar and brings all three rows back.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
        waitForRows(activity, 3);
        ((PostsFragment) activity.getSupportFragmentManager().findFragmentByTag(PostsFragment.TAG))
                .search("Ban-");
        // Calling the fragment's search directly with "Ban-" still leaves only Banana.
        assertEquals("Banana", waitForRows(activity, 1).getAdapter().getItem(0).toString());
        // Sorting while a filter is active must keep the filter, so the list stays at the single
        // Banana row.
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Banana", waitForRows(activity, 1).getAdapter().getItem(0).toString());
    }

    @Test
    public void whileSearchingRowsActOnThePostsTheyShow() throws Exception {
        // The saved post is kept so that its id can be used later for the report and the database
        // checks.
        Post apple = savePost("Apple pie", 0);
        savePost("Banana bread", 0);
        savePost("Cherry tart", 0);
        MainActivity activity = startMain(3);
        EditText search = activity.findViewById(R.id.et_search);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search.setText("Cherry");
        ListView list = waitForRows(activity, 1);
        // a report on a hidden post updates that post only
        status(activity, apple, 0);
        // The creator count rising to one shows that the report reached the hidden post's database
        // record.
        idleUntil(() -> creators(apple.getId()) == 1);
        // Meanwhile the only shown row, Cherry, gets no activity text.
        assertNull(((Post) list.getAdapter().getItem(0)).getActivity());

        search.setText("Apple");
        // The long press selects Apple while only that row is shown.
        tap(waitForRows(activity, 1), 0, true);
        search.setText("Banana");
        waitForRows(activity, 1);
        // Select all while filtered to Banana must mark just that row.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idleUntil(() -> ((Post) list.getAdapter().getItem(0)).isSelected());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        waitForRows(activity, 3);
        Set<String> selected = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            if (((Post) list.getAdapter().getItem(i)).isSelected()) {
                selected.add(list.getAdapter().getItem(i).toString());
            }
        }
        // Once the search closes, the earlier Apple selection has survived and Banana has joined
        // it, while Cherry stays unselected.
        assertEquals(new HashSet<>(Arrays.asList("Apple pie", "Banana bread")), selected);
        // With two of three posts selected, the same item here must end at "0/3 Posts".
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idleUntil(() -> "0/3 Posts".equals(label(activity)));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        // The sort result is awaited because the reorder is applied asynchronously.
        idleUntil(() -> Arrays.asList("Apple pie", "Banana bread", "Cherry tart").equals(titles(list.getAdapter())));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        search.setText("Apple");
        // A plain click opens the options list, and item 0 followed by the positive button deletes
        // the post.
        tap(waitForRows(activity, 1), 0, false);
        choose(0);
        press(DialogAction.POSITIVE);
        // After the deletion the list shows both remaining posts, not the empty filtered result.
        waitForRows(activity, 2);
        assertNull(Accessor.Posts.fetchById(app, apple.getId()));
        assertEquals(2, Accessor.Posts.fetchAll(app).size());
    }

    @Test
    public void selectRowsThenFabDeletesThemWithSchedules() throws Exception {
        Post a = savePost("A", 0);
        savePost("B", 0);
        // The schedule is tied to post A through its third argument, so deleting A must also
        // remove it.
        Accessor.Schedules.add(app, new Schedule(0, 1, a.getId(), 0));
        MainActivity activity = startMain(2);
        ListView list = activity.findViewById(R.id.scroll);
        View fab = activity.findViewById(R.id.fab);
        // Row 1 is A, because the later save B is listed first; the long press selects it.
        tap(list, 1, true);
        assertEquals("1/2 Posts", label(activity));
        // While any row is selected, the fab shows the delete icon; with none selected it returns
        // to the message icon.
        assertEquals(R.mipmap.ic_action_delete, fabIcon(fab));
        // From one of two selected, select all goes to 2/2, and pressing it again clears the
        // selection.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idleUntil(() -> "2/2 Posts".equals(label(activity)));
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
        idleUntil(() -> "0/2 Posts".equals(label(activity)));
        assertEquals(R.mipmap.ic_communication_message, fabIcon(fab));
        tap(list, 1, true);
        // The fab asks for confirmation before deleting the selected posts.
        fab.performClick();
        press(DialogAction.POSITIVE);
        assertEquals("B", waitForRows(activity, 1).getAdapter().getItem(0).toString());
        assertEquals(1, Accessor.Posts.fetchAll(app).size());
        assertTrue(Accessor.Schedules.fetchByPostId(app, a.getId()).isEmpty());
        // The last type 11 broadcast must carry exactly the deleted post.
        assertEquals(a.getId(), toldToDelete().getId());
    }

    @Test
    public void optionsEditTitlePreviewAndDelete() throws Exception {
        Post text = savePost("Text", 0);
        savePost("Photo", 1);
        Accessor.Schedules.add(app, new Schedule(0, 1, text.getId(), 0));
        MainActivity activity = startMain(2);
        ListView list = activity.findViewById(R.id.scroll);
        // Row 1 is "Text", and option 4 opens a single-input dialog for the title.
        tap(list, 1, false);
        choose(4);
        dialog().getInputEditText().setText("New");
        press(DialogAction.POSITIVE);
        // The adapter row changes at once, while the database write comes later, hence the wait.
        assertEquals("New", list.getAdapter().getItem(1).toString());
        idleUntil(() -> "New".equals(Accessor.Posts.fetchById(app, text.getId()).getTitle()));

        tap(list, 1, false);
        choose(1);
        EditText message = dialog().getCustomView().findViewById(R.id.et_post);
        Set<String> shown = new HashSet<>();
        // Each positive press is expected to re-render the preview, so the loop stops once both
        // forms of the body have appeared, or after 100 presses.
        for (int i = 0; i < 100 && shown.size() < 2; i++) {
            shown.add(message.getText().toString());
            press(DialogAction.POSITIVE);
        }
        // The saved body offers two alternatives, so the previews must be exactly those two
        // strings.
        assertEquals(new HashSet<>(Arrays.asList("Hello world", "Hi world")), shown);
        tap(list, 0, false);
        choose(1);
        // Row 0 is the type 1 post, whose preview hides the message layout.
        assertEquals(View.GONE, dialog().getCustomView().findViewById(R.id.ll_message).getVisibility());

        tap(list, 1, false);
        choose(0);
        // the list hears of the removal from its adapter, before the reload replaces it
        List<Integer> heard = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                heard.add(list.getAdapter().getCount());
            }
        });
        press(DialogAction.POSITIVE);
        assertEquals("Photo", waitForRows(activity, 1).getAdapter().getItem(0).toString());
        // The observer hears exactly one change, with one row left; the reload then installs a new
        // adapter that this observer is not registered on.
        assertEquals(Collections.singletonList(1), heard);
        assertNull(Accessor.Posts.fetchById(app, text.getId()));
        assertTrue(Accessor.Schedules.fetchByPostId(app, text.getId()).isEmpty());
        assertEquals(text.getId(), toldToDelete().getId());
    }

    @Test
    public void logsOpenInstalledAccountAppOrOfferInstall() throws Exception {
        // Slot 0 of the default accounts is marked installed and written into the creator field of
        // "Mine".
        Account installed = Account.getDefault().get(0);
        installed.setInstalled(true);
        Post mine = savePost("Mine", 0);
        mine.setCreator(Account.getListAsString(Collections.singletonList(installed)));
        Accessor.Posts.update(app, mine);
        savePost("Theirs", 0, 1);
        savePost("None", 0);
        // Only the first account app's package is installed, so the slot 1 creator of "Theirs" has
        // no app.
        install("com.welrilix.blu_user1");
        MainActivity activity = startMain(3);
        ListView list = activity.findViewById(R.id.scroll);

        // Rows run newest first (None, Theirs, Mine), so row 2 is "Mine"; option 3 lists its
        // creators.
        tap(list, 2, false);
        choose(3);
        tap(accountsShown(), 0, false);
        Intent logs = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.welrilix.blu_user1", "com.welrilix.blu_user.LogsActivity"),
                logs.getComponent());
        // The logs intent carries the post as Gson JSON under "post".
        assertEquals("Mine", new Gson().fromJson(logs.getStringExtra("post"), Post.class).getTitle());

        tap(list, 1, false);
        choose(3);
        tap(accountsShown(), 0, false);
        // An account whose app is missing gets an install prompt, and confirming it opens a store
        // view intent for that package.
        assertEquals("INSTALL", dialog().getTitleView().getText().toString());
        press(DialogAction.POSITIVE);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.welrilix.blu_user2", market.getDataString());

        // an account app reports its account (type 10): the full accounts dialog shows it
        Account ann = Account.getDefault().get(0);
        ann.setUsername("Ann");
        // The type 10 report updates the first default account, so the full list shows its new
        // username.
        receive(activity, new Intent().putExtra("request_type", 10).putExtra("account", Account.getAsString(ann)));
        // "None" has no creators, so option 3 shows a "No records" toast and falls back to all
        // three default accounts.
        tap(list, 0, false);
        choose(3);
        assertEquals("No records", ShadowToast.getTextOfLatestToast());
        assertEquals(3, accountsShown().getAdapter().getCount());
        assertEquals("Ann", ((Account) accountsShown().getAdapter().getItem(0)).getUsername());
    }

    @Test
    public void pullToRefreshReloadsList() throws Exception {
        MainActivity activity = startMain(0);
        savePost("Late", 0);
        // a touch pull shows the spinner but calls the listener only at the end of a view
        // animation, which never ends here; so the listener is called as the pull would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout)))
                .onRefresh();
        // "Late" was saved after the first load, so it appears only because the refresh reloads
        // the list.
        assertEquals("Late", waitForRows(activity, 1).getAdapter().getItem(0).toString());
    }

    @Test
    public void statusBroadcastMarksPostAndAddsItsCreators() throws Exception {
        Post post = savePost("Bump", 0);
        // The controller is kept so that the activity can be recreated at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitForRows(activity, 1);
        ListView list = activity.findViewById(R.id.scroll);
        // The flags are set on the copy that travels in the broadcast, and the row must take them
        // over.
        post.setIsBeingPosted(true);
        post.setIsCurrentlyPosted(true);
        status(activity, post, 0);
        idleUntil(() -> "bumping...".equals(((Post) list.getAdapter().getItem(0)).getActivity()));
        assertTrue(((Post) list.getAdapter().getItem(0)).isBeingPosted());
        // Each report from a new slot adds that account to the post's creators: one after slot 0,
        // two after slot 1.
        idleUntil(() -> creators(post.getId()) == 1);
        status(activity, post, 1);
        idleUntil(() -> creators(post.getId()) == 2);
        assertEquals(2, Account.getListFromString(((Post) list.getAdapter().getItem(0)).getCreator()).size());
        // a rotation keeps the fragment, and the old activity's receiver goes with that activity
        Intent report = new Intent("com.welrilix.blu.action.COMMUNICATION");
        // The receiver count before the rotation must equal the count after it, so the new
        // activity's registration replaces the old one instead of adding to it.
        int receivers = shadowOf(app).getReceiversForIntent(report).size();
        controller.recreate();
        assertEquals(receivers, shadowOf(app).getReceiversForIntent(report).size());
    }

    private static String label(MainActivity activity) {
        // The action bar title reads as "selected/total Posts"; String.valueOf turns a missing
        // title into the text "null".
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static int fabIcon(View fab) {
        // Robolectric's shadow drawable records the resource id that the fab's image was created
        // from.
        return shadowOf(((ImageView) fab).getDrawable()).getCreatedFromResId();
    }

    private static Post toldToDelete() {
        // The most recent type 11 broadcast is used, and an IndexOutOfBoundsException follows if
        // none was sent.
        List<Intent> sent = broadcasts(11);
        List<Post> posts = Post.getListFromString(sent.get(sent.size() - 1).getStringExtra("posts"));
        assertEquals(1, posts.size());
        return posts.get(0);
    }

    private static ListView accountsShown() {
        // The lookup runs inside the latest dialog's custom view, so it finds that dialog's list
        // and not the posts list with the same id.
        return dialog().getCustomView().findViewById(R.id.scroll);
    }

    /** An account app (slot, logged in) reports that it is bumping the post (type 7). */
    private static void status(Activity activity, Post post, int slot) throws Exception {
        // The account for the slot is marked logged in before being sent along with the report.
        Account account = Account.getDefault().get(slot);
        account.setLoggedIn(true);
        // The post travels as a one-element list, the same form that toldToDelete parses.
        receive(activity, new Intent().putExtra("request_type", 7).putExtra("post_action", 2)
                .putExtra("posts", Post.getListAsString(Collections.singletonList(post)))
                .putExtra("account", Account.getAsString(account)));
    }

    private int creators(int id) {
        // Re-reads the post from the database and counts the accounts in its creator field; a null
        // parse counts as zero.
        List<Account> accounts = Account.getListFromString(Accessor.Posts.fetchById(app, id).getCreator());
        return accounts == null ? 0 : accounts.size();
    }
}
