/*
 * Lists the stored alarms, each filled with its schedules, and either picks one for a post or
 * manages them. With a "post id" extra other than -1, a tap adds a post schedule to that alarm and
 * closes the screen; without one, a long tap starts a multi-selection that later taps extend. The
 * floating button deletes the selection after a prompt, or leads through a name dialog and a time
 * picker to add an alarm. Every change, and every return to the screen, goes through populate,
 * which rebuilds the adapter from the database and so drops the selection.
 */
package com.welrilix.blu;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;
import com.welrilix.blu.adapter.AlarmsAdapter;
import com.welrilix.blu.constants.Constant;
import com.welrilix.blu.database.Accessor;
import com.welrilix.blu.notification.Notification;
import com.welrilix.blu.scheduler.Alarm;
import com.welrilix.blu.scheduler.Schedule;

import java.util.Calendar;
import java.util.List;

/**
 * The alarms with their schedules. Started with "post id", a tap schedules that post on an alarm.
 */
public class AlarmsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    private ListView listView;
    private TextView tvEmptyList;
    private FloatingActionButton fab;
    private AlarmsAdapter adapter;
    /**
     * -1 when the extra is missing, which turns off the pick-a-post branch of onItemClick.
     */
    private int postId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarms);
        setUpToolbar();

        postId = getIntent().getIntExtra("post id", -1);
        listView = (ListView) findViewById(R.id.scroll);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        tvEmptyList = (TextView) findViewById(R.id.tv_empty_list);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate keeps the list current after other screens change
        // the database.
        populate();
    }

    private void populate() {
        List<Alarm> alarms = Accessor.Alarms.fetchAll(this);
        for (Alarm alarm : alarms) {
            // Each alarm gets its schedules by a separate query, so N alarms cost N+1 fetches.
            alarm.setSchedules(Accessor.Schedules.fetchByAlarmId(this, alarm.getId()));
        }
        // A new adapter over freshly fetched Alarm objects, so any earlier selection is gone after
        // this.
        adapter = new AlarmsAdapter(this, alarms);
        listView.setAdapter(adapter);
        updateUIStates();
    }

    private void updateUIStates() {
        // The icon tells which action onClick will take: delete while anything is selected, add
        // otherwise.
        fab.setImageResource(adapter.getSelection().size() > 0 ? R.mipmap.ic_action_delete : R.mipmap.ic_communication_message);
        tvEmptyList.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void toggleSelection(int position) {
        Alarm alarm = adapter.getItem(position);
        alarm.setIsSelected(!alarm.isSelected());
        // Redraws the rows so the changed selection shows.
        adapter.notifyDataSetChanged();
        updateUIStates();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Pick mode wins over selection: with a post id, a tap schedules and finishes even while
        // rows are selected.
        if (postId != -1) {
            Alarm alarm = adapter.getItem(position);
            Accessor.Schedules.add(this, new Schedule(0, alarm.getId(), postId, Constant.PostService.RequestType.TYPE_POST));
            Notification.toast(this, "Post scheduled on " + alarm.getName());
            finish();
        } else if (adapter.getSelection().size() > 0) {
            toggleSelection(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        toggleSelection(position);
        // Returning true consumes the long tap so it does not also fire onItemClick.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getSelection().size() > 0) {
            showDeleteDialog();
        } else {
            showNameDialog();
        }
    }

    private void showDeleteDialog() {
        // Taken before the dialog shows, so the rows deleted are those selected when the button
        // was pressed.
        final List<Alarm> selection = adapter.getSelection();
        new MaterialDialog.Builder(this)
                .content("Delete " + selection.size() + (selection.size() == 1 ? " alarm?" : " alarms?"))
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Accessor.Alarms.deleteByAlarms(AlarmsActivity.this, selection);
                        // Both deletes use the same alarm list, removing the alarms and the
                        // schedules that point at them.
                        Accessor.Schedules.deleteByAlarms(AlarmsActivity.this, selection);
                        populate();
                    }
                })
                .negativeText("CANCEL")
                .show();
    }

    /**
     * Asks for the name, which may not be empty (the row shows its first letter), then the time.
     */
    private void showNameDialog() {
        new MaterialDialog.Builder(this)
                .title("New alarm")
                .input("Alarm name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        showTimeDialog(input.toString());
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }

    private void showTimeDialog(final String name) {
        // The picker opens on the current time, in 24-hour mode.
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                addAlarm(name, hourOfDay, minute);
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    /**
     * Saves the alarm for today at that time: not cancelled, counter 0, no graph objects, action POST.
     */
    private void addAlarm(String name, int hour, int minute) {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based and is stored in that form; picking 7:30 stores hour 7 and
        // minute 30 with today's year, month and day.
        Accessor.Alarms.add(this, new Alarm(0, name, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), hour, minute, null, null, false, null,
                Constant.PostService.GraphObjectType.TYPE_GROUP, 0, null, Constant.PostService.RequestType.TYPE_POST));
        populate();
    }
}
