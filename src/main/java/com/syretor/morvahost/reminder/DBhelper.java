/*
 * Stores reminders in three SQLite tables created together in onCreate: groups holds a reminder's
 * repeat settings, reminders holds one row per occurrence linked by group_id, and contacts holds
 * SMS numbers linked by id_reminder. Callers get the one shared helper through getHelper, then
 * insert, update, select or delete rows by id. Every select returns an open Cursor that the caller
 * has to close. Each reminder row is built by reminderValues, which derives the Iranian date, the
 * "H:m" time and the millisecond moment from one Calendar, so the moment-ordered queries and the
 * shown dates come from the same value.
 */
package com.syretor.morvahost.reminder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import main.CalendarTool;

/**
 * The reminders' database. A group row holds a reminder's repeat settings; each occurrence is a
 * row of reminders, dated in the Iranian calendar ("y/m/d", "H:m") and by its moment in
 * milliseconds; contacts holds the numbers that an occurrence's SMS goes to.
 */
public class DBhelper extends SQLiteOpenHelper {

	/**
	 * The shared instance; getHelper replaces it when a different application context asks for it.
	 */
	private static DBhelper helper;
	/**
	 * The application context, which getHelper compares and reminderValues uses to read the
	 * signature string.
	 */
	private final Context context;

	private DBhelper(Context context) {
		// Opens reminder.db at schema version 1; SQLiteOpenHelper calls onCreate only when the
		// database file is first created.
		super(context, "reminder.db", null, 1);
		this.context = context;
	}

