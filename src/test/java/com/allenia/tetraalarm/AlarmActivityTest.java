/*
 * Robolectric tests of the ringing screen. A shared setup starts AlarmActivity with a title; the
 * tests check its text, keep-screen-on flag and delayed vibration, and that dismiss, snooze or a
 * stop broadcast finish it and end the vibration. Dismiss and snooze also run the service the
 * click started and wait for the message it sends.
 */
package com.allenia.tetraalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
    private ActivityController<AlarmActivity> controller;
    private AlarmActivity activity;
    private ShadowVibrator vibrator;

    @Before
    public void ring() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)
                .putExtra(AlarmActivity.EXTRA_TITLE, "Wake up");
        // setup drives create, start and resume, so the view is ready.
        controller = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        activity = controller.get();
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
    }

    @Test
    public void ringShowsTitleAndTimeKeepsScreenOnAndVibrates() {
        assertEquals("Wake up", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        String clock = ((TextView) activity.findViewById(R.id.digital_clock)).getText().toString();
        // Hour 1 to 12, two-digit minutes, then an optional ordinary, hair or narrow no-break
        // space before AM or PM, to accept the space different formatters put there.
        assertTrue(clock, clock.matches("(1[0-2]|[1-9]):[0-5]\\d[\\s\\u200A\\u202F]?(AM|PM)"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(vibrator.isVibrating());
        // Vibration starts only after 250 ms of main-looper time; idleFor advances the fake clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(vibrator.isVibrating());
        assertArrayEquals(new long[] {500, 500}, vibrator.getPattern());
        // Repeat index 0 loops the pattern from its start.
        assertEquals(0, vibrator.getRepeat());
    }

    private void assertButtonSends(int button, String path) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Registered before the click, so the later message is not missed; the queue lets the test
        // wait for it.
        Wearable.getMessageClient(activity).addListener(
                (MessageEvent event) -> received.add(event.getPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(vibrator.isVibrating());
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // Driving the lifecycle shows that vibration has ended by the time the screen stops.
        controller.pause().stop();
        assertFalse(vibrator.isVibrating());

        // The click started SendToPhoneService; Robolectric only records that intent.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand hands the intent to the service's worker, which sends the path.
        Robolectric.buildService(SendToPhoneService.class, sent).create().startCommand(0, 1);
        // Waits up to ten seconds; null on timeout fails the equality.
        assertEquals(path, received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void dismissSendsDismissToPhoneAndStops() throws Exception {
        assertButtonSends(R.id.btn_dismiss, "/dismiss");
    }

    @Test
    public void snoozeSendsSnoozeToPhoneAndStops() throws Exception {
        assertButtonSends(R.id.btn_snooze, "/snooze");
    }

    @Test
    public void stopAlarmBroadcastClosesScreen() {
        activity.sendBroadcast(new Intent(Constants.STOP_ALARM));
        // Delivers the broadcast queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Stopped before the 250 ms start: the vibration must not begin afterwards.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(vibrator.isVibrating());
    }
}
