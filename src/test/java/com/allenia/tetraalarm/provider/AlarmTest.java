/*
 * Checks Alarm.getNextAlarmTime from a fixed Monday 23:00: with no repeat days the next alarm is
 * the next day, and with repeat days it is the next repeat day at the alarm's time.
 */
package com.allenia.tetraalarm.provider;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    @Test
    public void nextAlarmTimeCrossesDayBoundaryToRepeatDay() {
        Alarm alarm = new Alarm();
        alarm.times = "0000" + "1" + alarm.times.substring(5); // 1:00 AM
        // December 14, 2026 is a Monday, so 1:00 AM on that day has already passed at 23:00.
        Calendar mondayNight = new GregorianCalendar(2026, Calendar.DECEMBER, 14, 23, 0);

        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 1, 0),
                alarm.getNextAlarmTime(mondayNight));
        // With Monday and Thursday set, Tuesday the 15th no longer qualifies, so the next alarm is
        // Thursday the 17th.
        alarm.daysOfWeek.setDaysOfWeek(true, Calendar.MONDAY, Calendar.THURSDAY);
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 1, 0),
                alarm.getNextAlarmTime(mondayNight));
        // Only Monday remains, and Monday the 14th is already past, so the next alarm is a week
        // later on the 21st.
        alarm.daysOfWeek.setDaysOfWeek(false, Calendar.THURSDAY);
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 21, 1, 0),
                alarm.getNextAlarmTime(mondayNight));
    }
}
