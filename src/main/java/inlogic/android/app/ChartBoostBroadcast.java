/*
 * Launches an activity later by scheduling an alarm that broadcasts back to this receiver. The
 * three-argument constructor only arms the alarm, while onReceive runs on the instance the system
 * creates with the no-argument constructor.
 */
package inlogic.android.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class ChartBoostBroadcast extends BroadcastReceiver {
	private final String REMINDER_BUNDLE = "MyReminderBundle";
	String packageName;
	String className;


	@Override
	public void onReceive(Context context, Intent intent) {
		// Reads the bundle the scheduling constructor stored, expecting "packageName" and
		// "className" keys.
		Bundle bundle = intent.getBundleExtra(REMINDER_BUNDLE);
		packageName = bundle.getString("packageName");
		className = bundle.getString("className");
		Intent i = new Intent();
		i.setClassName(packageName, className);
		// A receiver context is not an activity, so starting an activity from it requires a new
		// task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	public ChartBoostBroadcast()
	{
		
	}
	
	// Schedules a one-shot broadcast to this receiver after the given number of seconds
	public ChartBoostBroadcast(Context context, Bundle bundle, int delaySeconds)
	{
		AlarmManager alarmMgr;
		PendingIntent alarmIntent;
		alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent myIntent = new Intent(context,ChartBoostBroadcast.class);
		myIntent.putExtra(REMINDER_BUNDLE, bundle);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later schedule
		// replaces the pending alarm's bundle.
		alarmIntent = PendingIntent.getBroadcast(context, 0, myIntent,  PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, delaySeconds);


		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
	}
	
}
