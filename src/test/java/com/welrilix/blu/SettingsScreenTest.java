/*
 * Robolectric tests for SettingsActivity's list of rows and for AlarmsActivity, each driven from a
 * freshly built activity. Rows are tapped with real touch events at their centre; the tall screen
 * qualifier lays out all ten rows, so a child's index equals its adapter position. Activities and
 * services started by a tap are read back, in order, from the shadow application's queues, and
 * dialogs through the Screens helpers. The Facebook Profile is the login that gates the alarms and
 * subscription rows, so a test that sets it clears it at the end.
 */
package com.welrilix.blu;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.facebook.*;
import com.welrilix.blu.adapter.SettingsAdapter;
import com.welrilix.blu.helper.*;
import com.welrilix.blu.scheduler.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import static com.afollestad.materialdialogs.DialogAction.POSITIVE;
import static com.welrilix.blu.Screens.*;
import static com.welrilix.blu.database.Accessor.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen (SettingsActivity) and the alarms screen, driven as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp") // shows all settings rows
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that tests can pause and resume the activity, and replaced by each call to start.
     */
    private ActivityController<SettingsActivity> controller;
    private RecyclerView list;

    private void start() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Later row lookups go to this RecyclerView, so it must be re-read whenever the activity
        // is rebuilt.
        list = (RecyclerView) controller.get().findViewById(R.id.list_view);
    }

    private View row(int position) {
        // Idling lays out pending adapter changes before a child is read by position.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position);
    }

    /** A touch at the row's centre, then a pause (no double tap). */
    private void tapRow(int position) {
        View row = row(position);
        // The row's X and Y are relative to the list, so the point is the row's centre in the
        // list's coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // A down and an up at the same point make a single tap for the list's touch handling.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        // Advancing the clock one second also runs any handling delayed within that time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String summary(int position) {
        return text(row(position), R.id.tv_item_settings_summary);
    }

    private static ListView accounts() {
        return (ListView) dialog().getCustomView().findViewById(R.id.scroll);
    }

    private void shows(int text) {
        // Compares the latest dialog's content text with a string resource.
        assertEquals(app.getString(text), dialog().getContentView().getText().toString());
    }

    private Intent next() {
        // Takes the next started activity off the queue, or returns null when none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private String request() throws Exception {
        // Service starts can come from background work, so the wait is for one to be queued; the
        // result reads like "package/class 9".
        idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        return intent.getComponent().flattenToString() + " " + intent.getIntExtra("request_type", -1);
    }

    @Test
    public void listsRowsInSectionsAndKeepsThePostingOrderChoice() {
        start();
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        String titles = "Accounts Permissions Posting order Alarms Subscription Donate Help Blog Privacy policy "
                + "Change log ";
        String shown = "";
        // The header ids of rows 0, 2 and 5 stand for the three sections: rows 0 to 1, 2 to 4 and
        // 5 to 9.
        long[] headers = {adapter.getHeaderId(0), adapter.getHeaderId(2), adapter.getHeaderId(5)};
        for (int i = 0; i < 10; i++) {
            shown += text(row(i), R.id.tv_item_settings_title) + " ";
            // For example, row 3 falls under i < 5, so it must carry the header of row 2.
            assertEquals(headers[i < 2 ? 0 : i < 5 ? 1 : 2], adapter.getHeaderId(i));
        }
        assertTrue(headers[0] != headers[1] && headers[1] != headers[2]);
        assertEquals(titles, shown);
        tapRow(2);
        // Item 1 of the posting order dialog turns on random posting, and the summary follows at
        // once.
        choose(1);
        assertEquals("Random", summary(2));
        assertTrue(Settings.isRandomPosting(app));
        Settings.setRandomPosting(app, false);
        // The setting is changed behind the screen's back, so only the summaries rebuilt on resume
        // show "In order".
        controller.pause().resume();
        assertEquals("In order", summary(2));
    }

    @Test
    public void accountsDialogAsksInstalledAppsAndOffersOpenOrInstall() throws Exception {
        // The package is installed before start, so the startup type 9 request goes to that app's
        // RequestService.
        install("com.welrilix.blu_user1");
        start();
        String request = "com.welrilix.blu_user1/com.welrilix.blu_user.service.RequestService 9";
        assertEquals(request, request());
        tapRow(0);
        assertEquals(3, accounts().getCount());
        // Confirming the accounts dialog sends the same request again.
        press(POSITIVE);
        assertEquals(request, request());
        tapRow(0);
        tap(accounts(), 0, false);
        // The first account's app is installed, so its dialog offers OPEN.
        assertEquals("OPEN", dialog().getActionButton(POSITIVE).getText().toString());
        tapRow(0);
        tap(accounts(), 1, false);
        press(POSITIVE);
        // The second account's app is missing, so confirming opens its store page.
        assertEquals("market://details?id=com.welrilix.blu_user2", next().getDataString());

        tapRow(0);
        // The report arrives while the accounts dialog is open, and the account with id 1 then
        // shows as the second entry.
        receive(controller.get(), new Intent().putExtra("request_type", 10).putExtra("account", "{id:1,username:Bob}"));
        assertEquals("Bob", ((Account) accounts().getItemAtPosition(1)).getUsername());
    }

    @Test
    public void alarmsAndSubscriptionNeedFacebookLogin() {
        start();
        // Rows 3 and 4 are Alarms and Subscription, which only toast while no one is logged in.
        for (int row = 3; row < 5; row++) {
            assertEquals("Login with Facebook", summary(row));
            tapRow(row);
            assertEquals("Login with Facebook", ShadowToast.getTextOfLatestToast());
        }
        // No activity was started while logged out.
        assertNull(next());

        // A current Profile counts as logged in, and the resume refreshes the summaries.
        Profile.setCurrentProfile(new Profile("1", "A", null, "B", "A B", null));
        controller.pause().resume();
        assertFalse((summary(3) + summary(4)).contains("Login"));
        tapRow(3);
        assertEquals(AlarmsActivity.class.getName(), next().getComponent().getClassName());
        tapRow(4);
        // The subscription row asks for confirmation before opening WebActivity with the payment
        // link and page title as extras.
        press(POSITIVE);
        Intent web = next();
        assertEquals(".WebActivity http://www.app.vendor.example/index.php/subscription Subscription",
                web.getComponent().getShortClassName() + " " + web.getStringExtra("payment link") + " "
                        + web.getStringExtra("page title"));
        tapRow(0);
        // None of the three accounts shows as subscribed.
        for (int i = 0; i < 3; i++) {
            assertFalse(((Account) accounts().getItemAtPosition(i)).isSubscribed());
        }
        // The current Profile is static state, so it is cleared to keep later tests logged out.
        Profile.setCurrentProfile(null);
    }

    @Test
    public void rowsOpenTheirPagesAndDialogsAndTheWaysBack() {
        start();
        String[] pages = {"Donate http://www.app.example/index.php/donate", "Blog http://www.blog.example/"};
        for (int i = 0; i < 2; i++) {
            // Rows 5 and 7 are Donate and Blog; each started intent is used to build the
            // WebActivity.
            tapRow(5 + 2 * i);
            WebActivity web = Robolectric.buildActivity(WebActivity.class, next()).setup().get();
            WebView view = (WebView) web.findViewById(R.id.web_view);
            assertEquals(pages[i], web.getSupportActionBar().getTitle() + " " + shadowOf(view).getLastLoadedUrl());
        }
        tapRow(9);
        Activity log = Robolectric.buildActivity(ChangeLogActivity.class, next()).setup().get();
        assertEquals(asList(app.getResources().getStringArray(R.array.change_log)),
                titles(((ListView) log.findViewById(R.id.scroll)).getAdapter()));
        tapRow(1);
        // Confirming the permissions dialog opens the app details settings for this package.
        press(POSITIVE);
        assertEquals("package:com.welrilix.blu#Intent;action=android.settings.APPLICATION_DETAILS_SETTINGS;end",
                next().toUri(0));
        tapRow(6);
        shows(R.string.help_content);
        tapRow(8);
        shows(R.string.privacy_policy_content);
        shadowOf(controller.get()).clickMenuItem(R.id.action_help);
        shows(R.string.help_content);
        // Each way back is tried on a fresh activity; clickMenuItem returns false for the fab,
        // which is then clicked as a view.
        for (int id : new int[]{R.id.action_done, android.R.id.home, R.id.fab_save}) {
            start();
            if (!shadowOf(controller.get()).clickMenuItem(id)) {
                controller.get().findViewById(id).performClick();
            }
            assertTrue(controller.get().isFinishing());
        }
    }

    private int saveAlarm(int schedules) {
        // Every alarm is named "A" plus its schedule count, so for example saveAlarm(2) makes
        // "A2".
        Alarms.add(app, new Alarm(0, "A" + schedules, 2024, 0, 1, 9, 5, null, null, false, null, 0, 0, null, 0));
        // The new id is found by reading back the last alarm.
        int id = Alarms.fetchLast(app).getId();
        // Adds that many schedules for the alarm, with the third argument counting down from
        // schedules minus one to 0.
        while (schedules-- > 0) {
            Schedules.add(app, new Schedule(0, id, schedules, 0));
        }
        return id;
    }

    /** The settings screen starts the alarms screen with no extras. */
    private static ListView startAlarms() {
        // Builds the alarms screen with no intent extras.
        return (ListView) Robolectric.setupActivity(AlarmsActivity.class).findViewById(R.id.scroll);
    }

    private static int empty(View alarms) {
        return alarms.getRootView().findViewById(R.id.tv_empty_list).getVisibility();
    }

    @Test
    public void newAlarmNeedsANameAndATime() {
        ListView rows = startAlarms();
        rows.getRootView().findViewById(R.id.fab).performClick();
        // The name dialog keeps its positive button disabled until a name is typed.
        assertFalse(dialog().getActionButton(POSITIVE).isEnabled());
        dialog().getInputEditText().setText("Noon");
        press(POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // After the name, a time picker appears, and the alarm is saved only when its time is
        // confirmed.
        time.updateTime(12, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Alarm saved = Alarms.fetchLast(app);
        assertEquals("Noon 12:30", saved.getName() + " " + saved.getHour() + ":" + saved.getMinute());
        assertEquals(1, rows.getCount());
    }

    @Test
    public void alarmsAreListedWithSchedulesAndSelectedOnesDeleted() {
        assertEquals(View.VISIBLE, empty(startAlarms()));
        int kept = saveAlarm(1);
        int[] gone = {saveAlarm(2), saveAlarm(3)};
        // The screen is built again after saving, so that its list loads all three alarms.
        ListView rows = startAlarms();
        assertEquals(View.GONE, empty(rows));
        assertEquals(2, ((Alarm) rows.getItemAtPosition(1)).getSchedules().size());
        // The list runs newest first, A3 then A2 then A1, so row 1 has two schedules and row 2 is
        // "A1".
        assertEquals("A1", text(rows.getAdapter().getView(2, null, rows), R.id.tv_item_alarm));
        // Long pressing rows 0 and 1 selects A3 and A2 for the fab's delete.
        tap(rows, 0, true);
        tap(rows, 1, true);
        rows.getRootView().findViewById(R.id.fab).performClick();
        press(POSITIVE);
        assertEquals(1, rows.getCount());
        assertEquals(kept, Alarms.fetchAll(app).get(0).getId());
        assertEquals(1, Schedules.fetchByAlarmId(app, kept).size());
        for (int id : gone) {
            // The schedules of the deleted alarms must be gone, while the kept alarm's one
            // schedule remains.
            assertTrue(Schedules.fetchByAlarmId(app, id).isEmpty());
        }
    }
}
