/*
 * Entry screen of the app: prepares DataModel, picks the alarm to edit and adds the editor
 * fragment once, then routes menu clicks and a chosen sound to that fragment. A chosen audio file
 * comes back through onActivityResult, is copied into app storage by copyToFile and handed to the
 * fragment as a File.
 */
package com.allenia.tetraalarm.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.allenia.tetraalarm.LogUtils;
import com.allenia.tetraalarm.R;
import com.allenia.tetraalarm.data.DataModel;
import com.allenia.tetraalarm.provider.Alarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher activity: hosts EditAlarmFragment on the Alarm handed in as the "alarm" extra, or
 * on a new alarm.
 */
public class EditAlarmActivity extends AppCompatActivity implements EditAlarmFragment.OnFragmentInteractionListener {
    /**
     * Used both to add the editor and to look it up again.
     */
    private static final String FRAGMENT_TAG = "edit_alarm";
    /**
     * Matches the chooser's result to this request in onActivityResult.
     */
    private static final int PICK_AUDIO_FILE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede any DataModel use, such as the default sound below.
        DataModel.getDataModel().setContext(this);
        setContentView(R.layout.activity_edit_alarm);

        Alarm alarm = getIntent().getParcelableExtra("alarm");
        if (alarm == null) {
            alarm = new Alarm();
            // A new alarm starts with the last chosen default sound, or the system alarm sound.
            alarm.alert = DataModel.getDataModel().getDefaultAlarmRingtoneUri();
        }
        setSupportActionBar((Toolbar) findViewById(R.id.apptoolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A new alarm's label is empty, so the title is too.
        getSupportActionBar().setTitle(alarm.label);

        // On recreation the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            // The platform fragment manager, the one getEditAlarmFragment searches by tag.
            getFragmentManager().beginTransaction()
                    .add(R.id.edit_alarm_container, EditAlarmFragment.newInstance(alarm), FRAGMENT_TAG)
                    .commit();
        }
    }

    private EditAlarmFragment getEditAlarmFragment() {
        return (EditAlarmFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editalarm, menu);
        return true;
    }

    /** Every item, Up included, goes to the editor. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return getEditAlarmFragment().processMenuClick(item);
    }

    @Override
    public void onTimeChange(String timeText) {
        // The editor reports no time changes.
    }

    /** Lets the user choose an audio file, which then goes to the editor's handleRingtone. */
    public void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("audio/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_alarm_sound)),
                PICK_AUDIO_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick or another request code is ignored.
        if (requestCode == PICK_AUDIO_FILE && resultCode == RESULT_OK) {
            try {
                // The file is copied on this thread before the editor sees it.
                getEditAlarmFragment().handleRingtone(copyToFile(data.getData()));
            } catch (IOException e) {
                LogUtils.w("Could not read " + data.getData() + ": " + e);
            }
        }
    }

    /**
     * Copies the chosen file, which may be a provider's content, into the app's files under its
     * own name, so that the alarm can play it later.
     */
    private File copyToFile(Uri uri) throws IOException {
        // Fallback name: the last part of the URI path, used when the provider reports no display
        // name.
        String name = new File(uri.getPath()).getName();
        Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only one requested.
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // A file of the same name in the app's files is overwritten.
        File file = new File(getFilesDir(), name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
