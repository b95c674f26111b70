/*
 * Exercises the main screen's edit and delete dialogs against a daily reminder that the @Before
 * method adds three times from tomorrow at 10:00. Each test opens a row's edit or delete button
 * through choose and picks one reminder or the whole series in the dJob dialog. It then reads the
 * outcome from the main list's per-group counts, from AddReminderTest's alarm count and from SQL
 * counts on the groups, reminders and contacts tables. Edits are typed into the dEdit dialog
 * through edit() and saved with btnSaveEdit.
 */
package com.syretor.morvahost.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import main.CalendarTool;

@RunWith(RobolectricTestRunner.class)
public class EditDeleteTest {

	/**
	 * The device's contacts: Sara and Reza with a number each, and one contact with none.
	 */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Paths under /contacts get the contact list; every other query is taken as a
			// phone-number lookup.
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "has_phone_number", "display_name" });
				c.addRow(new Object[] { 1, "1", "Sara" });
				c.addRow(new Object[] { 2, "1", "Reza" });
				// With has_phone_number "0", this row is left out of the picker: the empty search
				// below lists only two contacts.
				c.addRow(new Object[] { 3, "0", "Nobody" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			// Only a selection ending in "1", Sara's id, gets the first number; the asserted
			// 09121111111 and 09352222222 show that only digits are kept.
			c.addRow(new Object[] { selection.endsWith("1") ? "0912-111-1111" : "(0935)2222222" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	MainActivity main;

	@Before
	public void dailyFromTomorrowThreeTimes() {
		// Repeat position 2, three times, no SMS: tomorrow's reminder lands in group 1 and the
		// next two in group 2, giving 0, 1, 2, 0.
		Forms.add(Forms.at(1, 10, 0), 2, 3, null, "daily");
		main = Forms.main();
		assertEquals(Arrays.asList(0, 1, 2, 0), Forms.counts(main));
	}

	/**
	 * Clicks a row's edit or delete button, picks one or all, and goes on.
	 */
	void choose(int group, int button, boolean all) {
		Forms.row(main, group, 0).findViewById(button).performClick();
		((RadioButton) main.dJob.findViewById(all ? R.id.rbAll : R.id.rbOne)).performClick();
		main.dJob.findViewById(R.id.btnDo).performClick();
		// Runs what the dialog posted to the main looper, so the list and database change before
		// the asserts.
		Forms.idle();
	}

	/**
	 * The edit dialog's fields live in its own window, not in main's layout, so Forms helpers
	 * search this view.
	 */
	View edit() {
		return main.dEdit.getWindow().getDecorView();
	}

	@Test
	public void deleteOneLeavesTheOthers() {
		// Deleting only tomorrow's reminder leaves the two in group 2 and their two alarms.
		choose(1, R.id.btnDel, false);
		assertEquals(Arrays.asList(0, 0, 2, 0), Forms.counts(main));
		assertEquals(2, AddReminderTest.alarms());
	}

	@Test
	public void deleteAllRemovesTheGroup() {
		// Picking all from a group 2 row also removes the group 1 reminder of the series, every
		// alarm and its groups row.
		choose(2, R.id.btnDel, true);
		assertEquals(Arrays.asList(0, 0, 0, 0), Forms.counts(main));
		assertEquals(0, AddReminderTest.alarms());
		assertEquals(0, AddReminderTest.count("SELECT COUNT(*) FROM groups"));
	}

	@Test
	public void editOneMovesItToItsNewDay() {
		choose(1, R.id.btnEdit, false);
		assertEquals("daily", main.etContent.getText().toString());
		assertEquals(10, main.spHour.getSelectedItemPosition());
		Forms.setDate(edit(), R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, Forms.at(5, 9, 30));
		Forms.text(edit(), R.id.etComment, "moved");
		main.btnSaveEdit.performClick();
		// Five days ahead still falls in group 2, now holding three; alarms stay at 3 and the time
		// is stored unpadded as 9:30.
		assertEquals(Arrays.asList(0, 0, 3, 0), Forms.counts(main));
		assertEquals(3, AddReminderTest.alarms());
		assertEquals(1, AddReminderTest.count("SELECT COUNT(*) FROM reminders WHERE content = 'moved' AND time = '9:30'"));
	}

	@Test
	public void editAllRebuildsTheGroup() {
		choose(1, R.id.btnEdit, true);
		assertTrue(main.chbxRepeat.isChecked());
		assertEquals(2, main.spRepeat.getSelectedItemPosition());
		assertEquals("3", main.etRepeatNo.getText().toString());
		Forms.text(edit(), R.id.etRepeatNo, "5");
		Forms.setDate(edit(), R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, Forms.at(2, 11, 0));
		main.btnSaveEdit.performClick();
		// A count of 5 from day 2 gives days 2 to 6, all in group 2, and a last_date of day 7: 2
		// plus 5 steps of one day.
		assertEquals(Arrays.asList(0, 0, 5, 0), Forms.counts(main));
		assertEquals(5, AddReminderTest.alarms());
		// The group keeps the new start and, by count, the step after the last time.
		assertEquals(1, AddReminderTest.count("SELECT COUNT(*) FROM groups WHERE repeat_no = 5 AND start_date = '" + iranian(2)
				+ "' AND start_time = '11:0' AND last_date = '" + iranian(7) + "' AND last_time = '11:0'"));
	}

	/**
	 * Iranian date of midnight daysAhead days from now, built the same way Forms.setDate builds
	 * it.
	 */
	static String iranian(int daysAhead) {
		Calendar c = Forms.at(daysAhead, 0, 0);
		CalendarTool t = new CalendarTool();
		t.setGregorianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return t.getIranianDate();
	}

	@Test
	public void aRepeatWithNoTypeIsSavedOnceAndOneWithNoStepIsRefused() {
		// A single reminder ten days ahead; main is rebuilt so that it shows in group 3, which
		// choose(3, ...) relies on.
		Forms.add(Forms.at(10, 10, 0), 0, 0, null, "once");
		main = Forms.main();
		choose(3, R.id.btnEdit, true);
		Forms.setDate(edit(), R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, Forms.at(1, 12, 0));
		// Ticks repeat without a type; the save still stores one reminder, now tomorrow, so group
		// 1 holds two.
		main.chbxRepeat.performClick();
		main.btnSaveEdit.performClick();
		assertEquals(Arrays.asList(0, 2, 2, 0), Forms.counts(main));
		assertEquals(1, AddReminderTest.count("SELECT COUNT(*) FROM groups WHERE has_repeat = 0"));

		// Every 0 days up to an end date.
		choose(1, R.id.btnEdit, true);
		main.rg.check(R.id.rbDate);
		Forms.setDate(edit(), R.id.etLastYear, R.id.spLastMonth, R.id.spLastDay, R.id.spLastHour, R.id.spLastMinute, Forms.at(3, 10, 0));
		Forms.text(edit(), R.id.etEvery, "0");
		main.btnSaveEdit.performClick();
		assertEquals(main.getString(R.string.error_every), main.etEvery.getError().toString());
		assertEquals(Arrays.asList(0, 2, 2, 0), Forms.counts(main));
	}

	@Test
	public void pickedContactsAreSavedWithTheSms() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		choose(1, R.id.btnEdit, false);
		Forms.text(edit(), R.id.etSMSText, "hello");
		assertEquals(main.getString(R.string.title_contacts), ((TextView) ((ViewGroup) main.btnSelectContact.getParent()).getChildAt(1)).getText().toString());
		main.btnSelectContact.performClick();
		// The contact dialog shows only after loading, so this polls for up to 100 × 20 ms = 2 s,
		// idling the main looper each round.
		for (int i = 0; i < 100 && !main.dContactList.isShowing(); i++) {
			Thread.sleep(20);
			Forms.idle();
		}
		// A check made under the "Re" filter survives clearing it, since both names end up in
		// etSMSno.
		main.etSearch.setText("Re");
		assertEquals(1, main.la.getCount());
		((CheckBox) main.la.getView(0, null, main.lv).findViewById(R.id.chbxSelect)).performClick();
		main.etSearch.setText("");
		assertEquals(2, main.la.getCount());
		((CheckBox) main.la.getView(1, null, main.lv).findViewById(R.id.chbxSelect)).performClick();
		main.dContactList.findViewById(R.id.btnAddContacts).performClick();
		assertEquals("Reza(09352222222),Sara(09121111111)", main.etSMSno.getText().toString());

		main.btnSaveEdit.performClick();
		// One contacts row per picked number, and the edited reminder is marked is_other = 1.
		assertEquals(2, AddReminderTest.count("SELECT COUNT(*) FROM contacts"));
		assertEquals(1, AddReminderTest.count("SELECT COUNT(*) FROM reminders WHERE is_other = 1"));
		// The edit dialog shows the SMS text without the signature the database adds.
		choose(1, R.id.btnEdit, false);
		assertEquals("hello", main.etSMStxt.getText().toString());
		assertEquals("Reza(09352222222),Sara(09121111111)", main.etSMSno.getText().toString());
	}

	@Test
	public void badDatesAreRefusedAndNothingIsSaved() {
		// Spinner positions equal month and day numbers, as Forms.setDate sets them, so this asks
		// for day 31 of Iranian month 7, which has 30.
		choose(1, R.id.btnEdit, true);
		((Spinner) edit().findViewById(R.id.spMonth)).setSelection(7);
		((Spinner) edit().findViewById(R.id.spDay)).setSelection(31);
		main.btnSaveEdit.performClick();
		assertEquals(main.getString(R.string.error_in_date), ShadowToast.getTextOfLatestToast());

		Forms.setDate(edit(), R.id.etYear, R.id.spMonth, R.id.spDay, R.id.spHour, R.id.spMinute, Forms.at(3, 10, 0));
		// An end one day before the start is refused on etLastYear; counts and the three alarms
		// stay as the @Before method left them.
		main.rg.check(R.id.rbDate);
		Forms.setDate(edit(), R.id.etLastYear, R.id.spLastMonth, R.id.spLastDay, R.id.spLastHour, R.id.spLastMinute, Forms.at(2, 10, 0));
		main.btnSaveEdit.performClick();
		assertEquals(main.getString(R.string.error_before_time), ((EditText) edit().findViewById(R.id.etLastYear)).getError().toString());
		assertEquals(Arrays.asList(0, 1, 2, 0), Forms.counts(main));
		assertEquals(3, AddReminderTest.alarms());
	}
}
