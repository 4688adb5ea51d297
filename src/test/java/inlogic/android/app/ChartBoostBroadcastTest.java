/*
 * Checks that building ChartBoostBroadcast with a bundle and 30 schedules an RTC_WAKEUP alarm
 * about 30 seconds ahead. Firing that alarm must start the activity named by the bundle's
 * packageName and className, as a new task.
 */
package inlogic.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.minotra.superdog.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(J2meTestRunner.class)
public class ChartBoostBroadcastTest {

    @Test
    public void alarmFiresAndStartsTheActivityTheBundleNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // These names need not exist, because the test only reads the recorded start intent.
        bundle.putString("packageName", "com.example.madeup");
        bundle.putString("className", "com.example.madeup.ReminderActivity");

        // Taking the time before construction gives a lower bound for the delay. A value of 30
        // giving at least 30000 ms shows the third argument is in seconds, and the 2 s margin
        // allows for a slow test.
        long before = System.currentTimeMillis();
        new ChartBoostBroadcast(app, bundle, 30);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long delay = alarm.getTriggerAtMs() - before;
        assertTrue("delay " + delay, delay >= 30000 && delay < 32000);

        // Sending the PendingIntent delivers the broadcast, and idling the main looper runs its
        // receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName("com.example.madeup", "com.example.madeup.ReminderActivity"), started.getComponent());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from outside an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
