/*
 * Drives the app from MainActivity under Robolectric, using the Screens helper for row taps, menu
 * choices, grid cells and dialog buttons, then checks what reaches the database, the started
 * activities, the broadcasts and the started services. Posts, alarms and schedules are seeded
 * through Accessor before a screen starts. MainActivity loads rows and schedules in the
 * background, so the tests wait with waitForRows and idleUntil instead of reading the list at
 * once. Activities that the app starts are rebuilt from their intents, so each check also covers
 * the extras that travel between screens.
 */
package com.welrilix.blu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.Gson;
import com.welrilix.blu.database.Accessor;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.helper.GraphObject;
import com.welrilix.blu.helper.Post;
import com.welrilix.blu.scheduler.Alarm;
import com.welrilix.blu.scheduler.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post editor, Repost and a post's advanced options (Add+, Remove-, Advanced delete, Bump
 * with CommentActivity, Schedules with AlarmsActivity), driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PostEditorTest {

    /**
     * Package and class-name prefix of the first account app's components in flattenToString form;
     * tests append the activity or service class name.
     */
    private static final String USER1 = "com.welrilix.blu_user1/com.welrilix.blu_user.";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newPhotoPostIsSavedAsDraftAndListed() throws Exception {
        // setup runs create, start and resume, so the list starts loading before waitForRows.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitForRows(main.get(), 0);
        PostActivity editor = newPost(main.get(), 1);
        type(editor, R.id.et_post_picture, "http://p");
        type(editor, R.id.et_post_caption, "Sunset");
        editor.findViewById(R.id.fab).performClick();
        // Pressing the FAB saves the post and finishes the editor.
        assertTrue(editor.isFinishing());
        assertEquals(1, Accessor.Posts.fetchAll(app).size());
        Post post = Accessor.Posts.fetchAll(app).get(0);
        // The new post is a draft whose type is 1, the grid cell that newPost tapped.
        assertTrue(post.isDraft());
        assertEquals(1, post.getPostType());
        assertEquals("http://p", post.getPostPicture());
        assertEquals("Sunset", post.getPostCaption());
        // The test relies on pause and resume to reload the list, so the new post appears as the
        // only row.
        main.pause().resume();
        ListView list = Screens.waitForRows(main.get(), 1);
        assertEquals(post.getId(), ((Post) list.getAdapter().getItem(0)).getId());
    }

    @Test
    public void editorShowsTheFieldsOfEachType() throws Exception {
        MainActivity main = Screens.startMain(0);
        int[] ids = {R.id.ll_message, R.id.ll_web_link, R.id.ll_picture_link, R.id.ll_picture_title,
                R.id.ll_picture_description};
        // One string per post type, with one character per field in ids, where '1' means hidden.
        // Example: type 1, "11011", hides message, web link, picture title and picture description
        // and shows only the picture link.
        String[] hidden = {"01100", "11011", "00000"};
        // Type 0 has no link field, so entry 0 is never used; types 1 and 2 type into the picture
        // link and web link fields.
        int[] linkField = {0, R.id.et_post_picture, R.id.et_post_link};
        for (int t = 0; t < 3; t++) {
            PostActivity editor = newPost(main, t);
            for (int i = 0; i < ids.length; i++) {
                View field = editor.findViewById(ids[i]);
                assertEquals(hidden[t].charAt(i) == '1', field.getVisibility() == View.GONE);
            }
            View description = editor.findViewById(R.id.ll_link_description_content);
            assertEquals(View.GONE, description.getVisibility());
            // The link description shows only while its link field holds text and hides again when
            // the field is cleared.
            if (t > 0) {
                type(editor, linkField[t], "http://x");
                assertEquals(View.VISIBLE, description.getVisibility());
                type(editor, linkField[t], "");
                assertEquals(View.GONE, description.getVisibility());
            }
        }
    }

    @Test
    public void repostUpdatesTheSamePost() throws Exception {
        // The editor later shows this post's text with its spin group unexpanded.
        Post post = Screens.savePost("Morning", 0);
        MainActivity main = Screens.startMain(1);
        Screens.tap((ListView) main.findViewById(R.id.scroll), 0, false);
        // Choice 2 of the row menu starts the editor for the existing post.
        Screens.choose(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        PostActivity editor = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        assertEquals("{Hello|Hi} world", ((EditText) editor.findViewById(R.id.et_post)).getText().toString());
        type(editor, R.id.et_post, "Bye");
        editor.findViewById(R.id.fab).performClick();
        assertTrue(editor.isFinishing());
        List<Post> posts = Accessor.Posts.fetchAll(app);
        assertEquals(1, posts.size());
        // Saving after Repost updates the post in place: still one row, same id and title, new
        // text.
        assertEquals(post.getId(), posts.get(0).getId());
        assertEquals("Morning", posts.get(0).getTitle());
        assertEquals("Bye", posts.get(0).getPost());
    }

    @Test
    public void addAndRemoveBroadcastToTheAccountApps() throws Exception {
        Post post = Screens.savePost("Morning", 0);
        MainActivity main = Screens.startMain(1);
        // Row 0, Advanced options, item 0 (Add+), then choice 1 and the positive button.
        advanced(main, 0, 0);
        Screens.choose(1);
        Screens.press(DialogAction.POSITIVE);
        List<Intent> added = Screens.broadcasts(5);
        assertEquals(1, added.size());
        // The broadcast carries the post as Gson JSON under "post"; Add+ marks it as a comment,
        // turns post_design off and asks for feature 1.
        Post sent = new Gson().fromJson(added.get(0).getStringExtra("post"), Post.class);
        assertEquals(post.getId(), sent.getId());
        assertTrue(sent.isComment());
        assertFalse(added.get(0).getBooleanExtra("post_design", true));
        assertEquals(1, added.get(0).getIntExtra("require_feature", -1));

        advanced(main, 0, 1);
        Screens.press(DialogAction.POSITIVE);
        // Remove- sends one broadcast holding the same post and confirms with a toast.
        List<Intent> removed = Screens.broadcasts(4);
        assertEquals(1, removed.size());
        assertEquals(post.getId(), new Gson().fromJson(removed.get(0).getStringExtra("post"), Post.class).getId());
        assertEquals("post removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void advancedDeleteAsksTheAccountAppAndSendsTheDeleteRequest() throws Exception {
        Post post = Screens.savePost("Morning", 0);
        // Making account 0 the installed creator and installing its app package lets Advanced
        // delete offer that account.
        Account account = Account.getDefault().get(0);
        account.setInstalled(true);
        post.setCreator(Account.getListAsString(Collections.singletonList(account)));
        Accessor.Posts.update(app, post);
        Screens.install("com.welrilix.blu_user1");
        MainActivity main = Screens.startMain(1);
        advanced(main, 0, 2);
        Screens.tap((ListView) Screens.dialog().getCustomView().findViewById(R.id.scroll), 0, false);
        // Tapping the account row starts that app's DeleteActivity for a result, with the posts
        // and the account as strings.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(USER1 + "DeleteActivity", started.getComponent().flattenToString());
        assertEquals(post.getId(), Post.getListFromString(started.getStringExtra("posts")).get(0).getId());
        assertEquals(0, Account.getFromString(started.getStringExtra("account")).getId());

        String groups = GraphObject.getListAsString(GraphObject.getListFromString("[{\"id\":\"1_2\",\"name\":\"G\"}]"));
        Intent data = new Intent().putExtra("graph_objects", groups)
                .putExtra("posts", started.getStringExtra("posts"))
                .putExtra("account", started.getStringExtra("account"));
        // Plays back the account app's answer with result code 110 and the chosen groups; a
        // confirm dialog titled "Advanced delete" must follow.
        shadowOf(main).receiveResult(started, 110, data);
        assertEquals("Advanced delete", Screens.dialog().getTitleView().getText().toString());
        Screens.press(DialogAction.POSITIVE);
        // Request type 3 goes to the account app's RequestService with the groups and posts passed
        // on unchanged.
        Intent request = service(3);
        assertEquals(USER1 + "service.RequestService", request.getComponent().flattenToString());
        assertEquals(groups, request.getStringExtra("graph_objects"));
        assertEquals(post.getId(), Post.getListFromString(request.getStringExtra("posts")).get(0).getId());
    }

    @Test
    public void bumpSendsTheCommentToTheInstalledCreatorsOnly() throws Exception {
        // Only "Morning" gets the extra argument 0; with user1 installed it is the post the bump
        // reaches, while "Lone" gets the no-installed-account toast.
        Post made = Screens.savePost("Morning", 0, 0);
        Screens.savePost("Lone", 0);
        Screens.install("com.welrilix.blu_user1");
        MainActivity main = Screens.startMain(2);

        CommentActivity lone = bump(main, "Lone");
        assertEquals("No records", ShadowToast.getTextOfLatestToast());
        lone.findViewById(R.id.fab).performClick();
        // With no installed creator, no request of type 2 starts and the comment screen stays
        // open.
        assertNull(service(2));
        assertEquals("No installed account made this post", ShadowToast.getTextOfLatestToast());
        assertFalse(lone.isFinishing());

        CommentActivity comment = bump(main, "Morning");
        comment.findViewById(R.id.fab).performClick();
        Intent request = service(2);
        assertEquals(USER1 + "service.RequestService", request.getComponent().flattenToString());
        // The bump asks for feature 3, sends the made post in "posts" and the typed comment in
        // "post", marked as a comment of type 0, and closes the comment screen.
        assertEquals(3, request.getIntExtra("require_feature", -1));
        List<Post> posts = Post.getListFromString(request.getStringExtra("posts"));
        assertEquals(1, posts.size());
        assertEquals(made.getId(), posts.get(0).getId());
        Post sent = new Gson().fromJson(request.getStringExtra("post"), Post.class);
        assertTrue(sent.isComment());
        assertEquals(0, sent.getPostType());
        assertEquals("Up", sent.getPost());
        assertTrue(comment.isFinishing());
    }

    @Test
    public void schedulesAddOpensAlarmsAndTheTapSchedulesThePost() throws Exception {
        Post post = Screens.savePost("Morning", 0);
        // The alarm is stored before the main screen starts, so AlarmsActivity lists it as row 0.
        addAlarm("Noon");
        int alarmId = Accessor.Alarms.fetchAll(app).get(0).getId();
        MainActivity main = Screens.startMain(1);
        advanced(main, 0, 4);
        // With no schedules, the Schedules item shows a message whose positive button opens
        // AlarmsActivity with the post's id under "post id".
        assertEquals("No schedules found for this post.", Screens.dialog().getContentView().getText().toString());
        Screens.press(DialogAction.POSITIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post.getId(), intent.getIntExtra("post id", -1));

        AlarmsActivity alarms = Robolectric.buildActivity(AlarmsActivity.class, intent).setup().get();
        // Tapping the alarm row links the post to that alarm and finishes the alarms screen; a
        // freshly started main screen then loads one schedule for the post.
        Screens.tap((ListView) alarms.findViewById(R.id.scroll), 0, false);
        List<Schedule> schedules = Accessor.Schedules.fetchByPostId(app, post.getId());
        assertEquals(1, schedules.size());
        assertEquals(alarmId, schedules.get(0).getAlarmId());
        assertTrue(alarms.isFinishing());
        waitForSchedules(Screens.startMain(1), 1);
    }

    @Test
    public void schedulesDialogDeletesOneScheduleOrAll() throws Exception {
        Post post = Screens.savePost("Morning", 0);
        addAlarm("Noon");
        addAlarm("Night");
        for (Alarm alarm : Accessor.Alarms.fetchAll(app)) {
            // Both alarms are linked to the post through Accessor, so the dialog lists two
            // schedule rows.
            Accessor.Schedules.add(app, new Schedule(0, alarm.getId(), post.getId(), 0));
        }
        MainActivity main = Screens.startMain(1);
        waitForSchedules(main, 2);
        advanced(main, 0, 4);
        ListView rows = (ListView) Screens.dialog().getCustomView().findViewById(R.id.scroll);
        assertEquals(2, rows.getAdapter().getCount());
        // Tapping a schedule row asks to delete that one schedule; the positive button removes it.
        Screens.tap(rows, 0, false);
        assertEquals("Delete schedule", Screens.dialog().getTitleView().getText().toString());
        Screens.press(DialogAction.POSITIVE);
        waitForSchedules(main, 1);
        assertEquals(1, Accessor.Schedules.fetchByPostId(app, post.getId()).size());

        advanced(main, 0, 4);
        // The negative button of the schedules dialog deletes every remaining schedule of the
        // post.
        Screens.press(DialogAction.NEGATIVE);
        waitForSchedules(main, 0);
        assertTrue(Accessor.Schedules.fetchByPostId(app, post.getId()).isEmpty());
    }

    /** FAB, then the grid's cell of this type: the editor from the app's intent. */
    private static PostActivity newPost(MainActivity main, int postType) {
        // The FAB opens the post type grid, and the index of the tapped cell becomes the editor's
        // "post type" extra.
        main.findViewById(R.id.fab).performClick();
        Screens.tapGrid(main, postType);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(postType, intent.getIntExtra("post type", -1));
        return Robolectric.buildActivity(PostActivity.class, intent).setup().get();
    }

    /** Advanced options, Bump, Text: CommentActivity from its intent, "Up" typed. */
    private static CommentActivity bump(MainActivity main, String title) throws Exception {
        // The row is found by title because the adapter sets the list order; item 3 is Bump, and
        // grid cell 0 is the text type.
        advanced(main, Screens.titles(Screens.postsAdapter(main)).indexOf(title), 3);
        Screens.tapGrid(main, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        // The post travels as a Serializable extra, not as a string.
        assertEquals(title, ((Post) intent.getSerializableExtra("post")).getTitle());
        assertEquals(0, intent.getIntExtra("post type", -1));
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        type(activity, R.id.et_post, "Up");
        return activity;
    }

    /** Taps the row, Advanced options..., then this item. */
    private static void advanced(MainActivity main, int row, int item) {
        Screens.tap((ListView) main.findViewById(R.id.scroll), row, false);
        // Choice 5 of the row menu is Advanced options, and item picks its entry.
        Screens.choose(5);
        Screens.choose(item);
    }

    /** Waits until the first row's post holds this many schedules (loaded in the background). */
    private static void waitForSchedules(MainActivity main, int count) throws Exception {
        ListView list = Screens.waitForRows(main, 1);
        // Polls until the first row's post holds exactly count schedules; null means they are not
        // loaded yet, and a stale count keeps waiting.
        Screens.idleUntil(() -> {
            List<Schedule> s = ((Post) list.getAdapter().getItem(0)).getSchedules();
            return s != null && s.size() == count;
        });
    }

    private void addAlarm(String name) {
        // Fixed date parts, no recurrence, account or groups, action 0 (POST); the id 0 is left
        // for the database to assign.
        Accessor.Alarms.add(app, new Alarm(0, name, 2026, 11, 16, 12, 0, null, null, false, null, 0, 0, null, 0));
    }

    private Intent service(int requestType) {
        // Returns the first started service whose request_type matches, or null if none did; the
        // default -1 never matches the types 0 to 3.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getIntExtra("request_type", -1) == requestType) {
                return intent;
            }
        }
        return null;
    }

    /**
     * setText fires the field's text watchers, which is what changes the link description's
     * visibility in editorShowsTheFieldsOfEachType.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
