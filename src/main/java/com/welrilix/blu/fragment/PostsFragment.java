/*
 * Shows the stored posts in a pull-to-refresh list and lets the user search, sort, select, delete,
 * preview, retitle, schedule and re-queue them. populate() reads every post from Accessor.Posts on
 * a worker thread, swaps in a new PostAdapter over postList on the UI thread, then attaches each
 * post's schedules and alarms on a further thread. The fragment talks to a posting service through
 * broadcasts on Constant.PostService.Communication.ACTION: it sends add, remove, delete-logs and
 * notification requests, and postUpdateReceiver merges the replies about post state and account
 * info back into postList and accounts. Per-account packages are reached through explicit
 * component intents for account info, logs, advanced delete and the delete service. The receiver
 * is registered in onCreateView and onResume and unregistered in onPause, and the host activity
 * must implement both OnFabClickListener and OnFragmentListener.
 */
package com.welrilix.blu.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.widget.PullRefreshLayout;
import com.facebook.AccessToken;
import com.melnykov.fab.FloatingActionButton;
import com.welrilix.blu.AlarmsActivity;
import com.welrilix.blu.CommentActivity;
import com.welrilix.blu.PostActivity;
import com.welrilix.blu.R;
import com.welrilix.blu.WebActivity;
import com.welrilix.blu.adapter.AccountsAdapter;
import com.welrilix.blu.adapter.AlarmsAdapter;
import com.welrilix.blu.adapter.OptionsAdapter;
import com.welrilix.blu.adapter.PostAdapter;
import com.welrilix.blu.constants.Constant;
import com.welrilix.blu.constants.Constant.PostService.RequestType;
import com.welrilix.blu.database.Accessor;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.helper.GraphObject;
import com.welrilix.blu.helper.Option;
import com.welrilix.blu.helper.Post;
import com.welrilix.blu.helper.Settings;
import com.welrilix.blu.helper.Utils;
import com.welrilix.blu.interfaces.OnFragmentListener;
import com.welrilix.blu.listener.OnFabClickListener;
import com.welrilix.blu.notification.Notification;
import com.welrilix.blu.receiver.CommunicationReceiver;
import com.welrilix.blu.scheduler.Alarm;
import com.welrilix.blu.scheduler.Schedule;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the list's taps and long presses and the FAB click itself. Whether any post is selected
 * decides what a tap and the FAB do.
 */
