/*
 * Static helpers that the screen tests use to act like a user and to wait for the app. Work that
 * the app finishes on background threads reaches the UI through the main looper, so idleUntil
 * alternates between running queued main-looper tasks and sleeping in real time until a condition
 * holds; startMain, waitForRows and postsAdapter are built on it. Dialog helpers always act on the
 * latest dialog shown, and every tap calls the view's listener directly, then idles the looper, so
 * its effects are in place on return. Saving, installing and broadcast helpers reach straight into
 * the database and the Robolectric shadows.
 */
package com.welrilix.blu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrilix.blu.database.Accessor;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.helper.Post;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the screens as a user does: waits, boundedly, for the work that the app hands to
 * background threads, and finds and taps the views and dialogs that a user would.
 */
public class Screens {

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time, since the waited-for work runs on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs any results already posted back, so a condition that is ready
            // costs no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The timeout is checked after the condition, so a condition that becomes true at the
            // deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives the background threads time to post their results.
            Thread.sleep(10);
        }
    }

    /** Starts the app and waits until the posts list holds the expected number of rows. */
    public static MainActivity startMain(int rows) throws Exception {
        // setup() runs create, start, resume and visible, which begins the first background load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(activity, rows);
        return activity;
    }

    /** Waits until the posts list (reloaded in the background) shows this many rows. */
    public static ListView waitForRows(Activity activity, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.scroll);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first load; the count must match exactly, so
                // waiting for 1 while 2 rows stay shown ends in a timeout.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    /** The posts list's adapter, once the fragment has loaded it. */
    public static ListAdapter postsAdapter(final Activity activity) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.scroll);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns as soon as any adapter is set, whatever its row count.
                return list.getAdapter() != null;
            }
        });
        return list.getAdapter();
    }

    /** Saves a post as the editor does, made by the given account slots. */
    public static Post savePost(String title, int type, Integer... creators) {
        Post post = new Post();
        post.setTitle(title);
        // Every post gets a body with two alternatives, which the preview test relies on.
        post.setPost("{Hello|Hi} world");
        post.setPostType(type);
        // The creator field is written only when slots are given; with none it keeps Post's
        // default.
        if (creators.length > 0) {
            List<Account> accounts = new ArrayList<>();
            for (int creator : creators) {
                // Slots index Account.getDefault(), and a slot outside that list throws.
                accounts.add(Account.getDefault().get(creator));
            }
            post.setCreator(Account.getListAsString(accounts));
        }
        // The row id returned by the insert is written back, so that tests can fetch, update and
        // compare by id.
        post.setId((int) Accessor.Posts.add(RuntimeEnvironment.getApplication(), post));
        return post;
    }

    /** Marks an account app as installed. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a package that has only its name set with the shadow package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static MaterialDialog dialog() {
        // Idling first lets a dialog that is shown by posted work appear; casting the latest
        // dialog fails if it is not a MaterialDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the latest dialog's list of items. */
    public static void choose(int position) {
        MaterialDialog dialog = dialog();
        ListView list = dialog.getListView();
        // The row view is built from the adapter, and the position also serves as the row id.
        dialog.onItemClick(list, list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void press(DialogAction action) {
        // Clicking the real action button runs the dialog's own callback for that action.
        dialog().getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list: a click, or a long press. */
    public static void tap(AdapterView<?> list, int position, boolean longPress) {
        // A fresh row view is made by the adapter, not taken from the laid-out children; a long
        // press calls the listener directly and throws if none is set.
        View row = list.getAdapter().getView(position, null, list);
        if (longPress) {
            list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        } else {
            list.performItemClick(row, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a cell of the grid at the bottom of the screen (the post types). */
    public static void tapGrid(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The first GridView found in the window's view tree is used.
        GridView grid = find(activity.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search that returns the first view of the type, or null when there is
     * none.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The broadcasts sent to the account apps with this request type. */
    public static List<Intent> broadcasts(int requestType) {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // A missing extra reads as -1, so broadcasts without a request_type never match a real
            // request type.
            if (intent.getIntExtra("request_type", -1) == requestType) {
                list.add(intent);
            }
        }
        return list;
    }

    /** Sends a broadcast as an account app does, and lets the app handle it. */
    public static void receive(Activity activity, Intent intent) throws Exception {
        // The action is set so that the app's receiver for that action gets the intent; idling
        // lets it run before return.
        activity.sendBroadcast(intent.setAction("com.welrilix.blu.action.COMMUNICATION"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> titles(ListAdapter adapter) {
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            // Each row's text is its item's toString, which for posts is compared with the title.
            titles[i] = adapter.getItem(i).toString();
        }
        return Arrays.asList(titles);
    }

    public static void picture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Draws the window's root view into an ARGB bitmap written as a PNG file; the root must be
        // laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
