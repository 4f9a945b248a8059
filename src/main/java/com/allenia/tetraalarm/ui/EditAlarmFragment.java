/*
 * Edits one alarm on screen: a grid of 96 quarter-hour toggles (24 hour rows of four), seven
 * weekday buttons, a vibrate box and a ringtone chooser, each writing its change into the held
 * Alarm. The Alarm comes from the "alarm" argument or from saved state in onCreate, and
 * onCreateView builds the views only when it exists. Edits change that object in memory until
 * saveAlarm or deleteAlarm hands it to AlarmUpdateHandler and finishes the activity. Ringtone
 * picks differ: onActivityResult and handleRingtone write the alarm at once. For new alarms a
 * one-time tour built with ShowcaseView walks through the grid, the ringtone row and the toolbar,
 * stepped forward by onClick.
 */
package com.allenia.tetraalarm.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.allenia.tetraalarm.AlarmUtils;
import com.allenia.tetraalarm.LogUtils;
import com.allenia.tetraalarm.R;
import com.allenia.tetraalarm.ToastMaster;
import com.allenia.tetraalarm.Utils;
import com.allenia.tetraalarm.alarms.AlarmUpdateHandler;
import com.allenia.tetraalarm.data.DataModel;
import com.allenia.tetraalarm.provider.Alarm;
import com.allenia.tetraalarm.utils.DayOrderUtils;
import com.allenia.tetraalarm.widget.TimerButton;
import com.github.amlcurran.showcaseview.MaterialShowcaseDrawer;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseDrawer;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Serves as the listener for every quarter-hour toggle (onCheckedChanged) and for the tour's Next
 * buttons (onClick); the host activity must implement OnFragmentInteractionListener or onAttach
 * throws.
 */