	/**
	 * One helper per application.
	 */
	public static synchronized DBhelper getHelper(Context context) {
		// Keying on the application context lets activities and receivers of the same app share
		// one helper.
		Context app = context.getApplicationContext();
		if (helper == null || helper.context != app)
			helper = new DBhelper(app);
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Start and last date and time are stored as the text that EventSaveActivity builds;
		// repeat_type is "date" or "no" there.
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_date TEXT, start_time TEXT, last_date TEXT, "
				+ "last_time TEXT, every INTEGER, every_kind TEXT, repeat_type TEXT, repeat_no INTEGER, has_repeat INTEGER)");
		// moment holds milliseconds so range queries compare numbers rather than the Iranian date
		// text; past is 1 when the occurrence was already due when it was saved.
		db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER, subject TEXT, content TEXT, "
				+ "date TEXT, time TEXT, moment INTEGER, is_other INTEGER, sms_txt TEXT, past INTEGER)");
		// There is no foreign key, so contacts have to be removed explicitly, as deleteOneReminder
		// and deleteGroupReminder do.
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_reminder INTEGER, phone_contact TEXT, name_contact TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new group's _id, or -1 if SQLite rejects the insert.
	 */
	public int insertGroup(String start_date, String start_time, String last_date, String last_time, int every, String every_kind,
			String repeat_type, int repeat_no, boolean has_repeat) {
		return (int) getWritableDatabase().insert("groups", null,
				groupValues(start_date, start_time, last_date, last_time, every, every_kind, repeat_type, repeat_no, has_repeat));
	}

	/**
	 * Overwrites every column of the group whose _id is group_id.
	 */
	public void updateGroupReminder(String start_date, String start_time, String last_date, String last_time, int every, String every_kind,
			String repeat_type, int repeat_no, boolean has_repeat, int group_id) {
		getWritableDatabase().update("groups",
				groupValues(start_date, start_time, last_date, last_time, every, every_kind, repeat_type, repeat_no, has_repeat), "_id = ?",
				args(group_id));
	}

	/**
	 * Booleans are stored as 1 or 0, since SQLite has no boolean column type.
	 */
	private ContentValues groupValues(String start_date, String start_time, String last_date, String last_time, int every,
			String every_kind, String repeat_type, int repeat_no, boolean has_repeat) {
		ContentValues values = new ContentValues();
		values.put("start_date", start_date);
		values.put("start_time", start_time);
		values.put("last_date", last_date);
		values.put("last_time", last_time);
		values.put("every", every);
		values.put("every_kind", every_kind);
		values.put("repeat_type", repeat_type);
		values.put("repeat_no", repeat_no);
		values.put("has_repeat", has_repeat ? 1 : 0);
		return values;
	}

	public Cursor selectGroupReminder(int group_id) {
		return getReadableDatabase().rawQuery("SELECT * FROM groups WHERE _id = ?", args(group_id));
	}

	/**
	 * Removes only the group row; its reminders and contacts stay unless deleteGroupReminder is
	 * also called.
	 */
	public void deleteGroup(int group_id) {
		getWritableDatabase().delete("groups", "_id = ?", args(group_id));
	}

	/**
	 * @return the new reminder's id
	 */
	public int insertReminder(int group_id, String subject, String content, Calendar date, boolean is_other, String sms_txt, boolean past) {
		ContentValues values = reminderValues(subject, content, date, is_other, sms_txt, past);
		// group_id is added here and not in reminderValues, so updateOneReminder never changes a
		// reminder's group.
		values.put("group_id", group_id);
		return (int) getWritableDatabase().insert("reminders", null, values);
	}

	public void updateOneReminder(String subject, String content, Calendar date, boolean is_other, String sms_txt, int id, boolean past) {
		getWritableDatabase().update("reminders", reminderValues(subject, content, date, is_other, sms_txt, past), "_id = ?", args(id));
	}

	/**
	 * An SMS text gets the app's signature as its last line. The edit dialog drops that line
	 * again when it shows the text.
	 */
	private ContentValues reminderValues(String subject, String content, Calendar date, boolean is_other, String sms_txt, boolean past) {
		// CalendarTool takes Calendar's 0-based month, so a Calendar on 2024 March 20 is stored as
		// "1403/1/1".
		CalendarTool iranian = new CalendarTool();
		iranian.setGregorianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		ContentValues values = new ContentValues();
		values.put("subject", subject);
		values.put("content", content);
		values.put("date", iranian.getIranianDate());
		// No zero padding: 9:05 is stored as "9:5".
		values.put("time", date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE));
		// moment keeps the Calendar's seconds and milliseconds; EventSaveActivity zeroes them so
		// occurrences fall on whole minutes.
		values.put("moment", date.getTimeInMillis());
		values.put("is_other", is_other ? 1 : 0);
		// For SMS text "hi" the stored text is "hi", a newline, then the signature; without an SMS
		// the column is left empty.
		values.put("sms_txt", is_other ? sms_txt + "\n" + context.getString(R.string.sign) : "");
		values.put("past", past ? 1 : 0);
		return values;
	}

	public Cursor selectWithId(int id) {
		return getReadableDatabase().rawQuery("SELECT * FROM reminders WHERE _id = ?", args(id));
	}

	public Cursor selectRemindersByGroupID(int group_id) {
		// ORDER BY moment lists the group's occurrences oldest first.
		return getReadableDatabase().rawQuery("SELECT * FROM reminders WHERE group_id = ? ORDER BY moment", args(group_id));
	}

	/**
	 * Reminders from start (included) to end (excluded).
	 */
	public Cursor selectSomeReminder(Calendar start, Calendar end) {
		// The range is half-open, so adjacent ranges such as consecutive days never list the same
		// reminder twice.
		return getReadableDatabase().rawQuery("SELECT * FROM reminders WHERE moment >= ? AND moment < ? ORDER BY moment",
				new String[] { String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis()) });
	}

	public Cursor selectMoreReminder(Calendar start) {
		return getReadableDatabase().rawQuery("SELECT * FROM reminders WHERE moment >= ? ORDER BY moment",
				new String[] { String.valueOf(start.getTimeInMillis()) });
	}

	public void deleteOneReminder(int id) {
		// Contacts go first so none are left pointing at a removed reminder id.
		deleteContacts(id);
		getWritableDatabase().delete("reminders", "_id = ?", args(id));
	}

	public void deleteGroupReminder(int group_id) {
		SQLiteDatabase db = getWritableDatabase();
		// The subquery reads the reminder rows, so contacts have to be deleted before the
		// reminders; in the other order it would find no ids and leave the contacts behind.
		db.delete("contacts", "id_reminder IN (SELECT _id FROM reminders WHERE group_id = ?)", args(group_id));
		db.delete("reminders", "group_id = ?", args(group_id));
	}

	public void insertContacts(String id_reminder, String phone, String name) {
		ContentValues values = new ContentValues();
		// id_reminder arrives as text and is parsed; a non-numeric string throws
		// NumberFormatException.
		values.put("id_reminder", Integer.valueOf(id_reminder));
		values.put("phone_contact", phone);
		values.put("name_contact", name);
		getWritableDatabase().insert("contacts", null, values);
	}

	public void deleteContacts(int id_reminder) {
		getWritableDatabase().delete("contacts", "id_reminder = ?", args(id_reminder));
	}

	public Cursor selectContactsWithIdReminder(int id_reminder) {
		return getReadableDatabase().rawQuery("SELECT * FROM contacts WHERE id_reminder = ?", args(id_reminder));
	}

	/**
	 * Wraps one id as the selection-argument array that rawQuery, update and delete expect.
	 */
	private static String[] args(int id) {
		return new String[] { String.valueOf(id) };
	}
}
