/*
 * Helpers that drive the app's activities under Robolectric. at and laterToday build Calendars
 * relative to now; setDate turns one into the Iranian date the forms use and sets a year field and
 * four spinners. fill and add build an EventSaveActivity, fill its form and, for add, save it;
 * main, counts and row build MainActivity and read its expandable list.
 */
package com.syretor.morvahost.reminder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import main.CalendarTool;

/**
 * Drives the app's screens as a user would, for the tests.
 */
class Forms {

	static void idle() {
		// Runs the tasks already posted to the main looper, so the caller's next step sees their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Calendar at(int daysAhead, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Only day, hour and minute change: seconds and milliseconds stay those of now, and the
		// day add rolls over into the next month or year.
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c;
	}

	/**
	 * A moment later today, halfway to midnight.
	 */
	static Calendar laterToday() {
		Calendar now = Calendar.getInstance(), c = at(1, 0, 0);
		// Midpoint of now and tomorrow's 00:00 (plus now's seconds): at 18:00 it gives about
		// 21:00, still today but after now.
		c.setTimeInMillis((now.getTimeInMillis() + c.getTimeInMillis()) / 2);
		return c;
	}

	/**
	 * Types a date into a year field and picks its month, day, hour and minute.
	 */
	static void setDate(View form, int year, int month, int day, int hour, int minute, Calendar c) {
		CalendarTool t = new CalendarTool();
		t.setGregorianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// setGregorianDate takes Calendar's zero-based month; the "y/m/d" result's month and day,
		// like hour and minute, are used straight as spinner positions.
		String[] d = t.getIranianDate().split("/");
		((EditText) form.findViewById(year)).setText(d[0]);
		((Spinner) form.findViewById(month)).setSelection(Integer.valueOf(d[1]));
		((Spinner) form.findViewById(day)).setSelection(Integer.valueOf(d[2]));
		((Spinner) form.findViewById(hour)).setSelection(c.get(Calendar.HOUR_OF_DAY));
		((Spinner) form.findViewById(minute)).setSelection(c.get(Calendar.MINUTE));
	}

	static void text(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	static EventSaveActivity add(Calendar start, int repeat, int count, String numbers, String content) {
		EventSaveActivity a = fill(start, repeat, count, numbers, content);
		a.findViewById(R.id.btnSave).performClick();
		return a;
	}

	/**
	 * Fills the add screen. repeat is a position of R.array.repeat (0 for none), done
	 * count times; numbers null for a reminder to myself.
	 */
	static EventSaveActivity fill(Calendar start, int repeat, int count, String numbers, String content) {
		// setup() takes the activity through create, start and resume so its views exist.
		EventSaveActivity a = Robolectric.buildActivity(EventSaveActivity.class).setup().get();
		View form = a.getWindow().getDecorView();
		setDate(form, R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, start);
		text(form, R.id.etComment, content);
		// Repeat is set only for a positive position, in count mode (rbNo) with a step of 1 and
		// count repetitions.
		if (repeat > 0) {
			((CheckBox) a.findViewById(R.id.chbxRepeat)).setChecked(true);
			((Spinner) a.findViewById(R.id.spTypeRepeat)).setSelection(repeat);
			((RadioGroup) a.findViewById(R.id.rg)).check(R.id.rbNo);
			text(form, R.id.etEvery, "1");
			text(form, R.id.etRepeatNo, String.valueOf(count));
		}
		if (numbers != null) {
			((CheckBox) a.findViewById(R.id.chbxSMSOther)).setChecked(true);
			text(form, R.id.etSMSno, numbers);
			// The SMS text is "sms " plus the content, e.g. "sms daily".
			text(form, R.id.etSMSText, "sms " + content);
		}
		return a;
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * How many reminders each group of the main screen lists.
	 */
	static List<Integer> counts(Activity main) {
		// One entry per group, holding that group's child count; the tests compare it with
		// four-item lists.
		ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.exp)).getExpandableListAdapter();
		List<Integer> counts = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			counts.add(adapter.getChildrenCount(i));
		return counts;
	}

	/**
	 * A row of the main screen's list.
	 */
	static View row(Activity main, int group, int child) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exp);
		// A fresh child view from the adapter, with no view to reuse, so its buttons carry the
		// adapter's listeners.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}
}