public class EditAlarmFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Request code for RecordActivity; under this code onActivityResult reads the recorded file
     * path from the "filename" extra.
     */
    private static final int RECORD_AUDIO = 8;
    private OnFragmentInteractionListener mListener;
    View.OnClickListener mHourListener;
    /**
     * Copy of the alarm's times string taken when the alarm is loaded, used only to seed toggle
     * states; toggles change mAlarm.times, not this copy.
     */
    StringBuilder sbAlarms = new StringBuilder();
    private TextView daysOfWeek;
    public LinearLayout repeatDays;
    public TextView ringtone;
    public CheckBox vibrate;
    /**
     * Weekday buttons in display order, starting at the user's first day of the week; mDayOrder
     * maps each index to the day value stored in the alarm.
     */
    public final CompoundButton[] dayButtons = new CompoundButton[7];
    int[] mDayOrder;
    OnShowcaseEventListener myListener;
    AlarmUpdateHandler mAlarmUpdateHandler;
    /**
     * Tour step reached; onClick advances it once per Next press.
     */
    private int counter = 0;
    private ShowcaseView showcaseView;
    private int chooserDialog;
    /**
     * The alarm being edited: the object written on save, delete and ringtone changes, and the one
     * saved under "alarm" in onSaveInstanceState.
     */
    private Alarm mAlarm;

    /**
     * Uses the same "alarm" key that onCreate and onSaveInstanceState use, so arguments and saved
     * state are read the same way.
     */
    public static EditAlarmFragment newInstance(Alarm alarm) {
        EditAlarmFragment fragment = new EditAlarmFragment();
        Bundle args = new Bundle();
        args.putParcelable("alarm", alarm);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Finishes the host activity when no alarm is found, so onCreateView returns a bare layout.
     * Otherwise it loads the day order and creates the update handler that save, delete and
     * ringtone changes go through.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // On recreation the saved alarm, with its unsaved edits, replaces the one in the arguments.
        Bundle alarmState = savedInstanceState != null ? savedInstanceState : getArguments();
        if (alarmState != null) {
            mAlarm = alarmState.getParcelable("alarm");
        }

        if (mAlarm == null) {
            getActivity().finish();
        } else {

            // Seeds the grid state from the alarm's times; onActivityCreated resets it from saved
            // state.
            sbAlarms.append(mAlarm.times);

            mDayOrder = DayOrderUtils.getDayOrder(getActivity());

            setHasOptionsMenu(true);
            mAlarmUpdateHandler = new AlarmUpdateHandler(getActivity(), null);

            mHourListener = new View.OnClickListener() {
                public void onClick(View view) {
                    boolean isChecked = ((CompoundButton) view).isChecked();
                    int position = (int) ((CompoundButton) view).getTag();
                    // A String can't be changed in place, so the one character at the button's tag
                    // position is rewritten through a StringBuilder copy.
                    StringBuilder sbTimes = new StringBuilder(mAlarm.times);
                    sbTimes.setCharAt(position, isChecked ? '1' : '0');
                    mAlarm.times = sbTimes.toString();

                    setHourColor((CompoundButton) view);
                }
            };
        }
    }


    /**
     * Runs after onCreateView, so the tagged toggles already exist and restoreCheckboxStates can
     * find them; it re-reads the saved alarm and re-applies its times.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            mAlarm = savedInstanceState.getParcelable("alarm");
            if (mAlarm != null) {
                sbAlarms.setLength(0);
                sbAlarms.append(mAlarm.times);
                restoreCheckboxStates();
            }
        }

    }

    /**
     * Saving the edited alarm lets recreation keep changes that haven't been saved yet.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("alarm", mAlarm);
    }

    /**
     * Checked toggles take the current hour's colour and unchecked ones white; the day buttons use
     * the same pair.
     */
    private void setHourColor(CompoundButton button) {
        if (button.isChecked())
            button.setTextColor(Utils.getCurrentHourColor());
        else
            button.setTextColor(getActivity().getResources().getColor(R.color.white));
    }


    /**
     * Sets the toggle tagged with each index of sbAlarms; every index up to its length needs a
     * tagged TimerButton, since a missing tag returns null and setChecked would then throw.
     */
    private void restoreCheckboxStates() {
        for (int i = 0; i < sbAlarms.length(); i++) {
            TimerButton tb = (TimerButton) getView().findViewWithTag(i);
            tb.setChecked(sbAlarms.charAt(i) == '1');

        }
    }

    /**
     * Fills one hour row: its four toggles get consecutive tags iTime to iTime+3 for minutes 0,
     * 15, 30 and 45, and their checked state from the matching characters of sbAlarms. Each toggle
     * is checked before its listener is attached, so building the grid fires no toasts and no
     * writes.
     */
    private void setupAlarmRow(View alarmRow, int hour, int iTime) {

        TimerButton rb00, rb15, rb30, rb45;
        rb00 = (TimerButton) alarmRow.findViewById(R.id.rb0);
        rb15 = (TimerButton) alarmRow.findViewById(R.id.rb15);
        rb30 = (TimerButton) alarmRow.findViewById(R.id.rb30);
        rb45 = (TimerButton) alarmRow.findViewById(R.id.rb45);

        rb00.setChecked(sbAlarms.charAt(iTime) == '1');
        rb00.setTag(iTime);
        rb00.setOnCheckedChangeListener(this);
        rb00.setBackgroundColor(hour);

        iTime++;
        rb15.setChecked(sbAlarms.charAt(iTime) == '1');
        rb15.setOnCheckedChangeListener(this);
        rb15.setTag(iTime);

        iTime++;
        rb30.setChecked(sbAlarms.charAt(iTime) == '1');
        rb30.setOnCheckedChangeListener(this);
        rb30.setTag(iTime);

        iTime++;
        rb45.setChecked(sbAlarms.charAt(iTime) == '1');
        rb45.setTag(iTime);
        rb45.setOnCheckedChangeListener(this);
    }


    /**
     * Returns true for every item, unknown ones included, so the caller treats every click as
     * handled; Home saves rather than cancels.
     */
    public boolean processMenuClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveAlarm();
                break;

            case R.id.menu_edit_title:
                onEditLabelClicked(mAlarm);
                break;

            case R.id.menu_delete_alarm:
                showDeleteConfirmation();
                break;

            default:
                break;
        }

        return true;
    }


    /**
     * The negative button does nothing beyond the dialog's own dismissal.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.areyousure).setPositiveButton(R.string.delete_alarm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteAlarm();
                    }
                }

        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }

    /**
     * The delete starts asynchronously and the activity closes without waiting for it.
     */
    private void deleteAlarm() {
        mAlarmUpdateHandler.asyncDeleteAlarm(mAlarm);
        getActivity().finish();
    }


    /**
     * Shows a plain text field prefilled with the current label; OK passes the text to setLabel,
     * even when it is empty.
     */
    private void editTitle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alarm Title");
        final EditText input = new EditText(getActivity());
        input.setText(mAlarm.label);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLabel(input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Sets the alarm's label and the toolbar title: the OK of LabelDialogFragment and of editTitle.
     */
    public void setLabel(String label) {
        mAlarm.label = label;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mAlarm.label);
    }

    /**
     * Returns early on any result other than RESULT_OK, so a cancelled picker or recorder leaves
     * the alarm unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case RECORD_AUDIO:
                // The recorder returns a file path; handleRingtone decides whether the file is
                // usable.
                String filename = data.getStringExtra("filename");
                File file = new File(filename);
                handleRingtone(file);
                break;

            case R.id.request_code_ringtone:
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null pick means silence was chosen in the picker, and it is stored as the
                // alarm's no-ringtone URI.
                if (uri == null) {
                    uri = Alarm.NO_RINGTONE_URI;
                }

                // The pick also becomes the default alarm ringtone, and the alarm is written at
                // once, so Cancel on this screen does not undo a ringtone change.
                DataModel.getDataModel().setDefaultAlarmRingtoneUri(uri);
                mAlarm.alert = uri;

                // Update the alarm.
                mAlarmUpdateHandler.asyncUpdateAlarm(mAlarm, false, true);

                bindRingtoneTitle(getActivity(), mAlarm);

                break;

            default:
                LogUtils.w("Unhandled request code in onActivityResult: " + requestCode);
                break;
        }

    }

    /**
     * Accepts a file only by the last characters of its lowercased path, e.g. "Song.MP3" passes as
     * "song.mp3"; the content is never read.
     */
    private boolean isValid(File file) {
        String filePath = file.getPath().toLowerCase();
        return filePath.endsWith("mp3") ||
                filePath.endsWith("ogg") ||
                filePath.endsWith("wav") ||
                filePath.endsWith("m4a") ||
                filePath.endsWith("3gp") ||
                filePath.endsWith("aac") ||
                filePath.endsWith("wma") ||
                filePath.endsWith("flac");
    }

    /**
     * Treats a local audio file like a picker result: it becomes the default, the alarm is written
     * at once and the title refreshed. A file that fails isValid only brings up a short toast.
     */
    public void handleRingtone(File file) {

        if (isValid(file)) {

            Uri uri = Uri.fromFile(file);

            DataModel.getDataModel().setDefaultAlarmRingtoneUri(uri);
            mAlarm.alert = uri;

            // Update the alarm.
            mAlarmUpdateHandler.asyncUpdateAlarm(mAlarm, false, true);

            bindRingtoneTitle(getActivity(), mAlarm);

        } else {
            Toast toast = Toast.makeText(getActivity(),
                    R.string.invalid_audio, Toast.LENGTH_SHORT);
            ToastMaster.setToast(toast);
            toast.show();

        }


    }

    /**
     * The tag is the slot index from setupAlarmRow, e.g. tag 25 is the second toggle of the 6
     * o'clock row, 6:15. Checking shows that slot's alarm text as a toast; checking and unchecking
     * both rewrite that one character of mAlarm.times.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {

        int position = (int) checkbox.getTag();

        if (checkbox.isChecked()) {
            String alarmText = AlarmUtils.getAlarmTextFromPosition(position);
            Toast toast = Toast.makeText(getActivity(),
                    alarmText, Toast.LENGTH_SHORT);
            ToastMaster.setToast(toast);
            toast.show();
        }

        StringBuilder sbTimes = new StringBuilder(mAlarm.times);
        sbTimes.setCharAt(position, checkbox.isChecked() ? '1' : '0');
        mAlarm.times = sbTimes.toString();


    }

    /**
     * Sets the enabled flag before writing: a new alarm with repeat days is turned on, an alarm
     * with no repeat days or an alarm count of 0 is turned off, and an existing repeating alarm
     * keeps its flag. Later checks win, e.g. a new alarm with days but a count of 0 ends up off.
     */
    public void saveAlarm() {

        if (mAlarm.isNew && mAlarm.daysOfWeek.isRepeating())
            mAlarm.enabled = true;

        if (!mAlarm.daysOfWeek.isRepeating())
            mAlarm.enabled = false;

        if (mAlarm.getAlarmCount() == 0)
            mAlarm.enabled = false;


        mAlarmUpdateHandler.asyncUpdateAlarm(mAlarm, true, false);
        // RESULT_OK tells the caller the alarm was saved, although the asynchronous write may
        // still be running.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


    /**
     * Only finishes with RESULT_CANCELED, so label, day and time edits held in mAlarm are dropped,
     * but ringtone changes were already written.
     */
    private void cancelEdit() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();

    }


    /**
     * Shows the ringtone title and gives screen readers the description followed by that title.
     */
    private void bindRingtoneTitle(Context context, Alarm alarm) {
        String title = DataModel.getDataModel().getAlarmRingtoneTitle(alarm.alert);
        String description = context.getString(R.string.ringtone_description);

        ringtone.setText(title);
        ringtone.setContentDescription(description + " " + title);
    }



    /**
     * Builds seven buttons labelled from the first day of the week onward, checks those whose
     * mapped day value is in the alarm's set days, and makes each click update the alarm and the
     * button colour.
     */
    private void bindDaysOfWeekButtons() {
        int firstDay = Utils.getZeroIndexedFirstDayOfWeek(getActivity());

        // Build button for each day.
        LayoutInflater inflater = LayoutInflater.from(getActivity());


        for (int i = 0; i < 7; i++) {
            final CompoundButton dayButton = (CompoundButton) inflater.inflate(
                    R.layout.day_button, repeatDays, false /* attachToRoot */);
            // Labels are counted from firstDay, so index 0 is the user's first weekday.
            dayButton.setText(Utils.getShortWeekday(i, firstDay));
            dayButton.setContentDescription(Utils.getLongWeekday(i, firstDay));
            repeatDays.addView(dayButton);
            dayButtons[i] = dayButton;
        }


        // Set the initial checked state and text color of each day button.
        final HashSet<Integer> setDays = mAlarm.daysOfWeek.getSetDays();

        // Button i is checked when mDayOrder[i], not i itself, is among the set days, because the
        // buttons follow display order.
        for (int i = 0; i < 7; i++) {
            CompoundButton dayButton = dayButtons[i];
            if (setDays.contains(mDayOrder[i])) {
                dayButton.setChecked(true);
                dayButton.setTextColor(Utils.getCurrentHourColor());
            } else {
                dayButton.setChecked(false);
                dayButton.setTextColor(getActivity().getResources().getColor(R.color.white));
            }
        }
        repeatDays.setVisibility(View.VISIBLE);


        // Build the onClickListeners to maintain selected days
        for (int i = 0; i < 7; i++) {

            // Copied into a final local so each anonymous listener keeps its own index.
            final int buttonIndex = i;

            dayButtons[i].setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // toggle the day
                    // A CompoundButton toggles itself before onClick runs, so this is already the
                    // new state.
                    boolean isChecked = ((CompoundButton) view).isChecked();

                    setDayOfWeekEnabled(isChecked, buttonIndex);

                    CompoundButton dayButton = dayButtons[buttonIndex];
                    if (isChecked) {
                        dayButton.setTextColor(Utils.getCurrentHourColor());
                    } else {
                        dayButton.setTextColor(view.getContext().getResources().getColor(R.color.white));
                    }

                }
            });
        }

        // Fills in the description once the buttons reflect the alarm.
        setRepeatDescription();
    }


    /**
     * Changes one repeat day, mapping the button index to the stored day value through mDayOrder,
     * then refreshes the description.
     */
    private void setDayOfWeekEnabled(boolean checked, int index) {


        final Calendar now = Calendar.getInstance();
        final Calendar oldNextAlarmTime = mAlarm.getNextAlarmTime(now);
        mAlarm.daysOfWeek.setDaysOfWeek(checked, mDayOrder[index]);

        final Calendar newNextAlarmTime = mAlarm.getNextAlarmTime(now);
        if (!oldNextAlarmTime.equals(newNextAlarmTime)) {
        }

        setRepeatDescription();


    }


    // Sets the description of the alarm repeating
    private void setRepeatDescription() {


        // Orders the day names by the non-zero-indexed first day of the week, not the zero-indexed
        // value used for the button labels.
        String daysOfWeekText = mAlarm.daysOfWeek.toString(getActivity(), Utils.getFirstDayOfWeek(getActivity()));

        // An empty description leaves the previous text in place; quote marks are stripped from
        // non-empty text.
        if (!TextUtils.isEmpty(daysOfWeekText)) {

            daysOfWeek.setText(daysOfWeekText.replace("\"", ""));
        }


    }

    /**
     * The four items are added in the order the selection switch expects: 0 alarm sounds, 1
     * ringtones, 2 record, 3 browse. Reordering one side means reordering the other.
     */
    public void onRingtoneClicked() {


        final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(getActivity());
        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content("System Alarm")
                .icon(R.drawable.ic_action_volume_on)
                .backgroundColor(getResources().getColor(R.color.colorAccent))
                .iconPaddingDp(8)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content("Ringtone")
                .icon(R.drawable.ic_action_volume_on)
                .backgroundColor(getResources().getColor(R.color.colorAccent))
                .iconPaddingDp(8)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content("Record")
                .icon(R.drawable.ic_action_mic)
                .backgroundColor(getResources().getColor(R.color.colorAccent))
                .iconPaddingDp(8)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content("Browse Phone")
                .icon(R.drawable.ic_action_search)
                .backgroundColor(getResources().getColor(R.color.colorAccent))
                .iconPaddingDp(8)
                .build());


        new MaterialDialog.Builder(getActivity())
                .title(R.string.select_alarm_sound)
                .adapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Hides the list before starting the chosen picker, recorder or file
                        // chooser.
                        dialog.hide();
                        switch (which) {
                            case 0:
                                selectRingtone(RingtoneManager.TYPE_ALARM);
                                break;

                            case 1:
                                selectRingtone(RingtoneManager.TYPE_RINGTONE);
                                break;

                            case 2:
                                record();
                                break;

                            case 3:
                                showFileChooser();
                                break;

                        }
                    }
                })
                .show();
    }

    /**
     * The recording comes back through onActivityResult under RECORD_AUDIO.
     */
    private void record() {
        Intent intent = new Intent(getActivity(), RecordActivity.class);
        startActivityForResult(intent, RECORD_AUDIO);
    }

    /**
     * Needs EditAlarmActivity as the host; any other host fails the cast.
     */
    public void showFileChooser() {
        EditAlarmActivity activity = (EditAlarmActivity) getActivity();
        activity.showFileChooser();

    }


    /**
     * Allow the user to select a ringtone for the alarm.
     */
    private void selectRingtone(int type) {
        // The silent URI is passed as null so the picker opens with nothing selected; the default
        // entry is hidden, and the result comes back under request_code_ringtone.
        Uri uri = (Alarm.NO_RINGTONE_URI.equals(mAlarm.alert)) ? null : mAlarm.alert;

        final Intent intent =
                new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        startActivityForResult(intent, R.id.request_code_ringtone);
    }

    /**
     * Label an alarm via user input.
     */
    public void onEditLabelClicked(Alarm alarm) {
        // Removing any dialog already tagged label_dialog keeps only one label dialog on screen,
        // and adding the transaction to the back stack lets Back dismiss it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("label_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        LabelDialogFragment.newInstance(alarm, alarm.label, getTag()).show(ft, "label_dialog");
    }


    /**
     * Set the vibrate state for the current alarm.
     */
    private void onVibrate(boolean newState) {

        // Acts only on a real change; turning vibrate on plays a 300 ms buzz as a sample when the
        // device has a vibrator.
        if (newState != mAlarm.vibrate) {

            mAlarm.vibrate = newState;

            if (newState) {
                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (v.hasVibrator())
                    v.vibrate(300);
            }
        }


    }


    /**
     * Builds 24 hour rows of four toggles: the left column holds hours 0 to 11 under the default
     * header, and the right column holds hours 12 to 23 under a PM header. iTime carries across
     * both loops, so tags run from 0 to 95, e.g. the right column's row i=1 (hour 13) gets tags 52
     * to 55.
     */
    private void buildCheckboxes(LayoutInflater inflater, View rootView) {

        int iTime = 0;
        final LinearLayout leftSide = (LinearLayout) rootView.findViewById(R.id.left);

        View headerLeft = inflater.inflate(R.layout.alarm_row_header, null);
        leftSide.addView(headerLeft);

        for (int i = 0; i < 12; i++) {
            View custom = inflater.inflate(R.layout.alarm_row, null);
            custom.setBackgroundColor(Utils.getHourBackgroundColor(i));
            setupAlarmRow(custom, i, iTime);
            iTime += 4;

            TextView tvHour = (TextView) custom.findViewById(R.id.tvHour);
            String hour = String.valueOf(i);
            // Hour 0 is labelled 12, so both columns read 12 then 1 to 11, and the PM header tells
            // them apart.
            if (i == 0)
                hour = "12";

            tvHour.setText(hour);

            leftSide.addView(custom);
        }

        final LinearLayout rightSide = (LinearLayout) rootView.findViewById(R.id.right);
        View headerRight = inflater.inflate(R.layout.alarm_row_header, null);
        TextView tvAMPM = (TextView) headerRight.findViewById(R.id.tvAMPM);
        tvAMPM.setText("PM");
        rightSide.addView(headerRight);

        for (int i = 0; i < 12; i++) {
            View custom = inflater.inflate(R.layout.alarm_row, null);
            // Colour and row setup use the 24-hour value i + 12, while the label stays on the
            // 12-hour clock.
            custom.setBackgroundColor(Utils.getHourBackgroundColor(i + 12));

            setupAlarmRow(custom, i + 12, iTime);
            iTime += 4;

            TextView tvHour = (TextView) custom.findViewById(R.id.tvHour);
            String hour = String.valueOf(i);
            if (i == 0)
                hour = "12";
            tvHour.setText(hour);

            rightSide.addView(custom);
        }

    }


    /**
     * Runs the tour once: the shown flag is stored before the first step appears, so leaving
     * mid-tour does not bring it back. The first step points at tag 25, the 6:15 toggle, with the
     * half-screen WelcomeView drawer, and the navigation bar stays hidden until the last step.
     */
    private void showHelp(View rootView) {

        if (!shownHelpBefore(1)) {
            storeShot(1);

            View checkbox = rootView.findViewWithTag(25);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            showcaseView = new ShowcaseView.Builder(getActivity())
                    .setTarget(new ViewTarget(checkbox))
                    .setOnClickListener(this)
                    .setStyle(R.style.CustomShowcaseTransparent)
                    .withMaterialShowcase()
                    .setShowcaseDrawer(new WelcomeView(getResources(), metrics))
                    .setContentTitle("Your first alarm")
                    .setContentText("Here are a few steps to setting up an alarm.")

                    .build();
            showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
            showcaseView.setButtonText(getString(R.string.next));

            showcaseView.show();

            hideNavigationBar();
        }
    }

    /**
     * Reads per-step flags from the private "help" preferences, keyed "hasShot" plus the step id;
     * a missing flag counts as not shown.
     */
    boolean shownHelpBefore(int shotId) {
        SharedPreferences internal = getActivity().getSharedPreferences("help", Context.MODE_PRIVATE);
        return internal.getBoolean("hasShot" + shotId, false);
    }

    /**
     * apply stores the flag without blocking the caller.
     */
    void storeShot(int shotId) {
        SharedPreferences internal = getActivity().getSharedPreferences("help", Context.MODE_PRIVATE);
        internal.edit().putBoolean("hasShot" + shotId, true).apply();
    }

    /**
     * Removing the flag lets that step show again.
     */
    void clearShot(int shotId) {
        SharedPreferences internal = getActivity().getSharedPreferences("help", Context.MODE_PRIVATE);
        internal.edit().remove("hasShot" + shotId).apply();
    }

    /**
     * Each Next press hides the current showcase and builds the next one. Step 0 points at tag 5,
     * the 1:15 toggle; step 1 scrolls down to the ringtone row; step 2 scrolls back up to the
     * toolbar's edit action; step 3 ends the tour and restores the navigation bar.
     */
    @Override
    public void onClick(View v) {
        final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.scrollLayout);


        switch (counter) {
            case 0:
                View checkbox = getView().findViewWithTag(5);
                showcaseView.hide();
                showcaseView = new ShowcaseView.Builder(getActivity())
                        .setTarget(new ViewTarget(checkbox))
                        .setOnClickListener(this)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .withMaterialShowcase()
                        .setContentTitle("Alarm Times")
                        .setContentText("You can quickly select the times you want this alarm to go off. " +
                                "These checkboxes represent 15 minute intervals for the day. ")

                        .build();
                showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
                showcaseView.setButtonText(getString(R.string.next));

                showcaseView.show();
                break;

            case 1:
                showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                // Scrolls to the bottom so the ringtone row is on screen for the next target.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                showcaseView.hide();


                showcaseView = new ShowcaseView.Builder(getActivity())
                        .setTarget(new ViewTarget(getActivity().findViewById(R.id.choose_ringtone)))
                        .setOnClickListener(this)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .setShowcaseDrawer(new RingtoneView(getResources()))
                        .setContentTitle("Additional properties")
                        .setContentText("Scroll down for repeating options, " +
                                "ringtone selection, and other preferences")

                        .build();
                showcaseView.setButtonText(getString(R.string.next));
                showcaseView.show();

                break;

            case 2:
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.apptoolbar);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                showcaseView.hide();
                // ToolbarActionItemTarget finds the edit-title action inside the toolbar.
                showcaseView = new ShowcaseView.Builder(getActivity())
                        .setTarget(new ToolbarActionItemTarget(toolbar, R.menu.editalarm))
                        .setOnClickListener(this)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .withMaterialShowcase()
                        .setContentTitle("Edit & Delete")
                        .setContentText("You can edit the title or remove the alarm in the top right")
                        .build();
                showcaseView.setButtonText(getString(R.string.gotit));


                break;

            case 3:
                showcaseView.hide();
                final ScrollView scrollLayout = (ScrollView) getActivity().findViewById(R.id.scrollLayout);
                scrollLayout.fullScroll(ScrollView.FOCUS_UP);
                showNavigationBar();
                break;
        }
        // Incremented after every press, so presses after step 3 match no case and change nothing
        // on screen.
        counter++;
    }

    /**
     * Builds and wires the views only when onCreate found an alarm; otherwise it returns the bare
     * layout while the activity finishes. The tour starts last because it looks up grid toggles by
     * tag.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_timer_selection, container, false);

        if (mAlarm != null) {

            repeatDays = (LinearLayout) rootView.findViewById(R.id.repeat_days);

            vibrate = (CheckBox) rootView.findViewById(R.id.vibrate_onoff);
            vibrate.setChecked(mAlarm.vibrate);
            vibrate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onVibrate(((CheckBox) v).isChecked());
                }
            });


            // By default we should have a ringtone, displayed here.
            ringtone = (TextView) rootView.findViewById(R.id.choose_ringtone);
            ringtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRingtoneClicked();
                }
            });

            Button cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelEdit();
                }
            });

            Button saveButton = (Button) rootView.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAlarm();
                }
            });

            daysOfWeek = (TextView) rootView.findViewById(R.id.repeat_day_description);
            bindDaysOfWeekButtons();
            bindRingtoneTitle(getActivity(), mAlarm);

            buildCheckboxes(inflater, rootView);

            if (mAlarm.isNew)
                showHelp(rootView);

        }
        return rootView;
    }


    /**
     * The host must implement OnFragmentInteractionListener; otherwise the cast fails and is
     * rethrown with the host's name in the message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the host reference so the detached fragment no longer holds the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback the host implements to receive a time text.
     */
    public interface OnFragmentInteractionListener {
        void onTimeChange(String timeText);
    }


    /**
     * Enters sticky immersive mode with the navigation bar hidden and the layout drawn behind it.
     * The listener set here replaces any earlier one and re-applies the same flags on each
     * visibility change whose flags lack SYSTEM_UI_FLAG_FULLSCREEN.
     */
    private void hideNavigationBar() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-apply the immersive flags whenever the system bars come back.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
    }

    /**
     * Keeps the stable, edge-to-edge layout and the sticky immersive flag but drops
     * HIDE_NAVIGATION so the bar returns. Its listener replaces the one from hideNavigationBar, so
     * later visibility changes no longer hide the bar.
     */
    private void showNavigationBar() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        final View decorView = getActivity().getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            decorView.setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                });
    }

    /**
     * Material showcase drawer with a larger highlight: its radius is twice the material showcase
     * radius, and its width and height are that diameter.
     */
    private static class RingtoneView extends MaterialShowcaseDrawer {

        private final float radius;

        public RingtoneView(Resources resources) {
            super(resources);
            radius = resources.getDimension(R.dimen.showcase_radius_material) * 2;
        }

        @Override
        public int getShowcaseWidth() {
            return (int) (radius * 2);
        }

        @Override
        public int getShowcaseHeight() {
            return (int) (radius * 2);
        }

        @Override
        public float getBlockedRadius() {
            return radius;
        }
    }

    /**
     * Showcase drawer that ignores the target's position: erase fills the buffer with the custom
     * background colour, and drawShowcase paints a fixed rectangle over the top half of the screen
     * with the eraser paint.
     */
    private static class WelcomeView implements ShowcaseDrawer {

        private final float width;
        private final float height;
        private DisplayMetrics metrics;
        private final Paint eraserPaint;
        private final int eraseColour;
        private final Paint basicPaint;
        private final RectF renderRect;

        public WelcomeView(Resources resources, DisplayMetrics metrics) {
            width = resources.getDimension(R.dimen.custom_showcase_width);
            height = resources.getDimension(R.dimen.custom_showcase_height);
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
            this.metrics = metrics;

            eraserPaint = new Paint();
            eraserPaint.setColor(0x1249D9);
            eraserPaint.setAlpha(0);
            eraserPaint.setXfermode(xfermode);
            eraserPaint.setAntiAlias(true);
            eraseColour = resources.getColor(R.color.custom_showcase_bg);
            basicPaint = new Paint();
            renderRect = new RectF();
        }

        /**
         * Paint.setColor also takes alpha from the given colour, replacing the zero alpha set in
         * the constructor.
         */
        @Override
        public void setShowcaseColour(int color) {
            eraserPaint.setColor(color);
        }

        /**
         * The rectangle does not depend on the target point: it spans the full display width and
         * half its height, e.g. 1080 by 960 pixels on a 1080 by 1920 screen.
         */
        @Override
        public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
            Canvas bufferCanvas = new Canvas(buffer);
            renderRect.left = 0;
            renderRect.right = metrics.widthPixels;
            renderRect.top = 0;
            renderRect.bottom = metrics.heightPixels / 2;
            bufferCanvas.drawRect(renderRect, eraserPaint);
        }

        @Override
        public int getShowcaseWidth() {
            return (int) width;
        }

        @Override
        public int getShowcaseHeight() {
            return (int) height;
        }

        /**
         * Reports the drawer's width as the blocked radius.
         */
        @Override
        public float getBlockedRadius() {
            return width;
        }

        /**
         * The background always comes from the fixed eraseColour resource, so a requested colour
         * has no effect.
         */
        @Override
        public void setBackgroundColour(int backgroundColor) {
                /* do nothing */
        }

        @Override
        public void erase(Bitmap bitmapBuffer) {
            bitmapBuffer.eraseColor(eraseColour);
        }

        @Override
        public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
            canvas.drawBitmap(bitmapBuffer, 0, 0, basicPaint);
        }
    }

    /**
     * Target that looks up the toolbar's edit-title action view and reuses ViewTarget to compute
     * its point each time getPoint is called.
     */
    class ToolbarActionItemTarget implements Target {

        private final Toolbar toolbar;
        private final int menuItemId;


        public ToolbarActionItemTarget(Toolbar toolbar, int itemId) {
            this.toolbar = toolbar;
            this.menuItemId = itemId;
        }

        @Override
        public Point getPoint() {
            View actionView = toolbar.findViewById(R.id.menu_edit_title);
            ViewTarget target = new ViewTarget(actionView);
            return target.getPoint();
        }
    }

}
