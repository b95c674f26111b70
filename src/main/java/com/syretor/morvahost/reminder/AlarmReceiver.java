package com.syretor.morvahost.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Fired by the alarm of one reminder, whose id comes in the extra "notificatin_id": posts a
 * notification that opens the app, and sends the reminder's SMS to each of its numbers.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("notificatin_id", 0);
		DBhelper db = DBhelper.getHelper(context);
		Cursor cur = db.selectWithId(id);
		if (!cur.moveToFirst()) {
			cur.close();
			return;
		}

		PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(cur.getString(cur.getColumnIndex("subject"))).setContentText(cur.getString(cur.getColumnIndex("content")))
				.setContentIntent(open).setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);

		if (cur.getInt(cur.getColumnIndex("is_other")) == 1) {
			// A text longer than one SMS goes in parts.
			SmsManager sms = SmsManager.getDefault();
			ArrayList<String> parts = sms.divideMessage(cur.getString(cur.getColumnIndex("sms_txt")));
			Cursor numbers = db.selectContactsWithIdReminder(id);
			while (numbers.moveToNext())
				sms.sendMultipartTextMessage(numbers.getString(numbers.getColumnIndex("phone_contact")), null, parts, null, null);
			numbers.close();
		}
		cur.close();
	}
}
