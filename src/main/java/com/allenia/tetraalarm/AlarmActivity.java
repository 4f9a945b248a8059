package com.allenia.tetraalarm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;

import java.util.Calendar;
import java.util.Locale;

/**
 * Opened fullscreen when the alarm is triggered and starts the vibrator.
 */
public class AlarmActivity extends Activity {
    private static final String TAG = "TetraAlarm " + AlarmActivity.class.getSimpleName();
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TIME = "time";

    TextView mTitle;
    TextView mClock;
    Button btnDismiss;
    Button btnSnooze;
    Node mNode;

    /**
     * Vibration repeats until cancelled, so leaving the screen (dismiss, snooze, the STOP_ALARM
     * broadcast, or being covered) must stop it here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.cancel();

    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate, so the receiver is registered for the
        // whole lifetime of the activity.
        super.onDestroy();
        unregisterReceiver(stopAlarm);
    }


    /**
     * Any message turns into a STOP_ALARM broadcast, which the stopAlarm receiver of this activity
     * answers by finishing.
     */
    class DismissAlarm extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AlarmActivity.this.sendBroadcast(new Intent(Constants.STOP_ALARM));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.alarm_activity);
        // Keep the screen on while the alarm is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                // Turn the screen on when the alarm fires.
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Close dialogs and window shade, so this is fully visible
        this.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mTitle = (TextView) findViewById(R.id.title);
        mClock = (TextView) findViewById(R.id.digital_clock);
        btnDismiss = (Button) findViewById(R.id.btn_dismiss);
        btnSnooze = (Button) findViewById(R.id.btn_snooze);

        Intent intent = getIntent();
        if (intent != null) {
            mTitle.setText(intent.getStringExtra(EXTRA_TITLE));

            // Called with the real AM/PM size, so the marker is kept. toString() drops the spans,
            // so only the pattern text reaches DateFormat.format.
            CharSequence cs = get12ModeFormat(this, getResources().
                    getDimensionPixelSize(R.dimen.main_ampm_font_size)).toString();
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(System.currentTimeMillis());

            mClock.setText(DateFormat.format(cs, time));

        } else {
            mTitle.setText("test");
            Calendar time = Calendar.getInstance();
            CharSequence cs = get12ModeFormat(this, getResources().
                    getDimensionPixelSize(R.dimen.main_ampm_font_size)).toString();
            time.setTimeInMillis(System.currentTimeMillis());
            mClock.setText(DateFormat.format(cs, time));
        }
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is sent before finish(), and finish() leads to onStop, which cancels
                // the vibration.
                sendMessage("/dismiss");
                Log.i(TAG, "dismiss");
                finish();
            }
        });

        btnSnooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage("/snooze");
                Log.i(TAG, "snooze");
                finish();
            }
        });
        // Register to stop alarm.
        registerReceiver(stopAlarm, new IntentFilter(Constants.STOP_ALARM));
        // new Handler() binds to the looper of the calling thread, which is the main thread here.
        // Vibration starts 250 ms after onCreate, unless the screen is closing by then: onStop has
        // already cancelled, and nothing would stop it later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            vibrate();
                        }
                    }
                }, 250);
            }
        });
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Utils.isLOrLater()) {
            vibrateLOrLater(vibrator);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void vibrateLOrLater(Vibrator vibrator) {
        // The pattern starts with an off time: 500 ms off, then 500 ms on. Repeat index 0 loops
        // the whole pattern, one pulse per second, until cancel() in onStop.
        final long[] vibratePattern = new long[] {500, 500};
        vibrator.vibrate(vibratePattern, 0, new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
    }

    /**
     * Builds a 12-hour time format. Spaces are replaced with hair spaces.
     * If amPmFontSize is greater than 0 it will be added as a style to the AM/PM text.
     * @param context A context providing access to resources
     * @param amPmFontSize A positive value determines the size of the AM/PM text. Negative or 0
     *                     values drop the AM/PM marker.
     */
    public static CharSequence get12ModeFormat(Context context, int amPmFontSize) {
        String skeleton = "hma";
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton);
        if (amPmFontSize <= 0) {
            // Removes every 'a' and then trims the space that is left behind.
            pattern = pattern.replaceAll("a", "").trim();
        }
        // Replace spaces with "Hair Space"
        pattern = pattern.replaceAll(" ", "\u200A");
        CharSequence cs = pattern;

        // Only the first 'a' gets the spans, covering one pattern character.
        int amPmPos = cs.toString().indexOf('a');
        if (amPmPos != -1) {
            Spannable sp = new SpannableString(pattern);
            sp.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), amPmPos, amPmPos + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new AbsoluteSizeSpan(amPmFontSize), amPmPos, amPmPos + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new TypefaceSpan("sans-serif"), amPmPos, amPmPos + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            cs = sp;
        }
        return cs;
    }

    private void sendMessage(String msg){

        Intent serviceIntent = new Intent(this, SendToPhoneService.class);
        // The path string travels as the intent data. Uri.parse("/dismiss") gives a relative URI
        // whose path is "/dismiss".
        serviceIntent.setData(Uri.parse(msg));
        startService(serviceIntent);
    }

    private final BroadcastReceiver stopAlarm = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishing runs onStop, which stops the vibration.
            finish();
        }
    };
}
