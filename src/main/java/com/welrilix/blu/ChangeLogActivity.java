/*
 * Shows each entry of the change_log string array as one plain text row, under the shared toolbar
 * with its up arrow.
 */
package com.welrilix.blu;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the change log of the present version (string-array change_log).
 */
public class ChangeLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_log);
        setUpToolbar();

        ListView listView = (ListView) findViewById(R.id.scroll);
        // The array is read from resources each time the screen is created.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.change_log)));
    }
}
