/*
 * Drives EditAlarmActivity under Robolectric, opening it from the launcher intent or from an
 * intent with an "alarm" extra. The tests click slots, day buttons, menu items, dialogs and result
 * screens, then check toasts, labels, activity results and the rows that StoredAlarms reads back
 * from the database. Each open replaces the shared controller and activity fields. idle() drains
 * the main looper after each action, so that posted work, dialogs and toasts exist before the
 * asserts. The default locale is put back after every test because one test switches to Germany.
 */
package com.allenia.tetraalarm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.allenia.tetraalarm.R;
import com.allenia.tetraalarm.alarms.StoredAlarms;
import com.allenia.tetraalarm.provider.Alarm;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EditAlarmActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is captured when the test instance is built, before a test changes the locale, so
     * restoreLocale can undo Locale.GERMANY and later tests see the original locale.
     */
    private final Locale defaultLocale = Locale.getDefault();
    private ActivityController<EditAlarmActivity> controller;
    private EditAlarmActivity activity;

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so views and the
        // options menu exist before any click.
        controller = Robolectric.buildActivity(EditAlarmActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void open() {
        // This is the app's launch intent; the tests expect it to open the editor on a new alarm.
        open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static void idle() {
        // This runs every task that is due now on the paused main looper; delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CompoundButton slot(int index) {
        // A slot is found by its Integer tag, which equals its index. findViewWithTag compares
        // with equals, so the boxed index matches.
        return (CompoundButton) activity.findViewById(R.id.scrollLayout).findViewWithTag(index);
    }

    private CompoundButton dayButton(int index) {
        // Day buttons are the children of repeat_days in display order, so index 0 is the locale's
        // first day of the week: Sunday by default, Monday in Germany.
        return (CompoundButton) ((LinearLayout) activity.findViewById(R.id.repeat_days)).getChildAt(index);
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ContentValues saveAndRead() throws Exception {
        click(R.id.save_button);
        List<ContentValues> rows = StoredAlarms.read();
        // This assumes exactly one stored row; tests that store several rows call
        // StoredAlarms.read directly.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private List<View> visibleShowcases() {
        List<View> views = new ArrayList<>();
        // Only the direct children of the content frame are searched, and hidden showcases are
        // left out, so a finished tour counts as zero.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            if (view instanceof ShowcaseView && view.getVisibility() == View.VISIBLE) {
                views.add(view);
            }
        }
        return views;
    }

    @Test
    public void launcherOpensEditorOnNewAlarm() throws Exception {
        open();
        for (int i = 0; i < Alarm.SLOTS; i++) {
            // A new alarm starts with no slot checked.
            assertFalse(slot(i).isChecked());
        }
        assertEquals(((LinearLayout) activity.findViewById(R.id.left)).getChildCount(), 13);
        assertEquals(((LinearLayout) activity.findViewById(R.id.right)).getChildCount(), 13);
        assertEquals(7, ((LinearLayout) activity.findViewById(R.id.repeat_days)).getChildCount());
        assertEquals("Sun", dayButton(0).getText().toString());
        assertEquals("alarm_alert", text(R.id.choose_ringtone).getText().toString());
        assertTrue(activity.findViewById(R.id.menu_edit_title) != null);
        // The help tour shows its first step on the first launch.
        assertEquals(1, visibleShowcases().size());
    }

    @Test
    public void checkingSlotSetsItsFlagAndToastsItsTime() throws Exception {
        open();
        // Each slot is 15 minutes: slot 25 is 25 × 15 = 375 minutes, which is 6:15 AM.
        slot(25).performClick();
        assertEquals("6:15 AM", ShadowToast.getTextOfLatestToast());
        // Slot 48 is 48 × 15 = 720 minutes, which is 12:00 PM. The second click unchecks it
        // without a toast, so there are only two toasts and slot 25 alone stays set.
        slot(48).performClick();
        assertEquals("12:00 PM", ShadowToast.getTextOfLatestToast());
        slot(48).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        String times = saveAndRead().getAsString("times");
        assertEquals('1', times.charAt(25));
        // Removing the zeros leaves only the set flags, so the length counts the checked slots.
        assertEquals(1, times.replace("0", "").length());
    }

    /** In a Monday-first locale the first button is Monday, and the description follows. */
    @Test
    public void dayButtonTogglesRepeatDayAndDescription() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        open();
        // In this Monday-first layout, button 6 is Sunday and button 0 is Monday. Button 2,
        // Wednesday, is clicked twice and so ends up cleared.
        for (int button : new int[] {6, 0, 2, 2}) {
            dayButton(button).performClick();
        }
        assertEquals("Mo., So.", text(R.id.repeat_day_description).getText().toString());
        // A day's bit is 1 << (Calendar day − 1): Monday (2) gives 2 and Sunday (1) gives 1, so
        // the stored mask is 3.
        assertEquals(1 << (Calendar.MONDAY - 1) | 1 << (Calendar.SUNDAY - 1),
                (int) saveAndRead().getAsInteger("daysofweek"));
    }

    @Test
    public void vibrateBoxSetsFlagAndBuzzes() throws Exception {
        open();
        click(R.id.vibrate_onoff);
        // The vibrator shadow records the 300 ms buzz that checking the box triggers.
        assertEquals(300, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals(1, (int) saveAndRead().getAsInteger("vibrate"));
    }

    private ListView openSoundChooser() {
        click(R.id.choose_ringtone);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The looper is idled after the list is fetched so its rows are laid out before getChildAt
        // reads them.
        idle();
        return list;
    }

    private ShadowActivity.IntentForResult choose(int which) {
        ListView list = openSoundChooser();
        // This clicks row "which", passing its position and, as its id, the same number.
        list.performItemClick(list.getChildAt(which), which, which);
        idle();
        // This is the next activity started for a result, or null if none was started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void soundChooserSetsPickedRecordedOrBrowsedSound() throws Exception {
        open();
        ListView list = openSoundChooser();
        String[] entries = {"System Alarm", "Ringtone", "Record", "Browse Phone"};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], ((MaterialSimpleListItem) list.getAdapter().getItem(i)).getContent().toString());
        }
        ShadowActivity.IntentForResult picker = choose(0);
        // The first entry, System Alarm, opens the ringtone picker limited to alarm sounds.
        assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        idle();
        // Stored at once, and again by Save in the same row.
        assertEquals(sound.toString(), StoredAlarms.read().get(0).getAsString("alert"));
        assertEquals(sound.toString(), saveAndRead().getAsString("alert"));
        // The label shows the picked sound's name, here "7".
        assertEquals("7", text(R.id.choose_ringtone).getText().toString());

        // Opening from the launcher again starts a second new alarm, which takes the last picked
        // sound as its default.
        open();
        assertEquals("the choice is the new default", "7", text(R.id.choose_ringtone).getText().toString());
        picker = choose(1);
        assertEquals(RingtoneManager.TYPE_RINGTONE, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        // A result without a picked URI means silence: the label reads "Silent" and the second row
        // stores an empty alert.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals("Silent", text(R.id.choose_ringtone).getText().toString());
        assertEquals("", StoredAlarms.read().get(1).getAsString("alert"));

        ShadowActivity.IntentForResult record = choose(2);
        // Record starts RecordActivity; the name part of the "filename" it returns becomes the
        // label.
        assertEquals(RecordActivity.class.getName(), record.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK,
                new Intent().putExtra("filename", "/data/recording-1.m4a"));
        idle();
        assertEquals("recording-1.m4a", text(R.id.choose_ringtone).getText().toString());

        // song.mp3 is accepted and copied into the files directory. notes.txt is rejected with the
        // invalid_audio toast, so the label and the stored alert stay on song.mp3.
        for (String name : new String[] {"song.mp3", "notes.txt"}) {
            File file = new File(context.getCacheDir(), name);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("sound");
            }
            ShadowActivity.IntentForResult browse = choose(3);
            // The started intent carries the GET_CONTENT request inside its EXTRA_INTENT extra.
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) browse.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            idle();
        }
        assertEquals("song.mp3", text(R.id.choose_ringtone).getText().toString());
        assertEquals(context.getString(R.string.invalid_audio), ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "song.mp3")).toString(),
                StoredAlarms.read().get(1).getAsString("alert"));
    }

    @Test
    public void recordScreenRecordsAfterPermissionAndHandsFileBack() {
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The record button is the first child of RecordActivity's content frame.
        Button button = (Button) ((ViewGroup) record.findViewById(android.R.id.content)).getChildAt(0);
        button.performClick();
        // Without the permission, the first click only requests RECORD_AUDIO and the label stays
        // "Record".
        assertEquals("Record", button.getText().toString());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(record).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is delivered directly with request code 1; recording starts and the label
        // turns to "Stop".
        record.onRequestPermissionsResult(1, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Stop", button.getText().toString());
        // The second click stops recording and finishes with RESULT_OK and a file in the files
        // directory.
        button.performClick();
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
        String filename = shadowOf(record).getResultIntent().getStringExtra("filename");
        assertEquals(new File(record.getFilesDir(), new File(filename).getName()).getPath(), filename);
        assertTrue(filename.endsWith(".m4a"));
    }

    @Test
    public void editTitleItemSetsLabelAndTitle() throws Exception {
        open();
        // The item is handed straight to onOptionsItemSelected; the RoboMenuItem carries only its
        // id.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_title));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Work");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Work", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Work", saveAndRead().getAsString("label"));
    }

    @Test
    public void deleteItemRemovesStoredAlarmAfterConfirmation() throws Exception {
        open();
        // Saving creates the row; the editor is then reopened on an Alarm that carries that row's
        // _id.
        click(R.id.save_button);
        Alarm alarm = new Alarm();
        alarm.alert = Alarm.NO_RINGTONE_URI;
        alarm.id = StoredAlarms.read().get(0).getAsLong("_id");
        open(new Intent(context, EditAlarmActivity.class).putExtra("alarm", alarm));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_alarm));
        idle();
        // Cancelling with the negative button leaves the row in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, StoredAlarms.read().size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_alarm));
        idle();
        // Confirming with the positive button deletes the row and closes the editor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, StoredAlarms.read().size());
    }

    @Test
    public void saveStoresAlarmAndClosesWithOk() throws Exception {
        open();
        slot(4).performClick();
        dayButton(2).performClick();
        // Home (up) saves and closes with RESULT_OK, as Save does. The alarm is new, has a slot
        // and repeats on one day, so it is stored enabled.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, (int) StoredAlarms.read().get(0).getAsInteger("enabled"));
        // The saved toast shows only after the looper runs, so it is checked after idle().
        idle();
        assertEquals(context.getString(R.string.alarm_saved), ShadowToast.getTextOfLatestToast());
    }

    /** A new repeating alarm is switched on; no repeat day or no slot switches it off; else kept. */
    @Test
    public void saveAppliesEnabledRules() throws Exception {
        // Example: in the fourth case, an existing disabled alarm with a repeat day and a slot
        // stays disabled, because only a new alarm is switched on.
        boolean[][] cases = { // isNew, enabled before, repeats, has slot, enabled after
                {true, false, true, true, true},
                {true, true, false, true, false},
                {true, true, true, false, false},
                {false, false, true, true, false},
                {false, true, true, true, true}};
        for (boolean[] c : cases) {
            Alarm alarm = new Alarm();
            alarm.alert = Alarm.NO_RINGTONE_URI;
            alarm.isNew = c[0];
            alarm.enabled = c[1];
            // This sets or clears Friday alone, so c[2] decides whether the alarm repeats at all.
            alarm.daysOfWeek.setDaysOfWeek(c[2], Calendar.FRIDAY);
            // The first character is slot 0, so c[3] decides whether any slot is set.
            alarm.times = (c[3] ? "1" : "0") + alarm.times.substring(1);
            open(new Intent(context, EditAlarmActivity.class).putExtra("alarm", alarm));
            click(R.id.save_button);
            List<ContentValues> rows = StoredAlarms.read();
            // Each case checks the last row by _id, which is taken to be the one this case stored.
            assertEquals(c[4] ? 1 : 0, (int) rows.get(rows.size() - 1).getAsInteger("enabled"));
        }
    }

    @Test
    public void cancelClosesWithCanceledAndStoresNothing() throws Exception {
        open();
        slot(4).performClick();
        click(R.id.cancel_button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel writes nothing, so the table stays empty even though a slot was checked.
        assertEquals(0, StoredAlarms.read().size());
    }

    @Test
    public void helpTourRunsFourStepsOncePerInstall() {
        open();
        // The tour has four steps, and only the last button reads "Got it".
        String[] buttons = {"Next", "Next", "Next", "Got it"};
        for (String text : buttons) {
            List<View> showcases = visibleShowcases();
            assertEquals(1, showcases.size());
            Button button = (Button) showcases.get(0).findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
            assertEquals(text, button.getText().toString());
            button.performClick();
            idle();
        }
        assertEquals(0, visibleShowcases().size());
        open();
        // Opening the editor again after the tour shows no showcase.
        assertEquals(0, visibleShowcases().size());
    }

    @Test
    public void recreationKeepsUnsavedSlotEdits() throws Exception {
        open();
        slot(5).performClick();
        slot(70).performClick();
        // recreate() builds a new activity instance, so the field is read again. The checked slots
        // come back from the saved state, not from the database.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(slot(5).isChecked());
        assertTrue(slot(70).isChecked());
        assertFalse(slot(6).isChecked());
        String times = saveAndRead().getAsString("times");
        assertEquals('1', times.charAt(70));
        // Exactly two slots are set, 5 and 70.
        assertEquals(2, times.replace("0", "").length());
    }
}
