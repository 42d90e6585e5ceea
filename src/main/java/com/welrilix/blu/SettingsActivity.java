/*
 * Shows the settings screen: a sticky-header RecyclerView filled from Settings.getDefault, whose
 * rows are routed by position in itemHasBeenClicked to dialogs, other activities or a
 * single-choice option picker backed by PostSettings. A separate accounts list is held both in the
 * accounts field and in the items of accountsAdapter, and the two are always written together. On
 * creation, a worker thread checks which account packages are installed and asks each installed
 * one, through a started service, to report back. The replies arrive as broadcasts at
 * communicationReceiver, which copies them into both collections. The settings list is rebuilt
 * whenever the Facebook access token changes, on resume and after an option is changed.
 */
package com.welrilix.blu;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.melnykov.fab.FloatingActionButton;
import com.welrilix.blu.adapter.AccountsAdapter;
import com.welrilix.blu.adapter.SettingsAdapter;
import com.welrilix.blu.constants.Constant;
import com.welrilix.blu.constants.Constant.PostService.RequestType;
import com.welrilix.blu.fragment.dialog.Dialog;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.helper.PostSettings;
import com.welrilix.blu.helper.Settings;
import com.welrilix.blu.interfaces.OnRecyclerItemClickListener;
import com.welrilix.blu.notification.Notification;
import com.welrilix.blu.receiver.CommunicationReceiver;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

public class SettingsActivity extends BaseActivity {

    private RecyclerView lvSettings;
    private SettingsAdapter adapter;
    private FloatingActionButton fabSave;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Starts from Account.getDefault(). Incoming updates are matched to entries by id, and the
     * list order is the order shown in the accounts dialog, so a position from that dialog indexes
     * this list directly.
     */
    private List<Account> accounts = Account.getDefault();
    private AccountsAdapter accountsAdapter;
    /**
     * Kept as a field so the item click listener can dismiss the accounts dialog after it opens
     * its own open/install dialog.
     */
    private MaterialDialog accountsDialog;

    /**
     * Receives the account replies requested in initialiseAccounts; it is registered in onCreate
     * and onResume and unregistered in onPause.
     */
    private CommunicationReceiver communicationReceiver = new CommunicationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            Notification.log("SettingsActivity", "communication " + intent.toString());

