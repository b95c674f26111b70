package com.syretor.morvahost.reminder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmReceiverTest.RecordingSmsManager.class)
public class AlarmReceiverTest {

	/**
	 * The device's SMS service: keeps every SMS sent, where Robolectric keeps only the last one,
	 * and sends a text as one part, where Robolectric has no telephony to divide it.
	 */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		static final List<String> sent = new ArrayList<String>();

		// A fresh manager, whose shadow is this one; Robolectric made the cached default earlier.
		@Implementation
		protected static SmsManager getDefault() {
			return SmsManager.getSmsManagerForSubscriptionId(1);
		}

		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return new ArrayList<String>(List.of(text));
		}

		@Implementation
		@Override
		protected void sendMultipartTextMessage(String to, String sc, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
				ArrayList<PendingIntent> deliveryIntents) {
			sent.add(to + ": " + String.join("", parts));
		}
	}

	@Test
	public void firedAlarmsNotifyAndSendTheSms() throws Exception {
		RecordingSmsManager.sent.clear();
		Calendar soon = Calendar.getInstance();
		// Two minutes, as the form drops the seconds and the first screen takes a few seconds to build.
		soon.add(Calendar.MINUTE, 2);
		Forms.add(soon, 0, 0, null, "for me");
		Forms.add(soon, 0, 0, "Ali(0911), 0912", "for others");
		Context context = RuntimeEnvironment.getApplication();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms()))
			alarms.fireAlarm(alarm);
		Forms.idle();

		List<Notification> notes = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, notes.size());
		String subject = context.getResources().getStringArray(R.array.subjects)[8];
		List<String> shown = new ArrayList<String>();
		for (Notification n : notes) {
			assertEquals(subject, n.extras.getString(Notification.EXTRA_TITLE));
			shown.add(n.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		shown.sort(null);
		assertEquals(List.of("for me", "for others"), shown);
		String text = "sms for others\n" + context.getString(R.string.sign);
		assertEquals(List.of("0911: " + text, "0912: " + text), RecordingSmsManager.sent);
	}
}
