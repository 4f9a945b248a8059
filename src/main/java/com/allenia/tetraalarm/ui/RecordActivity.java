/*
 * Recording screen whose one button is the whole layout and toggles between starting and stopping.
 * A start may first ask for the microphone permission and resume once it is granted; a stop hands
 * the file back and finishes.
 */
package com.allenia.tetraalarm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.allenia.tetraalarm.LogUtils;
import com.allenia.tetraalarm.R;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into a file of the app's. Stopping returns RESULT_OK with the file's
 * path as the "filename" extra; leaving without recording returns RESULT_CANCELED.
 */
public class RecordActivity extends Activity {
    private static final int REQUEST_RECORD_AUDIO = 1;

    private Button mButton;
    /**
     * Non-null exactly while recording; the button's toggle tests it.
     */
    private MediaRecorder mRecorder;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mButton = new Button(this);
        mButton.setText(R.string.record);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        setContentView(mButton);
    }

    private void startRecording() {
        // Only from M on is the grant asked at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            // Recording starts later from onRequestPermissionsResult, if granted.
            return;
        }
        // A millisecond time in the name gives each recording its own file.
        mFile = new File(getFilesDir(), "recording-" + System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        // The order matters to MediaRecorder: source, then format, then encoder and file, then
        // prepare and start.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mFile.getPath());
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            LogUtils.w("Could not record: " + e);
            // Released and cleared, so the next click can try again.
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
        mButton.setText(R.string.stop);
    }

    private void stopRecording() {
        // stop precedes release; the recorder is then dropped so mRecorder reads as not recording.
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        // The full path, under the app's files directory.
        setResult(RESULT_OK, new Intent().putExtra("filename", mFile.getPath()));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial leaves the screen as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving while recording frees the microphone and returns no file.
        if (mRecorder != null) {
            mRecorder.release();
        }
    }
}
