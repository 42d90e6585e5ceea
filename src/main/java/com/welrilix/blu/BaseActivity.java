/*
 * Gives every screen a shared toolbar setup and makes the toolbar's up arrow behave like the back
 * button.
 */
package com.welrilix.blu;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: an AppCompatActivity, so each screen can set its Toolbar as the
 * action bar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Sets the layout's toolbar as the action bar, with up navigation back to the caller.
     */
    protected void setUpToolbar() {
        // Must run after setContentView with a layout that holds R.id.toolbar, or the action bar
        // is null on the next line.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to whatever screen started this one, not to a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