            // TYPE_READ_ACCOUNT_INFO carries an updated account from one of the account apps
            int requestType = intent.getIntExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_UNKNOWN);
            if (requestType == RequestType.TYPE_READ_ACCOUNT_INFO) {
                // Every entry with a matching id gets all six fields overwritten. If no id
                // matches, nothing changes; if two entries share the id, each of them is updated.
                Account account = Account.getFromString(intent.getStringExtra(Constant.Account.ACCOUNT));
                for (int i = 0; i < accounts.size(); i++) {
                    if (account.getId() == accounts.get(i).getId()) {
                        accounts.get(i).setId(account.getId());
                        accounts.get(i).setUsername(account.getUsername());
                        accounts.get(i).setImageUrl(account.getImageUrl());
                        accounts.get(i).setLoggedIn(account.isLoggedIn());
                        accounts.get(i).setSubscribed(account.isSubscribed());
                        accounts.get(i).setInstalled(account.isInstalled());

                        // The same fields are written to the adapter's item at the same index, so
                        // the dialog shows the reply whether or not the adapter holds the same
                        // Account objects as the list.
                        accountsAdapter.getItem(i).setId(account.getId());
                        accountsAdapter.getItem(i).setUsername(account.getUsername());
                        accountsAdapter.getItem(i).setImageUrl(account.getImageUrl());
                        accountsAdapter.getItem(i).setLoggedIn(account.isLoggedIn());
                        accountsAdapter.getItem(i).setSubscribed(account.isSubscribed());
                        accountsAdapter.getItem(i).setInstalled(account.isInstalled());
                    }
                }
                // A failure while redrawing is only logged and does not escape the broadcast
                // callback.
                try {
                    accountsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        FacebookSdk.sdkInitialize(getApplicationContext());
        // The tracker rebuilds the settings list on any login or logout, so rows that depend on
        // the Facebook session refresh without leaving the screen.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                updateSettings();
            }
        };
        // initialise runs before tracking starts, so lvSettings already exists by the time a token
        // change can call updateSettings.
        initialise();
        accessTokenTracker.startTracking();
        registerReceiver(communicationReceiver, new IntentFilter(Constant.PostService.Communication.ACTION));

        // Accounts are set up after the receiver is registered, so replies from the services
        // started there can be caught.
        initialiseAccounts();
    }

    /**
     * Builds a new adapter over the same accounts list, then probes each package on a worker
     * thread; rows whose package is not found keep their current installed flag. This is called
     * from onCreate and from the accounts dialog's RE-INITIALISE button.
     */
    private void initialiseAccounts() {
        accountsAdapter = new AccountsAdapter(this, accounts);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < accounts.size(); i++) {
                    if (isPackageInstalled(accounts.get(i).getPackageName())) {
                        accounts.get(i).setInstalled(true);
                        accountsAdapter.getItem(i).setInstalled(true);

                        // ask the installed account app to report its account back
                        Intent intent = new Intent();
                        intent.putExtra(Constant.PostService.REQUEST_TYPE, RequestType.TYPE_SEND_ACCOUNT_INFO);
                        // The target service class name is fixed, so each account app is addressed
                        // at that same service name inside its own package.
                        intent.setComponent(new ComponentName(accounts.get(i).getPackageName(), "com.welrilix.blu_user.service.RequestService"));
                        startService(intent);
                    }
                }
            }
        }).start();
    }

    /**
     * Asks PackageManager for the package's info. A NameNotFoundException means the package is not
     * installed, so the trace is printed and false is returned.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appInstalled = false;
        }
        return appInstalled;
    }

    /**
     * The list view inside the custom layout is bound to the existing accountsAdapter, so updates
     * from the receiver redraw it while the dialog is open.
     */
    private void showAccountsDialog() {
        accountsDialog = new MaterialDialog.Builder(this)
                .title("Accounts")
                .customView(R.layout.custom_list_preview, false)
                .positiveText("RE-INITIALISE")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        initialiseAccounts();
                    }
                })
                .show();

        ListView lvAccounts = (ListView) accountsDialog.getCustomView().findViewById(R.id.scroll);
        lvAccounts.setAdapter(accountsAdapter);
        lvAccounts.setOnItemClickListener(new CustomOnItemClickListener());
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity; any
     * resulting failure from startActivity is caught and only logged.
     */
    private void openAccount(Account account) {
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(account.getPackageName());
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store app's details page first; if no activity handles that URI, it opens the web
     * page for the same package id instead.
     */
    private void installAccount(Account account) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + account.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + account.getPackageName())));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    /**
     * Both home and action_done leave the screen the same way as the save button, through
     * onBackPressed. Unmatched ids go to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_help:
                Dialog.showHelp(this);
                break;
            case R.id.action_done:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the toolbar, the vertical list, the save button and the click routing; the
     * sticky-header decoration is built over the adapter created here.
     */
    private void initialise() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvSettings = (RecyclerView) findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvSettings.setLayoutManager(linearLayoutManager);

        fabSave = (FloatingActionButton) findViewById(R.id.fab_save);
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter = new SettingsAdapter();
        adapter.addAll(Settings.getDefault(this));
        Notification.log("Adapter size:", adapter.getItemCount() + "");
        lvSettings.setAdapter(adapter);

        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        lvSettings.addItemDecoration(headersDecor);

        lvSettings.addOnItemTouchListener(new OnRecyclerItemClickListener(this, new OnRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemHasBeenClicked(position);
            }
        }));
    }

    /**
     * Rebuilds from scratch rather than updating in place: a new adapter is filled from
     * Settings.getDefault and set on the list. Any exception is logged, so callers such as the
     * token tracker cannot crash the activity through this path.
     */
    private void updateSettings() {
        try {
            adapter = new SettingsAdapter();
            adapter.addAll(Settings.getDefault(this));
            lvSettings.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions follow the order produced by Settings.getDefault. Positions 0 to 9, except 2, have
     * their own actions; every other position opens the picker for option position minus 1. For
     * example, position 2 picks option 1 and position 10 picks option 9.
     */
    private void itemHasBeenClicked(int position) {
        if (position == 0) {
            showAccountsDialog();
        } else if (position == 1) {
            Dialog.showGrantPermissionsDialog(this);
        } else if (position == 3) {
            // A thrown exception is treated the same as a missing profile: both show the login
            // toast and return before the alarms screen opens.
            try {
                if (Profile.getCurrentProfile() == null) {
                    Notification.toast(this, "Login with Facebook");
                    return;
                }
            } catch (Exception e) {
                Notification.toast(this, "Login with Facebook");
                return;
            }
            startAlarmsActivity();
        } else if (position == 4) {
            if (Profile.getCurrentProfile() != null) {
                Dialog.showPaymentDialog(this);
                // updateSettings runs as soon as showPaymentDialog returns.
                updateSettings();
            } else {
                Notification.toast(this, "Login with Facebook");
            }
        } else if (position == 5) {
            startDonateWebActivity();
        } else if (position == 6) {
            Dialog.showHelp(this);
        } else if (position == 7) {
            startBlogWebActivity();
        } else if (position == 8) {
            Dialog.showPolicy(this);
        } else if (position == 9) {
            startChangeLogActivity();
        } else {
            createSingleChoiceDialog(position - 1);
        }
    }

    /**
     * WebActivity receives its address under the "payment link" key and its title under "page
     * title", for the blog as for donations.
     */
    private void startBlogWebActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("payment link", "http://www.blog.example/");
        intent.putExtra("page title", "Blog");
        startActivity(intent);
    }

    private void startDonateWebActivity() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("payment link", "http://www.app.example/index.php/donate");
        intent.putExtra("page title", "Donate");
        startActivity(intent);
    }

    private void startAlarmsActivity() {
        Intent intent = new Intent(this, AlarmsActivity.class);
        startActivity(intent);
    }

    private void startChangeLogActivity() {
        Intent intent = new Intent(this, ChangeLogActivity.class);
        startActivity(intent);
    }

    /**
     * option indexes PostSettings.getOptionsList, whose entry is the array of choices shown. The
     * stored choice from PostSettings.getOption is preselected.
     */
    public void createSingleChoiceDialog(final int option) {
        List<String[]> list = PostSettings.getOptionsList();
        new MaterialDialog.Builder(this)
                .items(list.get(option))
                .itemsCallbackSingleChoice(
                        PostSettings.getOption(this, option),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The chosen index is stored, then the list is rebuilt so the row
                                // shows the new value; returning true lets the dialog accept the
                                // selection.
                                PostSettings.resetOption(SettingsActivity.this, option, which);
                                updateSettings();
                                return true;
                            }
                        })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result, whatever its codes, triggers an asynchronous refresh of the
        // Facebook token. A changed token then reaches updateSettings through the tracker.
        AccessToken.refreshCurrentAccessTokenAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tracking stops here, matching startTracking in onCreate.
        accessTokenTracker.stopTracking();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // the catch only logs that case.
        try {
            unregisterReceiver(communicationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every return to the screen, which picks up changes made in other
        // activities.
        updateSettings();
        registerReceiver(communicationReceiver, new IntentFilter(Constant.PostService.Communication.ACTION));
    }

    /**
     * For the tapped row, an account counts as installed only when both its stored flag and a
     * fresh package check agree. The title, text and button read OPEN when they do and INSTALL
     * otherwise. The same test is repeated on click, so the action matches the state at that
     * moment.
     */
    private class CustomOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            new MaterialDialog.Builder(SettingsActivity.this)
                    .title(accounts.get(position).isInstalled() && isPackageInstalled(accounts.get(position).getPackageName()) ? "OPEN" : "INSTALL")
                    .content(accounts.get(position).isInstalled() && isPackageInstalled(accounts.get(position).getPackageName()) ? "Open and manage " + accounts.get(position).getUsername(): "Install this account from Google Play")
                    .positiveText(accounts.get(position).isInstalled() && isPackageInstalled(accounts.get(position).getPackageName()) ? "OPEN" : "INSTALL")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (accounts.get(position).isInstalled() && isPackageInstalled(accounts.get(position).getPackageName())) {
                                openAccount(accounts.get(position));
                            } else {
                                installAccount(accounts.get(position));
                            }
                        }
                    })
                    .show();
            // The accounts dialog is closed as soon as the follow-up dialog is shown.
            accountsDialog.dismiss();
        }
    }
}
