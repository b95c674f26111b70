/*
 * Robolectric tests that drive EventSaveActivity through its views with the Forms helpers, then
 * check the database, the scheduled alarms, toasts and field errors. count runs a single-value SQL
 * query on the shared DBhelper database, and alarms counts what the shadow AlarmManager holds. The
 * first test saves two reminders and one incomplete form and checks all three tables. The other
 * two check the form's weekday and repeat rows, and that bad dates leave the database empty.
 */
package com.syretor.morvahost.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddReminderTest {

	/**
	 * Reads column 0 of the first row, so the query has to return a row, as COUNT(*) does.
	 */
	static long count(String sql) {
		SQLiteDatabase db = DBhelper.getHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	/**
	 * Counts the alarms that the shadow AlarmManager holds as scheduled.
	 */
	static int alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms().size();
	}

	@Test
	public void addedRemindersAreStoredArmedAndListed() {
		MainActivity main = Forms.main();
		main.findViewById(R.id.imgAdd).performClick();
		// The add button on the main screen has to start EventSaveActivity.
		assertEquals(EventSaveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		EventSaveActivity today = Forms.add(Forms.laterToday(), 0, 0, null, "today");
		// A saved form finishes the activity and shows the addDone toast.
		assertTrue(today.isFinishing());
		assertEquals(today.getString(R.string.addDone), ShadowToast.getTextOfLatestToast());
		Forms.add(Forms.at(1, 10, 0), 2, 3, "Ali(09121111111), 09352222222", "daily");
		EventSaveActivity noYear = Forms.fill(Forms.at(1, 10, 0), 0, 0, null, "no year");
		// Emptying the year has to stop the save and put error_year on that field.
		Forms.text(noYear.getWindow().getDecorView(), R.id.etYear, "");
		noYear.findViewById(R.id.btnSave).performClick();
		assertEquals(noYear.getString(R.string.error_year), ((EditText) noYear.findViewById(R.id.etYear)).getError().toString());

		// Expected totals: the first form gives one group and one reminder, the second one group
		// and three occurrences, each with both numbers, so 3 × 2 = 6 contacts; the form refused
		// for its empty year adds nothing.
		assertEquals(2, count("SELECT COUNT(*) FROM groups"));
		assertEquals(4, count("SELECT COUNT(*) FROM reminders"));
		assertEquals(6, count("SELECT COUNT(*) FROM contacts"));
		// A bare number is saved as its own name, while "Ali(...)" splits into name and number.
		assertEquals(3, count("SELECT COUNT(*) FROM contacts WHERE phone_contact = '09352222222' AND name_contact = '09352222222'"));
		assertEquals(3, count("SELECT COUNT(*) FROM contacts WHERE phone_contact = '09121111111' AND name_contact = 'Ali'"));
		assertEquals(1, count("SELECT COUNT(*) FROM groups WHERE has_repeat = 1 AND repeat_type = 'no' AND repeat_no = 3 AND every = 1"));
		// Four alarms for four reminders means every occurrence lies in the future.
		assertEquals(4, alarms());
		assertEquals(Arrays.asList(1, 1, 2, 0), Forms.counts(Forms.main()));
	}

	@Test
	public void formShowsDayOfWeekAndRepeatRows() {
		EventSaveActivity a = Robolectric.buildActivity(EventSaveActivity.class).setup().get();
		// 1 Farvardin 1403 was a Wednesday.
		Calendar nowruz = Calendar.getInstance();
		// Calendar months are 0-based, so this is 2024 March 20.
		nowruz.set(2024, Calendar.MARCH, 20);
		Forms.setDate(a.getWindow().getDecorView(), R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, nowruz);
		Forms.idle();
		assertEquals(a.getResources().getStringArray(R.array.dayOfWeek)[Calendar.WEDNESDAY],
				((TextView) a.findViewById(R.id.tvDayOfWeek)).getText().toString());
		// With repeat off, the interval row stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.trEvery).getVisibility());
		((CheckBox) a.findViewById(R.id.chbxRepeat)).setChecked(true);
		((Spinner) a.findViewById(R.id.spTypeRepeat)).setSelection(3);
		Forms.idle();
		// Position 3 is the weekly kind, and rbDate is checked by default, so the last-date row
		// shows as well.
		assertEquals(View.VISIBLE, a.findViewById(R.id.trEvery).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.trLastDate).getVisibility());
		assertEquals(a.getString(R.string.tv_weekly), ((TextView) a.findViewById(R.id.tvLable)).getText().toString());
	}

	@Test
	public void badDatesAreRefusedAndNothingIsSaved() {
		EventSaveActivity a = Robolectric.buildActivity(EventSaveActivity.class).setup().get();
		View form = a.getWindow().getDecorView();
		Forms.text(form, R.id.etYear, "1405");
		((Spinner) a.findViewById(R.id.spMonth)).setSelection(7);
		((Spinner) a.findViewById(R.id.spDay)).setSelection(31);
		// Month 7 with day 31 is refused by the toast check before any date conversion.
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(a.getString(R.string.error_in_date), ShadowToast.getTextOfLatestToast());

		// A daily repeat whose end comes before its start.
		Forms.setDate(form, R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, Forms.at(5, 10, 0));
		((CheckBox) a.findViewById(R.id.chbxRepeat)).setChecked(true);
		((Spinner) a.findViewById(R.id.spTypeRepeat)).setSelection(2);
		Forms.text(form, R.id.etEvery, "1");
		Forms.setDate(form, R.id.etLastYear, R.id.spLastMonth, R.id.spLastDay, R.id.spLastHour, R.id.spLastMinute, Forms.at(4, 10, 0));
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(a.getString(R.string.error_before_time), ((EditText) a.findViewById(R.id.etLastYear)).getError().toString());
		// Every 0 days never reaches the end.
		Forms.setDate(form, R.id.etLastYear, R.id.spLastMonth, R.id.spLastDay, R.id.spLastHour, R.id.spLastMinute, Forms.at(6, 10, 0));
		Forms.text(form, R.id.etEvery, "0");
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(a.getString(R.string.error_every), ((EditText) a.findViewById(R.id.etEvery)).getError().toString());

		// Every refused save leaves the activity open and the database empty.
		assertFalse(a.isFinishing());
		assertEquals(0, count("SELECT COUNT(*) FROM groups"));
		assertEquals(0, count("SELECT COUNT(*) FROM reminders"));
	}
}
