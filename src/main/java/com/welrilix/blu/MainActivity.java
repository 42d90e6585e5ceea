/*
 * Hosts the post list fragment and acts as its listener. The fragment reports its label, which
 * becomes the toolbar title, and whether its search bar shows, which hides or restores that title.
 * The settings item opens the settings screen; every other menu item goes on to BaseActivity and
 * from there to the fragment.
 */
package com.welrilix.blu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.welrilix.blu.fragment.PostsFragment;
import com.welrilix.blu.interfaces.OnFragmentListener;
import com.welrilix.blu.listener.OnFabClickListener;
import com.welrilix.blu.notification.Notification;

/**
 * The start: hosts PostsFragment under the toolbar, which shows the fragment's label.
 */
public class MainActivity extends BaseActivity implements OnFabClickListener, OnFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set directly rather than through setUpToolbar, so the start screen has no up arrow.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After a recreation the fragment manager restores the fragment itself; adding it here
        // again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PostsFragment(), PostsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Search, sort and select all fall through to PostsFragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Items left unhandled return false here, which lets Android offer them to the fragments.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataChange(String label) {
        getSupportActionBar().setTitle(label);
    }

    /**
     * The search bar takes the title's place while it shows.
     */
    @Override
    public void isSearching(boolean searching) {
        getSupportActionBar().setDisplayShowTitleEnabled(!searching);
    }

    /**
     * The fragment asks to delete its selection itself.
     */
    @Override
    public void onFabClick() {
        Notification.log("MainActivity", "delete selection");
    }
}