public class PostsFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    public static final String TAG = "posts fragment tag";
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    /**
     * Replaced wholesale by every populate() call, and the new PostAdapter is built over it.
     * Dialog positions index into this list, not into the adapter's possibly filtered rows, which
     * is why onItemClick converts the position with indexOf.
     */
    private List<Post> postList = new ArrayList<>();
    protected ListView listView;
    private View view;
    private PostAdapter postAdapter;
    private FloatingActionButton fab;
    private TextView tvEmptyList;
    private MaterialEditText etSearch;
    private PullRefreshLayout layout;
    private OnFabClickListener onFabClickListener;
    private OnFragmentListener onFragmentListener;
    private static final String SELECT_ALL = "select all";
    /**
     * Value that toggleSelectAll writes to every visible post next. It flips after each run, so
     * the first run selects all and the second clears them.
     */
    private boolean select = true;
    /**
     * Last filter text. sort() reapplies it, and populate() resets it to "" because a freshly
     * built adapter starts unfiltered.
     */
    private String searchKey = "";
    /**
     * Latest post list parsed from a notification broadcast. The background merge task reads it
     * after onReceive has returned.
     */
    private List<Post> updatedPostList = new ArrayList<>();
    /**
     * Account entries shown in the account picker. The account-info branch of the receiver updates
     * them by index, in step with accountsAdapter.
     */
    private List<Account> accounts = Account.getDefault();
    private AccountsAdapter accountsAdapter;
    /**
     * Adapter over only the accounts recorded in one post's creator string, built fresh by
     * showAccountsDialogUsed.
     */
    private AccountsAdapter accountsAdapterUsed;
    /**
     * Holds whichever account dialog was opened last, so CustomOnItemClickListener can dismiss it
     * after a pick.
     */
    private MaterialDialog accountsDialog;
    /**
     * Holds the schedules dialog so CustomAlarmOnItemClickListener can close it before asking to
     * delete a schedule.
     */
    private MaterialDialog alarmsDialog;
    /**
     * Rebound every time showSpinPreviewDialog runs and reused by spinNext and
     * CustomSpinTextWatcher, so these always refer to the most recent preview dialog.
     */
    private MaterialEditText etPostSpin, etLinkSpin, etPictureSpin, etNameSpin, etDescriptionSpin, etCaptionSpin;
    private LinearLayout llMessageSpin, llWebLinkSpin, llPictureLinkSpin, llPictureTitleSpin, llPictureDescriptionSpin, llLinkDescriptionContentSpin;
    private FloatingActionButton fabSpin;
    private ImageView ivSelectPhotoSpin, ivPreviewLinkSpin;
    /**
     * Receives the service's replies on the shared communication action and dispatches on the
     * REQUEST_TYPE extra. With the TYPE_UNKNOWN default, an intent without that extra matches no
     * case and is ignored.
     */
    private CommunicationReceiver postUpdateReceiver = new CommunicationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_UNKNOWN)) {
                case RequestType.TYPE_READ_NOTIFICATION:
                    // A missing action extra falls back to TYPE_POST, so the label then becomes
                    // "posting..." or "commenting...".
                    final int action = intent.getIntExtra(Constant.PostService.POST_ACTION, RequestType.TYPE_POST);
                    updatedPostList = Post.getListFromString(intent.getStringExtra(Constant.PostService.POSTS));
                    final Account accountNow = Account.getFromString(intent.getStringExtra(Constant.Account.ACCOUNT));
                    Notification.log("PostFragment", "inBroadCast");
                    // getListFromString can yield null, and then nothing is merged and the list is
                    // left as it was.
                    if (updatedPostList != null) {
                        for (int i = 0; i < updatedPostList.size(); ++i) {
                            Notification.log("PostFragment", "inBroadCast : current = " + updatedPostList.get(i).isCurrentlyPosted() + " : posted = " + updatedPostList.get(i).isBeingPosted());
                        }

                        // Merges the reported states into postList off the UI thread. Posts are
                        // matched by id over every pair of entries. Each match gets its flags,
                        // activity label, post type and creator list updated and is saved with
                        // Accessor.Posts.update, and the adapter is redrawn once in onPostExecute
                        // on the UI thread.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {

                                for (int i = 0; i < postList.size(); ++i) {
                                    for (int j = 0; j < updatedPostList.size(); ++j) {
                                        if (postList.get(i).getId() == updatedPostList.get(j).getId()) {
                                            postList.get(i).setIsBeingPosted(updatedPostList.get(j).isBeingPosted());
                                            postList.get(i).setIsCurrentlyPosted(updatedPostList.get(j).isCurrentlyPosted());

                                            // A post the service reports on is no longer treated
                                            // as a draft.
                                            postList.get(i).setDraft(false);

                                            // Default label, kept for any action value the switch
                                            // below does not list.
                                            activity = "posting...";

                                            // The label follows the action but is corrected by the
                                            // post's own kind. For example, TYPE_POST on a post
                                            // whose isComment() is true gives "commenting...", and
                                            // TYPE_COMMENT on a non-comment gives "posting...".
                                            // Bump and delete always give their fixed labels.
                                            switch (action) {
                                                case RequestType.TYPE_POST:
                                                    activity = "posting...";
                                                    if (updatedPostList.get(j).isComment()) {
                                                        activity = "commenting...";
                                                    }
                                                    break;
                                                case RequestType.TYPE_COMMENT:
                                                    activity = "commenting...";
                                                    if (!updatedPostList.get(j).isComment()) {
                                                        activity = "posting...";
                                                    }
                                                    break;
                                                case RequestType.TYPE_BUMP:
                                                    activity = "bumping...";
                                                    break;
                                                case RequestType.TYPE_DELETE:
                                                    activity = "deleting...";
                                                    break;
                                            }
                                            postList.get(i).setActivity(activity);

                                            // The service's post type overrides the stored one.
                                            postList.get(i).setPostType(updatedPostList.get(j).getPostType());

                                            Notification.log("Activity", activity + " : " + postList.get(i).getActivity());

                                            Notification.log("PostFragment", "break: item " + i + " : state current post: " + updatedPostList.get(j).isCurrentlyPosted());
                                            Notification.log("PostFragment", "break: item " + i + " : state current list: " + postList.get(i).isCurrentlyPosted());

                                            Notification.log("PostFragment", "break: item " + i + " : state post: " + updatedPostList.get(j).isBeingPosted());
                                            Notification.log("PostFragment", "break: item " + i + " : state list: " + postList.get(i).isBeingPosted());

                                            // the account joins the accounts that made the post before
                                            List<Account> accountList = Account.getListFromString(postList.get(i).getCreator());
                                            // A missing or unparsable creator string becomes an
                                            // empty list, so the current account can still be
                                            // recorded.
                                            if (accountList == null) {
                                                accountList = new ArrayList<>();
                                            }
                                            // Only a logged-in account not already in the list is
                                            // appended and written back. For example, creators [A]
                                            // with accountNow B become [A, B], while accountNow A
                                            // leaves the string unchanged.
                                            if (accountNow != null && accountNow.isLoggedIn() && !accountNow.isSubSetOf(accountList)) {
                                                accountList.add(accountNow);
                                                postList.get(i).setCreator(Account.getListAsString(accountList));
                                            }
                                            // Saved for every matched post, even when the creator
                                            // string did not change, so the new flags and label
                                            // persist across reloads.
                                            Accessor.Posts.update(getActivity(), postList.get(i));

                                        }
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                // Runs on the UI thread, where the list view may safely be told
                                // the data changed.
                                postAdapter.notifyDataSetChanged();
                                Notification.log("PostFragment", "notifying list");
                            }
                        }.execute();
                        Notification.log("PostFragment", "inBroadCast list not null");
                    }
                    break;

                // Account details from a companion package. The entry whose id matches is
                // overwritten field by field, both in accounts and in the adapter's item at the
                // same index.
                case RequestType.TYPE_READ_ACCOUNT_INFO:
                    Account account = Account.getFromString(intent.getStringExtra(Constant.Account.ACCOUNT));
                    for (int i = 0; i < accounts.size(); ++i) {
                        if (account.getId() == accounts.get(i).getId()) {
                            accounts.get(i).setId(account.getId());
                            accounts.get(i).setUsername(account.getUsername());
                            accounts.get(i).setImageUrl(account.getImageUrl());
                            accounts.get(i).setLoggedIn(account.isLoggedIn());
                            accounts.get(i).setSubscribed(account.isSubscribed());
                            accounts.get(i).setInstalled(account.isInstalled());

                            accountsAdapter.getItem(i).setId(account.getId());
                            accountsAdapter.getItem(i).setUsername(account.getUsername());
                            accountsAdapter.getItem(i).setImageUrl(account.getImageUrl());
                            accountsAdapter.getItem(i).setLoggedIn(account.isLoggedIn());
                            accountsAdapter.getItem(i).setSubscribed(account.isSubscribed());
                            accountsAdapter.getItem(i).setInstalled(account.isInstalled());

                        }
                    }
                    // The receiver is registered in onCreateView before initialiseAccounts builds
                    // accountsAdapter, so the refresh is wrapped and any exception is only
                    // printed.
                    try {
                        accountsAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Scratch value for the label computed in the merge task, then copied into the matched post.
     */
    private String activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its lists and adapters, across configuration changes. The two
        // casts below throw ClassCastException if the host activity lacks either interface.
        setRetainInstance(true);
        onFabClickListener = (OnFabClickListener) getActivity();
        onFragmentListener = (OnFragmentListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initialise() binds the views that populate() uses (layout,
        // tvEmptyList, listView). The receiver must be registered before requestNotification so
        // the service's reply is caught, and initialiseAccounts then starts the account-info
        // requests.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        setHasOptionsMenu(true);
        initialise();
        populate();
        getActivity().registerReceiver(postUpdateReceiver, new IntentFilter(Constant.PostService.Communication.ACTION));
        requestNotification();
        initialiseAccounts();
        return view;
    }

    /**
     * Builds accountsAdapter over accounts, then checks each account's package off the UI thread.
     * Installed ones are marked installed and their RequestService is started with
     * TYPE_SEND_ACCOUNT_INFO, and the answers arrive in the receiver's TYPE_READ_ACCOUNT_INFO
     * branch. The RE-INITIALISE buttons call this again to repeat the check.
     */
    private void initialiseAccounts() {
        accountsAdapter = new AccountsAdapter(getActivity(), accounts);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<accounts.size();++i) {
                    if (isPackageInstalled(accounts.get(i).getPackageName())) {
                        accounts.get(i).setInstalled(true);
                        accountsAdapter.getItem(i).setInstalled(true);

                        Intent intent = new Intent();
                        intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_SEND_ACCOUNT_INFO);
                        intent.setComponent(new ComponentName(accounts.get(i).getPackageName(), "com.welrilix.blu_user.service.RequestService"));
                        getActivity().startService(intent);

                    }
                }
            }
        }).start();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * path is the false result. It is called from worker threads and repeatedly from the account
     * click handler.
     */
    private boolean isPackageInstalled (String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();
        boolean appInstalled;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * Starts the package's launcher intent. Any exception, such as there being no launchable
     * activity, is only printed.
     */
    private void openAccount(Account account) {
        try {
            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(account.getPackageName());
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls back
     * to the web store page for the same package id.
     */
    private void installAccount(Account account) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + account.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + account.getPackageName())));
        }
    }

    /**
     * Asks the service to broadcast the current post states, which postUpdateReceiver then merges
     * into the list.
     */
    private void requestNotification() {
        Intent intent = new Intent(Constant.PostService.Communication.ACTION);
        intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_SEND_NOTIFICATION);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                toggleSearchBar();
                break;

            case R.id.action_sort:
                sort();
                break;

            // Returned as not consumed, so other menu handlers still receive the select-all item
            // after the toggle starts.
            case R.id.action_select_all:
                toggleSelectAll();
                handled = false;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Closing clears the text first, so the search watcher filters with "" and the full list is
     * back before the bar hides. The host is told about both states.
     */
    public void toggleSearchBar() {
        LinearLayout llSearch = (LinearLayout) view.findViewById(R.id.ll_search);
        if (llSearch.getVisibility() == View.VISIBLE) {
            etSearch.setText("");
            llSearch.setVisibility(View.GONE);
            onFragmentListener.isSearching(false);
        } else {
            llSearch.setVisibility(View.VISIBLE);
            onFragmentListener.isSearching(true);
        }
    }

    /**
     * Exceptions are swallowed, for example when sort is chosen before populate() has created
     * postAdapter.
     */
    private void sort() {
        try {
            postAdapter.sort(new Post.PostComparator());
            // once filtered, the adapter sorts its unfiltered copy: filtering again shows it sorted
            postAdapter.getFilter().filter(searchKey);
        } catch (Exception e) {

        }
    }

    /**
     * Works on the adapter's current rows only, so under a filter only matching posts change. Each
     * item is flagged on a worker thread with a redraw posted per item. Then select flips and the
     * FAB and label refresh. With three visible posts and select true, all three become selected,
     * the label reads "3/3 Posts", and the next run clears them.
     */
    private void toggleSelectAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < postAdapter.getCount(); i++) {
                    postAdapter.getItem(i).setIsSelected(select);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postAdapter.notifyDataSetChanged();
                        }
                    });
                }
                select = !select;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUIStates();
                    }
                });
            }
        }).start();
    }

    private void initialise() {
        listView = (ListView) view.findViewById(R.id.scroll);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setImageResource(R.mipmap.ic_communication_message);
        fab.setOnClickListener(this);
        tvEmptyList = (TextView) view.findViewById(R.id.tv_empty_list);
        etSearch = (MaterialEditText) view.findViewById(R.id.et_search);
        // Filters with the raw typed text, unlike search(), which strips non-word characters
        // first. A missing adapter is ignored.
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    searchKey = s.toString();
                    postAdapter.getFilter().filter(s);
                } catch (Exception e) {

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Placeholder count shown until populate() finishes and updateUIStates sets the real one.
        setLabel("0/0 Posts");
        layout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        layout.setRefreshStyle(PullRefreshLayout.STYLE_MATERIAL);
        // Pull-to-refresh hides the empty-list text and reloads everything from the database.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                tvEmptyList.setVisibility(View.GONE);
                populate();
            }
        });
    }

    /**
     * Removes every character matched by \W before filtering, so "hi, there!" filters as
     * "hithere". Exceptions, such as a null key or no adapter yet, are printed.
     */
    public void search(String key) {
        try {
            searchKey = key.replaceAll("\\W","");
            postAdapter.getFilter().filter(searchKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The count label is shown by the host activity, not the fragment.
     */
    private void setLabel(String label) {
        onFragmentListener.onDataChange(label);
    }

    /**
     * The refresh spinner runs while the database is read on a worker thread. The UI thread then
     * installs a new adapter, which drops any filter (hence searchKey reset), stops the spinner
     * and updates the count. A third thread loads each post's schedules, attaches each schedule's
     * alarm, and redraws after every post. The loop stops at the smaller of the list size and
     * adapter count.
     */
    private void populate() {
        layout.setRefreshing(true);
        tvEmptyList.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                postList = Accessor.Posts.fetchAll(getActivity());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postAdapter = new PostAdapter(getActivity(), postList);
                        searchKey = "";
                        listView.setAdapter(postAdapter);
                        layout.setRefreshing(false);
                        updateUIStates();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips schedule loading when there are no posts or the adapter is
                                // empty.
                                if (postList != null && postList.size() > 0 && postAdapter != null && postAdapter.getCount() > 0) {
                                    for (int i=0;i<postList.size() && i<postAdapter.getCount();++i) {
                                        List<Schedule> schedules = Accessor.Schedules.fetchByPostId(getContext(), postList.get(i).getId());
                                        if (schedules != null && schedules.size() > 0) {
                                            for (int j=0;j<schedules.size();++j) {
                                                Alarm alarm = Accessor.Alarms.fetchByAlarmId(getActivity(), schedules.get(j).getAlarmId());
                                                schedules.get(j).setAlarm(alarm);
                                            }
                                        }
                                        postList.get(i).setSchedules(schedules);
                                        // Set on both the list entry and the adapter item at the
                                        // same index, so whichever instance the row renders
                                        // carries the schedules.
                                        postAdapter.getItem(i).setSchedules(schedules);

                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                postAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            }
                        }).start();
                    }
                });


            }
        }).start();
    }

    /**
     * Selection mode means at least one post is selected. It drives tap handling, the FAB icon and
     * the FAB action.
     */
    private boolean isInSelectionMode() {
        return postAdapter.getSelection().size() > 0;
    }

    /**
     * In selection mode a tap toggles that row. Otherwise the adapter's item is looked up in
     * postList, so a filtered or sorted view still opens options for the right post.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isInSelectionMode()) {
            updateSelection(parent, view, position);
        } else {
            showOptionsDialog(postList.indexOf(parent.getAdapter().getItem(position)));
        }
    }

    /**
     * A long press always toggles selection and consumes the event, so no ordinary click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        updateSelection(parent, view, position);
        return true;
    }

    /**
     * Flips the post's flag, redraws that row by rebinding the existing view through getView, then
     * refreshes the FAB icon and count label.
     */
    private void updateSelection(AdapterView<?> parent, View view, int position) {
        if (((Post) parent.getAdapter().getItem(position)).isSelected()) {
            ((Post) parent.getAdapter().getItem(position)).setIsSelected(false);
        } else {
            ((Post) parent.getAdapter().getItem(position)).setIsSelected(true);
        }
        parent.getAdapter().getView(position, view, null);
        updateUIStates();
    }

    /**
     * The label shows selected over visible posts, e.g. 2 selected among 5 visible gives "2/5
     * Posts". Any exception, such as postAdapter still being null inside isInSelectionMode, skips
     * the remaining updates silently.
     */
    private void updateUIStates() {
        try {
            if (isInSelectionMode()) {
                fab.setImageResource(R.mipmap.ic_action_delete);
            } else {
                fab.setImageResource(R.mipmap.ic_communication_message);
            }
            if (postAdapter != null) {
                setLabel(postAdapter.getSelection().size() + "/" + postAdapter.getCount() + " Posts");
            } else {
                setLabel("0/0 Posts");
            }
            if (postAdapter != null && postAdapter.getCount() == 0) {
                tvEmptyList.setVisibility(View.VISIBLE);
            } else {
                tvEmptyList.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                respondToFabClick();
                break;
        }
    }

    /**
     * In selection mode the host is notified and deletion of all selected posts is offered.
     * Otherwise a three-column bottom grid of post options appears, and the chosen grid position
     * becomes the post type passed to PostActivity.
     */
    private void respondToFabClick() {
        if (isInSelectionMode()) {
            onFabClickListener.onFabClick();
            showDeleteDialog();
        } else {
            DialogPlus dialog = DialogPlus.newDialog(getActivity())
                    .setContentHolder(new GridHolder(3))
                    .setGravity(Gravity.BOTTOM)
                    .setAdapter(new OptionsAdapter(getActivity(), true, Option.getPostOptions()))
                    .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {

                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            dialog.dismiss();
                            startPostActivity(position);
                        }
                    })
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
            dialog.show();
        }
    }

    private void startPostActivity(int postType) {
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("post type", postType);
        getActivity().startActivity(intent);
    }

    /**
     * The item index picks the action. "Logs" opens the creator-account picker in logs mode and
     * "Advanced options..." opens a second menu. An unknown index returns without dismissing,
     * while every handled choice dismisses after starting its action.
     */
    private void showOptionsDialog(final int position) {
        new MaterialDialog.Builder(getActivity())
                .items("Delete", "Preview", "Repost", "Logs", "Edit title", "Advanced options...")
                .adapter(null, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                showDeleteDialog(position);
                                break;

                            case 1:
                                showSpinPreviewDialog(position);
                                break;

                            case 2:
                                postAgain(position);
                                break;

                            case 3:
                                showAccountsDialogUsed(position, false);
                                break;

                            case 4:
                                showEditTitleDialog(position);
                                break;

                            case 5:
                                showAdvancedOptionsDialog(position);
                                break;

                            default:
                                return;
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * autoDismiss(false) keeps the dialog open for SPIN NEXT, which refills the fields in place.
     * DELETE and REPOST dismiss it themselves. The custom view's widgets are bound into the shared
     * Spin fields used by spinNext and the watcher.
     */
    private void showSpinPreviewDialog(final int position) {
        final Post post = postList.get(position);
        final MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .autoDismiss(false)
                .title("Preview")
                .customView(R.layout.custom_spin_syntax_preview, true)
                .positiveText("SPIN NEXT")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        spinNext(post);
                    }
                }).negativeText("DELETE")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                            showDeleteDialog(position);
                        dialog.dismiss();
                    }
                })
                .neutralText("REPOST")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        postAgain(position);
                    }
                })
                .show();
        View view = materialDialog.getCustomView();

        llMessageSpin = (LinearLayout) view.findViewById(R.id.ll_message);
        llLinkDescriptionContentSpin = (LinearLayout) view.findViewById(R.id.ll_link_description_content);
        llWebLinkSpin = (LinearLayout) view.findViewById(R.id.ll_web_link);
        llPictureLinkSpin = (LinearLayout) view.findViewById(R.id.ll_picture_link);
        llPictureTitleSpin = (LinearLayout) view.findViewById(R.id.ll_picture_title);
        llPictureDescriptionSpin = (LinearLayout) view.findViewById(R.id.ll_picture_description);
        etPostSpin = (MaterialEditText) view.findViewById(R.id.et_post);
        etLinkSpin = (MaterialEditText) view.findViewById(R.id.et_post_link);
        etPictureSpin = (MaterialEditText) view.findViewById(R.id.et_post_picture);
        etNameSpin = (MaterialEditText) view.findViewById(R.id.et_post_name);
        etDescriptionSpin = (MaterialEditText) view.findViewById(R.id.et_post_description);
        etCaptionSpin = (MaterialEditText) view.findViewById(R.id.et_post_caption);
        // Both fields share the watcher that shows or hides the link description section. They are
        // attached before the texts are set below, so the initial contents already decide its
        // visibility.
        etPictureSpin.addTextChangedListener(new CustomSpinTextWatcher());
        etLinkSpin.addTextChangedListener(new CustomSpinTextWatcher());

        ivSelectPhotoSpin = (ImageView) view.findViewById(R.id.iv_select_photo);
        ivPreviewLinkSpin = (ImageView) view.findViewById(R.id.iv_preview_link);
        fabSpin = (FloatingActionButton) view.findViewById(R.id.fab);

        // Every field is filled through Utils.spin from the stored post. The same calls are
        // repeated in spinNext for each new preview.
        etPostSpin.setText(Utils.spin(post.getPost()));
        etPictureSpin.setText(Utils.spin(post.getPostPicture()));
        etLinkSpin.setText(Utils.spin(post.getPostLink()));

        ivSelectPhotoSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews the picture only when the field has text. The false argument hides the
                // dialog's confirm button.
                if (etPictureSpin.getText() != null && etPictureSpin.getText().toString().length() > 0)
                    showSelectImageDialog(etPictureSpin.getText().toString(), false);
            }
        });

        // Opens the link preview only for non-empty link text.
        ivPreviewLinkSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etLinkSpin.getText() != null && etLinkSpin.getText().toString().length() > 0) {
                    previewLink(etLinkSpin.getText().toString());
                }
            }
        });

        etNameSpin.setText(Utils.spin(post.getPostName()));
        etDescriptionSpin.setText(Utils.spin(post.getPostDescription()));
        etCaptionSpin.setText(Utils.spin(post.getPostCaption()));

        fabSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinNext(post);
            }
        });

        // Type 0 hides the web link and picture link rows. Type 1 hides the message and web link
        // rows, relabels the picture and caption fields and hides the title and description rows.
        // Any other type leaves every row visible.
        switch (post.getPostType()) {
            case 0:
                llWebLinkSpin.setVisibility(View.GONE);
                llPictureLinkSpin.setVisibility(View.GONE);
                break;

            case 1:
                llMessageSpin.setVisibility(View.GONE);
                llWebLinkSpin.setVisibility(View.GONE);
                etPictureSpin.setFloatingLabelText("Photo");
                etCaptionSpin.setFloatingLabelText("Photo Caption");
                llPictureTitleSpin.setVisibility(View.GONE);
                llPictureDescriptionSpin.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The link passes through Utils.spin again before it is opened. The toast branch only covers a
     * null link.
     */
    private void previewLink(String link) {
        if (link != null) {
            startWebActivity(getActivity(), Utils.spin(link), "Link Preview");
        } else {
            Notification.toast(getActivity(), "No link to preview");
        }
    }

    /**
     * Passes the link under the "payment link" extra key and the title under "page title".
     */
    private void startWebActivity(Context context, String link, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("payment link", link);
        intent.putExtra("page title", title);

        context.startActivity(intent);

    }

    /**
     * Picasso shows user_pic while loading and on a load error. If building the request throws at
     * once, user_pic is loaded directly instead. The select parameter only decides whether the
     * FAB, which simply closes the dialog, is visible.
     */
    private void showSelectImageDialog(final String link, boolean select) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.image_preview, true)
                .show();
        View view = dialog.getView();
        ImageView ivPreview = (ImageView) view.findViewById(R.id.iv_preview);
        try {
            Picasso.with(getActivity())
                    .load(Utils.spin(link))
                    .placeholder(R.drawable.user_pic)
                    .error(R.drawable.user_pic)
                    .into(ivPreview);
        } catch (Exception e) {
            Picasso.with(getActivity()).load(R.drawable.user_pic).into(ivPreview);
        }

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setVisibility(select ? View.VISIBLE : View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Regenerates every field from the same post. The type switch only ever hides rows and never
     * shows them again.
     */
    private void spinNext(Post post) {
        etPostSpin.setText(Utils.spin(post.getPost()));
        etPictureSpin.setText(Utils.spin(post.getPostPicture()));
        etLinkSpin.setText(Utils.spin(post.getPostLink()));

        etNameSpin.setText(Utils.spin(post.getPostName()));
        etDescriptionSpin.setText(Utils.spin(post.getPostDescription()));
        etCaptionSpin.setText(Utils.spin(post.getPostCaption()));

        switch (post.getPostType()) {
            case 0:
                llWebLinkSpin.setVisibility(View.GONE);
                llPictureLinkSpin.setVisibility(View.GONE);
                break;

            case 1:
                llMessageSpin.setVisibility(View.GONE);
                llWebLinkSpin.setVisibility(View.GONE);
                etPictureSpin.setFloatingLabelText("Photo");
                etCaptionSpin.setFloatingLabelText("Photo Caption");
                llPictureTitleSpin.setVisibility(View.GONE);
                llPictureDescriptionSpin.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The input must be 1 to 128 characters, and the counter turns red outside that range. The
     * field is prefilled with the current title or "". Empty input is ignored by the callback, so
     * a title can be changed but not cleared. A change is shown at once and saved in the
     * background.
     */
    private void showEditTitleDialog(final int position) {
        new MaterialDialog.Builder(getActivity())
                .title("Edit post title")
                .content("Enter descriptive title for your post")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .inputRangeRes(1, 128, R.color.red)
                .input("Morning marketing", postList.get(position).getTitle() == null ? "" : postList.get(position).getTitle(), true, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (input != null && input.length() > 0) {
                                    postList.get(position).setTitle(input.toString());
                                    postAdapter.notifyDataSetChanged();
                                    updatePostInDatabase(position);
                                }
                            }
                        }
                )
                .positiveText("APPLY")
                .show();
    }

    /**
     * "Add+" re-queues the post as post or comment, "Remove-" takes it off the running list,
     * "Advanced delete" opens the account picker in delete mode, "Bump" picks a post type for
     * CommentActivity and "Schedules" manages alarms. Other indices return without dismissing.
     */
    private void showAdvancedOptionsDialog(final int position) {
        new MaterialDialog.Builder(getActivity())
                .items("Add+", "Remove-", "Advanced delete", "Bump", "Schedules")
                .adapter(null, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                showPostOrCommentDialog(position);
                                break;

                            case 1:
                                removeFromCurrentPosts(position);
                                break;

                            case 2:
                                showAccountsDialogUsed(position, true);
                                break;

                            case 3:
                                showSelectTypeDialog(position);
                                break;

                            case 4:
                                showSchedulesDialog(position);
                                break;

                            default:
                                return;
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * With schedules present, their alarms are listed. ADD opens AlarmsActivity for this post, and
     * DELETE ALL removes the post's schedules in the background then reloads via populate(), which
     * fetches schedules again. Tapping an alarm hands the schedule at the same position to the
     * delete dialog. Without schedules, only an ADD prompt is shown.
     */
    private void showSchedulesDialog(final int position) {
        if (postList.get(position).getSchedules() != null && postList.get(position).getSchedules().size() > 0) {
            alarmsDialog = new MaterialDialog.Builder(getActivity())
                    .title("Schedules")
                    .customView(R.layout.custom_list_preview, false)
                    .positiveText("ADD")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startScheduleActivity(position);
                            dialog.dismiss();
                        }
                    })
                    .negativeText("DELETE ALL")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    Accessor.Schedules.deleteBySchedules(getActivity(), postList.get(position).getSchedules());
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    populate();
                                }
                            }.execute();

                            dialog.dismiss();
                        }
                    })
                    .show();
            final View view = alarmsDialog.getCustomView();

            ListView lvAlarms = (ListView) view.findViewById(R.id.scroll);
            List<Alarm> alarms = Schedule.getAlarms(postList.get(position).getSchedules());
            final List<Schedule> schedules = postList.get(position).getSchedules();

            lvAlarms.setAdapter(new AlarmsAdapter(getActivity(), alarms));
            lvAlarms.setOnItemClickListener(new CustomAlarmOnItemClickListener(schedules));
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title("Schedules")
                    .content("No schedules found for this post.")
                    .positiveText("ADD")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startScheduleActivity(position);
                        }
                    })
                    .show();
        }


    }

    /**
     * Zero-pads hour and minute, so 7 and 5 give "07:05" and 14 and 30 give "14:30". After OK the
     * schedule is deleted in the background and the list reloads.
     */
    private void showDeleteScheduleDialog(final Schedule schedule) {
        Alarm alarm = schedule.getAlarm();
        String time = (alarm.getHour() < 10 ? "0" + alarm.getHour() : alarm.getHour()) + ":" + (alarm.getMinute() < 10 ? "0" + alarm.getMinute() : alarm.getMinute());
        new MaterialDialog.Builder(getActivity())
                .title("Delete schedule")
                .content("Delete " + time + " " + alarm.getName() + " schedule")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                Accessor.Schedules.delete(getActivity(), schedule);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                super.onPostExecute(o);
                                populate();
                            }
                        }.execute();
                    }
                })
                .show();
    }

    /**
     * Saves the post at this position in the background. No refresh follows, since callers redraw
     * before calling.
     */
    private void updatePostInDatabase(final int position) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                Accessor.Posts.update(getActivity(), postList.get(position));
                return null;
            }
        }.execute();
    }

    /**
     * The alarm screen receives only the post id under the "post id" extra.
     */
    private void startScheduleActivity(int position) {
        Intent intent = new Intent(getActivity(), AlarmsActivity.class);
        intent.putExtra("post id", postList.get(position).getId());
        startActivity(intent);
    }

    /**
     * Opens the delete screen inside the account's own package, passing a one-post list and the
     * account as strings. Its result returns to onActivityResult under SELECT_POSTS.
     */
    private void startAdvanceDeleteActivity(Account account, int position) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(account.getPackageName(), "com.welrilix.blu_user.DeleteActivity"));
        List<Post> posts = new ArrayList<>();
        posts.add(postList.get(position));
        intent.putExtra(Constant.DeleteActivity.POSTS, Post.getListAsString(posts));
        intent.putExtra(Constant.Account.ACCOUNT, Account.getAsString(account));
        startActivityForResult(intent, Constant.DeleteActivity.SELECT_POSTS);
    }

    /**
     * Lists every account through the shared accountsAdapter. The delete flag chooses advanced
     * delete over logs when an installed account is tapped.
     */
    private void showAccountsDialog(final int position, boolean delete) {
        accountsDialog = new MaterialDialog.Builder(getActivity())
                .title("Select account")
                .customView(R.layout.custom_list_preview, false)
                .positiveText("RE-INITIALISE")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        initialiseAccounts();
                    }
                })
                .show();
        final View view = accountsDialog.getCustomView();

        ListView lvFacebookApps = (ListView) view.findViewById(R.id.scroll);

        lvFacebookApps.setAdapter(accountsAdapter);
        lvFacebookApps.setOnItemClickListener(new CustomOnItemClickListener(accounts, position, delete));
    }

    /**
     * With no usable creator records (null, empty or a null first entry), the full account list
     * opens and "No records" is shown. Otherwise only the recorded creators are listed, and SHOW
     * ALL switches to every account. The adapter and the click listener each parse the same
     * creator string, so their positions line up.
     */
    private void showAccountsDialogUsed(final int position, final boolean delete) {
        if (Account.getListFromString(postList.get(position).getCreator()) == null || Account.getListFromString(postList.get(position).getCreator()).size() < 1 || Account.getListFromString(postList.get(position).getCreator()).get(0) == null) {
            showAccountsDialog(position, delete);
            Notification.toast(getActivity(), "No records");
        } else {

            accountsDialog = new MaterialDialog.Builder(getActivity())
                    .title("Select account")
                    .customView(R.layout.custom_list_preview, false)
                    .positiveText("RE-INITIALISE")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            initialiseAccounts();
                        }
                    })
                    .negativeText("SHOW ALL")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                showAccountsDialog(position, delete);
                        }
                    })
                    .show();

            accountsAdapterUsed = new AccountsAdapter(getActivity(), Account.getListFromString(postList.get(position).getCreator()));

            ListView lvFacebookApps = (ListView) accountsDialog.getCustomView().findViewById(R.id.scroll);

            lvFacebookApps.setAdapter(accountsAdapterUsed);
            lvFacebookApps.setOnItemClickListener(new CustomOnItemClickListener(Account.getListFromString(postList.get(position).getCreator()), position, delete));
        }
    }

    /**
     * Same option grid as the FAB. The chosen grid position is passed as the post type to
     * CommentActivity together with the post.
     */
    private void showSelectTypeDialog(final int position) {
        DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setContentHolder(new GridHolder(3))
                .setGravity(Gravity.BOTTOM)
                .setAdapter(new OptionsAdapter(getActivity(), true, Option.getPostOptions()))
                .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {

                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int newPosition) {
                        dialog.dismiss();
                        startCommentActivity(position, newPosition);
                    }
                })
                .setExpanded(false)
                .setCancelable(true)
                .create();
        dialog.show();
    }

    /**
     * Preselects the post's current kind. The choice sets the comment flag in memory before the
     * add dialog sends the post, so the broadcast carries the new kind.
     */
    private void showPostOrCommentDialog(final int position) {
        new MaterialDialog.Builder(getActivity())
                .items("Post", "Comment")
                .itemsCallbackSingleChoice(postList.get(position).isComment() ? 1 : 0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                        if (which == 1) {
                            postList.get(position).setComment(true);
                        } else {
                            postList.get(position).setComment(false);
                        }
                        addToCurrentPosts(position);
                        postAdapter.notifyDataSetChanged();
                        materialDialog.dismiss();
                        return true;
                    }
                })
                .show();
    }

    /**
     * OK takes the post off the service's running list, and REPOST opens it in the editor instead.
     */
    private void removeFromCurrentPosts(final int position) {
        new MaterialDialog.Builder(getActivity())
                .content("Remove from the list of Facebook posts running")
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        removeFromList(position);
                    }
                })
                .negativeText("REPOST")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        postAgain(position);
                    }
                })
                .show();
    }

    /**
     * Broadcasts the removal, then clears the local posting flags and redraws right away without
     * waiting for the service. The database copy is not touched here.
     */
    private void removeFromList(int position) {
        Intent intent = new Intent(Constant.PostService.Communication.ACTION);
        intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_REMOVE_POST);
        intent.putExtra(Constant.PostService.POST, Post.getAsString(postList.get(position)));
        getActivity().sendBroadcast(intent);

        postList.get(position).setIsBeingPosted(false);
        postList.get(position).setIsCurrentlyPosted(false);
        postAdapter.notifyDataSetChanged();

        Notification.toast(getActivity(), "post removed");
    }

    /**
     * The "Random" box starts checked when Settings says random posting is on. A choice stores the
     * new setting and sends the post with that random flag. EDIT opens the post in the editor
     * instead.
     */
    private void addToCurrentPosts(final int position) {
        new MaterialDialog.Builder(getActivity())
                .content("Add to the list of Facebook posts running")
                .items("Random")
                .itemsCallbackMultiChoice(Settings.isRandomPosting(getActivity()) ? new Integer[]{0} : null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
                        Settings.setRandomPosting(getActivity(), integers.length > 0);
                        addToList(position, integers.length > 0);
                        return false;
                    }
                })
                .positiveText("OK")
                .negativeText("CANCEL")
                .neutralText("EDIT")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        postAgain(position);
                    }
                })
                .show();
    }

    /**
     * Asks the service to add the post, marked as needing FEATURE_ADD, with the random flag under
     * POST_DESIGN. The toast appears as soon as the broadcast is sent, whatever the service does
     * with it.
     */
    private void addToList(int position, boolean random) {
        Intent intent = new Intent(Constant.PostService.Communication.ACTION);
        intent.putExtra(Constant.Feature.REQUIRE_FEATURE, Constant.Feature.FEATURE_ADD);
        intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_ADD_POST);
        intent.putExtra(Constant.PostService.POST, Post.getAsString(postList.get(position)));
        intent.putExtra(Constant.PostService.POST_DESIGN, random);
        getActivity().sendBroadcast(intent);
        Notification.toast(getActivity(), "post added");
    }

    /**
     * Opens the logs screen inside the account's own package with the serialised post.
     */
    private void startLogsActivity(Account account, int position) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(account.getPackageName(), "com.welrilix.blu_user.LogsActivity"));
        intent.putExtra(Constant.LogsActivity.POST, Post.getAsString(postList.get(position)));
        getActivity().startActivity(intent);
    }

    /**
     * Passing the Post object itself as an extra requires Post to be Serializable or Parcelable.
     */
    private void postAgain(int position) {
        Intent intent = new Intent(getActivity(), PostActivity.class);
        intent.putExtra("post", postList.get(position));
        startActivity(intent);
    }

    /**
     * Missing creator records only produce the "No records" toast. CommentActivity is started
     * either way.
     */
    private void startCommentActivity(int position, int postType) {
        if (Account.getListFromString(postList.get(position).getCreator()) == null || Account.getListFromString(postList.get(position).getCreator()).size() < 1 || Account.getListFromString(postList.get(position).getCreator()).get(0) == null) {
            Notification.toast(getActivity(), "No records");
        }

        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("post", postList.get(position));
        intent.putExtra("post type", postType);
        getActivity().startActivity(intent);
    }

    /**
     * The content is the trimmed message if non-blank, else the trimmed link, else the trimmed
     * picture. For example, message "  hi " shows "hi". If trimming throws, the same order is used
     * with untrimmed values. REPOST opens the editor and DELETE asks to delete the post.
     */
    private void showQuickPreviewDialog(final int position) {
        Post post = postList.get(position);
        String content;
        try {
            if (post.getPost() != null && post.getPost().trim().length() > 0) {
                content = post.getPost().trim();
            } else if (post.getPostLink() != null && post.getPostLink().trim().length() > 0) {
                content = post.getPostLink().trim();
            } else {
                content = post.getPostPicture().trim();
            }
        } catch (Exception e) {
            if (post.getPost() != null && post.getPost().trim().length() > 0) {
                content = post.getPost();
            } else if (post.getPostLink() != null && post.getPostLink().trim().length() > 0) {
                content = post.getPostLink();
            } else {
                content = post.getPostPicture();
            }
        }

        new MaterialDialog.Builder(getActivity())
                .content(content)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        postAgain(position);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        showDeleteDialog(position);
                    }
                })
                .neutralText("DELETE")
                .negativeText("REPOST")
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * After OK a worker thread deletes the post and its schedules and asks the service to drop its
     * logs. The UI thread then removes it from postList, redraws and reloads from the database.
     * The toast is shown before the worker finishes.
     */
    private void showDeleteDialog(final int position) {
        new MaterialDialog.Builder(getActivity())
                .content("Delete this post?")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Accessor.Posts.delete(getActivity(), postList.get(position));
                                Accessor.Schedules.deleteByPostId(getActivity(), postList.get(position).getId());
                                List<Post> posts = new ArrayList<>();
                                posts.add(postList.get(position));
                                requestDeleteLogs(posts);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        postList.remove(posts.get(0));
                                        postAdapter.notifyDataSetChanged();
                                        populate();
                                    }
                                });
                            }
                        }).start();

                        Notification.toast(getActivity(), "1 post deleted");
                    }
                })
                .positiveText(R.string.ok)
                .negativeText("CANCEL")
                .show();
    }

    /**
     * The count is taken when the dialog is built, so 3 selected posts ask "Delete 3 posts?".
     * After OK the selected posts, their schedules and their logs are removed off the UI thread,
     * and populate() then rebuilds the list, clearing the selection.
     */
    private void showDeleteDialog() {
        final int postsDeleted = postAdapter.getSelection().size();
        new MaterialDialog.Builder(getActivity())
                .content("Delete " + postAdapter.getSelection().size() + (postsDeleted == 1 ? " post?" : " posts?"))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Accessor.Posts.deleteByPosts(getActivity(), postAdapter.getSelection());
                                Accessor.Schedules.deleteByPosts(getActivity(), postAdapter.getSelection());
                                requestDeleteLogs(postAdapter.getSelection());
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        populate();
                                    }
                                });
                            }
                        }).start();

                        Notification.toast(getActivity(), postAdapter.getSelection().size() + " " + (postsDeleted == 1 ? " post" : " posts") + " deleted");
                    }
                })
                .positiveText(R.string.ok)
                .negativeText("CANCEL")
                .show();
    }

    /**
     * Asks the service to delete the logs of the given posts, sent as one serialised list.
     */
    private void requestDeleteLogs(List<Post> posts) {
        Intent intent = new Intent(Constant.PostService.Communication.ACTION);
        intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_DELETE_LOGS);
        intent.putExtra(Constant.PostService.POSTS, Post.getListAsString(posts));
        getActivity().sendBroadcast(intent);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the call is wrapped and only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(postUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the posts, re-registers the receiver and asks for fresh states, so changes made
     * while paused show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        populate();
        getActivity().registerReceiver(postUpdateReceiver, new IntentFilter(Constant.PostService.Communication.ACTION));
        requestNotification();
    }

    /**
     * Only a SELECT_POSTS result carrying SELECTED_POSTS continues to the advanced delete
     * confirmation, using the first returned post. A SELECT_POSTS result with any other code does
     * nothing. Every other request code triggers the Facebook SDK's asynchronous access-token
     * refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.DeleteActivity.SELECT_POSTS) {
            if (resultCode == Constant.DeleteActivity.SELECTED_POSTS) {
                List<GraphObject> graphObjectList = GraphObject.getListFromString(data.getStringExtra(Constant.DeleteActivity.GRAPH_OBJECTS));
                Post post = Post.getListFromString(data.getStringExtra(Constant.DeleteActivity.POSTS)).get(0);
                Account account = Account.getFromString(data.getStringExtra(Constant.Account.ACCOUNT));
                showDeletePostsFromFacebookDialog(account, post, graphObjectList);
                updateUIStates();
            }
        } else {
            AccessToken.refreshCurrentAccessTokenAsync();
        }
    }

    /**
     * A null account only shows "No records". Otherwise the count is pluralised, so 1 gives "1
     * post" and 3 gives "3 posts", and OK starts the delete service.
     */
    private void showDeletePostsFromFacebookDialog(final Account account, final Post post, final List<GraphObject> graphObjectList) {
        if (account == null) {
            Notification.toast(getActivity(), "No records");
        } else {
            new MaterialDialog.Builder(getActivity())
                    .title("Advanced delete")
                    .content(graphObjectList.size() + (graphObjectList.size() > 1 ? " posts" : " post") + " will be deleted from Facebook posts made by " + account.getUsername())
                    .positiveText("OK")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            startDeleteService(account, post, graphObjectList);
                        }
                    })
                    .show();
        }
    }

    /**
     * Re-checks that the account's package is installed, then starts its RequestService with
     * TYPE_DELETE, the chosen graph objects, a one-post list, GRAPH_OBJECT_TYPE false and
     * FEATURE_NONE.
     */
    private void startDeleteService(Account account, Post post, List<GraphObject> graphObjectList) {
        List<Post> posts = new ArrayList<>();
        posts.add(post);

        if (isPackageInstalled(account.getPackageName())) {
            Intent intent = new Intent();
            intent.putExtra(Constant.PostService.GRAPH_OBJECT_TYPE, false);
            intent.putExtra(Constant.Feature.REQUIRE_FEATURE, Constant.Feature.FEATURE_NONE);
            intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_DELETE);
            intent.putExtra(Constant.PostService.GRAPH_OBJECTS, GraphObject.getListAsString(graphObjectList));
            intent.putExtra(Constant.PostService.POSTS, Post.getListAsString(posts));
            intent.setComponent(new ComponentName(account.getPackageName(), "com.welrilix.blu_user.service.RequestService"));
            getActivity().startService(intent);
        } else {
            Notification.toast(getActivity(), "Account not installed");
        }
    }

    /**
     * Holds the account list shown in the dialog, the post's index into postList and the mode,
     * logs or advanced delete. The field position is the post index, while the click's position
     * parameter is the account row.
     */
    private class CustomOnItemClickListener implements AdapterView.OnItemClickListener {
        private List<Account> accountList = new ArrayList<>();
        private boolean delete = false;
        private int position = 0;

        public CustomOnItemClickListener(List<Account> accounts, int position, boolean delete) {
            this.accountList = accounts;
            this.delete = delete;
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // An empty or null account list leaves the tap unhandled and the dialog open.
            if (accountList == null || accountList.size() < 1) {

            } else {
                // Acts only when the account is flagged installed and its package is still
                // present. Otherwise an open-or-install prompt is shown, whose texts and action
                // repeat the same test, so the open branch applies only if that test has become
                // true in between.
                if (accountList.get(position).isInstalled() && isPackageInstalled(accountList.get(position).getPackageName())) {
                    if (delete) {
                        startAdvanceDeleteActivity(accountList.get(position), this.position);
                    } else {
                        startLogsActivity(accountList.get(position), this.position);
                    }
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(accountList.get(position).isInstalled() && isPackageInstalled(accountList.get(position).getPackageName()) ? "OPEN" : "INSTALL")
                            .content(accountList.get(position).isInstalled() && isPackageInstalled(accountList.get(position).getPackageName()) ? "Open and manage " + accountList.get(position).getUsername() : "Install this account from Google Play")
                            .positiveText(accountList.get(position).isInstalled() && isPackageInstalled(accountList.get(position).getPackageName()) ? "OPEN" : "INSTALL")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (accountList.get(position).isInstalled() && isPackageInstalled(accountList.get(position).getPackageName())) {
                                        openAccount(accountList.get(position));
                                    } else {
                                        installAccount(accountList.get(position));
                                    }
                                }
                            })
                            .show();
                }
                // Any tap on a non-empty list closes the account dialog, whichever branch ran.
                accountsDialog.dismiss();
            }
        }
    }

    /**
     * Tapping an alarm closes the schedules dialog and offers to delete the schedule at that row.
     */
    private class CustomAlarmOnItemClickListener implements AdapterView.OnItemClickListener {
        private final List<Schedule> schedules;

        public CustomAlarmOnItemClickListener(List<Schedule> schedules) {
            this.schedules = schedules;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            alarmsDialog.dismiss();
            showDeleteScheduleDialog(schedules.get(position));
        }
    }

    /**
     * Hides the link description section only when the edited text and the picture field are both
     * empty. When the picture field changes, both checks read the picture text, so the section
     * follows the picture alone. When the link field changes, it shows if either the link or the
     * picture has text.
     */
    private class CustomSpinTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((s == null || s.toString().length() <= 0) && (etPictureSpin.getText() == null || etPictureSpin.getText().toString().length() <= 0)) {
                llLinkDescriptionContentSpin.setVisibility(View.GONE);
            } else {
                llLinkDescriptionContentSpin.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
