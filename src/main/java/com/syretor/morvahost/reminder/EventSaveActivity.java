/*
 * Reads a reminder form, checks it and writes it through DBhelper: one groups row, one reminders
 * row per occurrence with the SMS contacts copied to each, and an AlarmManager alarm for each
 * occurrence not yet due. Every spinner, checkbox, radio choice and year field calls refresh,
 * which shows only the rows that the current repeat and SMS choices need and recomputes the days
 * of the week. Dates are entered in the Iranian calendar and turned into Calendar objects by
 * toCalendar through CalendarTool. onClick then steps a single Calendar by the chosen field and
 * interval, either up to the end date or a fixed number of times.
 */
package com.syretor.morvahost.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import main.CalendarTool;

/**
 * Adds a reminder: a group row with its repeat settings, one reminder row per occurrence, the
 * SMS numbers of each, and an alarm for each occurrence still to come.
 */
public class EventSaveActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

	// The Calendar field that each repeat position (1-5 of R.array.repeat) steps by.
	private static final int[] STEPS = { Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_MONTH, Calendar.MONTH, Calendar.YEAR };

	/**
	 * Years are typed in; the other date and time parts come from spinners whose positions are
	 * their values.
	 */
	EditText etContent, etYear, etEvery, etRepeatNo, etLastYear, etSMSno, etSMStxt;
	Spinner spSubject, spMonth, spDay, spHour, spMinute, spRepeat, spLastMonth, spLastDay, spLastHour, spLastMinute;
	CheckBox chbxRepeat, chbxIsOther;
	/**
	 * rbDate means repeating up to an end date; any other choice means repeating a fixed number of
	 * times.
	 */
	RadioGroup rg;
	/**
	 * tvLable shows the text of the selected repeat kind.
	 */
	TextView tvDayOfWeek, tvLastDayOfWeek, tvLable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_save);

		etContent = (EditText) findViewById(R.id.etComment);
		etYear = (EditText) findViewById(R.id.etYear);
		etEvery = (EditText) findViewById(R.id.etEvery);
		etRepeatNo = (EditText) findViewById(R.id.etRepeatNo);
		etLastYear = (EditText) findViewById(R.id.etLastYear);
		etSMSno = (EditText) findViewById(R.id.etSMSno);
		etSMStxt = (EditText) findViewById(R.id.etSMSText);
		chbxRepeat = (CheckBox) findViewById(R.id.chbxRepeat);
		chbxIsOther = (CheckBox) findViewById(R.id.chbxSMSOther);
		rg = (RadioGroup) findViewById(R.id.rg);
		tvDayOfWeek = (TextView) findViewById(R.id.tvDayOfWeek);
		tvLastDayOfWeek = (TextView) findViewById(R.id.tvLastDayOfWeek);
		tvLable = (TextView) findViewById(R.id.tvLable);
		// Numbers are typed in here; the contact picker belongs to the edit dialog.
		((View) findViewById(R.id.btnSelectContact).getParent()).setVisibility(View.GONE);

		// Month, day, hour and minute spinners start at the present moment.
		Calendar now = Calendar.getInstance();
		CalendarTool today = new CalendarTool();
		today.setGregorianDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		// Today's Iranian date as "y/m/d", split so that d[1] is the month and d[2] the day.
		String[] d = today.getIranianDate().split("/");
		// Position 8 of the subjects array is the subject a new form starts with.
		spSubject = fill(R.id.spSubject, getResources().getStringArray(R.array.subjects), 8);
		// Position 0 of the repeat kinds counts as no repeat in refresh and onClick, even when the
		// repeat box is checked.
		spRepeat = fill(R.id.spTypeRepeat, getResources().getStringArray(R.array.repeat), 0);
		// The Iranian month and day are used directly as positions, the same way toCalendar reads
		// them back.
		spMonth = fill(R.id.spMonth, getResources().getStringArray(R.array.months), Integer.valueOf(d[1]));
		spDay = fill(R.id.spDay, getResources().getStringArray(R.array.days), Integer.valueOf(d[2]));
		spHour = fill(R.id.spHour, numbers(24), now.get(Calendar.HOUR_OF_DAY));
		spMinute = fill(R.id.spMinute, numbers(60), now.get(Calendar.MINUTE));
		spLastMonth = fill(R.id.spLastMonth, getResources().getStringArray(R.array.months), Integer.valueOf(d[1]));
		spLastDay = fill(R.id.spLastDay, getResources().getStringArray(R.array.days), Integer.valueOf(d[2]));
		spLastHour = fill(R.id.spLastHour, numbers(24), now.get(Calendar.HOUR_OF_DAY));
		spLastMinute = fill(R.id.spLastMinute, numbers(60), now.get(Calendar.MINUTE));

		// Checked before the radio listener is attached, so this first check does not call
		// refresh.
		rg.check(R.id.rbDate);
		etYear.addTextChangedListener(this);
		etLastYear.addTextChangedListener(this);
		chbxRepeat.setOnCheckedChangeListener(this);
		chbxIsOther.setOnCheckedChangeListener(this);
		rg.setOnCheckedChangeListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
	}

	/**
	 * Each spinner built here calls refresh whenever its selection changes.
	 */
	private Spinner fill(int id, String[] items, int selection) {
		Spinner sp = (Spinner) findViewById(id);
		sp.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_items, R.id.tvName, items));
		sp.setSelection(selection);
		sp.setOnItemSelectedListener(this);
		return sp;
	}

	// "00", "01", ... so that each position is its value, as in MainActivity.
	private static String[] numbers(int count) {
		// For count 24 this gives "00" to "23".
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = (i < 10 ? "0" : "") + i;
		return items;
	}

	/**
	 * Shows the rows that the repeat and SMS choices need, and the day of the week of both dates.
	 */
	private void refresh() {
		// A checked box with repeat position 0 still counts as no repeat.
		boolean repeat = chbxRepeat.isChecked() && spRepeat.getSelectedItemPosition() > 0;
		boolean byDate = rg.getCheckedRadioButtonId() == R.id.rbDate;
		// INVISIBLE rather than GONE keeps the spinner's space in its row.
		spRepeat.setVisibility(chbxRepeat.isChecked() ? View.VISIBLE : View.INVISIBLE);
		tvLable.setText(spRepeat.getSelectedItem().toString());
		show(R.id.trEvery, repeat);
		show(R.id.trRepeatType, repeat);
		// Count mode needs the number of repeats; date mode needs the last date, its weekday and
		// the last time.
		show(R.id.trRepeatNo, repeat && !byDate);
		show(R.id.trLastDate, repeat && byDate);
		show(R.id.llLastDayOfWeek, repeat && byDate);
		show(R.id.trLastTime, repeat && byDate);
		show(R.id.trSMSNo, chbxIsOther.isChecked());
		show(R.id.trSMStxt, chbxIsOther.isChecked());
		tvDayOfWeek.setText(dayOfWeek(etYear, spMonth, spDay));
		tvLastDayOfWeek.setText(dayOfWeek(etLastYear, spLastMonth, spLastDay));
	}

	private void show(int id, boolean visible) {
		findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private String dayOfWeek(EditText year, Spinner month, Spinner day) {
		// No weekday is shown until the year has four characters, so partial input such as "140"
		// gives an empty label.
		if (year.getText().toString().trim().length() != 4)
			return "";
		// The start hour and minute are used for both dates, since only the day affects the
		// weekday.
		Calendar c = toCalendar(year, month, day, spHour, spMinute);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the array is indexed from 1 and
		// its position 0 is never read here.
		return getResources().getStringArray(R.array.dayOfWeek)[c.get(Calendar.DAY_OF_WEEK)];
	}

	// Month and day positions are the Iranian month and day; hour and minute positions their values.
	private static Calendar toCalendar(EditText year, Spinner month, Spinner day, Spinner hour, Spinner minute) {
		CalendarTool date = new CalendarTool();
		date.setIranianDate(Integer.valueOf(year.getText().toString().trim()), month.getSelectedItemPosition(), day.getSelectedItemPosition());
		// CalendarTool gives a 1-based Gregorian month, hence the -1 for Calendar's 0-based month
		// below.
		String[] g = date.getGregorianDate().split("/");
		Calendar c = Calendar.getInstance();
		c.set(Integer.valueOf(g[0]), Integer.valueOf(g[1]) - 1, Integer.valueOf(g[2]), hour.getSelectedItemPosition(), minute.getSelectedItemPosition(), 0);
		// Seconds and milliseconds are zeroed, so every occurrence falls on the exact minute and
		// the moment the form was opened does not shift the end-date comparison.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Override
	public void onClick(View v) {
		boolean repeat = chbxRepeat.isChecked() && spRepeat.getSelectedItemPosition() > 0;
		boolean byDate = rg.getCheckedRadioButtonId() == R.id.rbDate;
		// toEnd is the only case with a last date to check and to step toward.
		boolean toEnd = repeat && byDate;

		// The end year is checked only in date mode; otherwise the last-date fields are ignored.
		for (EditText year : toEnd ? new EditText[] { etYear, etLastYear } : new EditText[] { etYear }) {
			if (year.getText().toString().trim().length() == 0) {
				year.setError(getResources().getString(R.string.error_year));
				return;
			}
		}
		// Months 7 to 12 have no day 31, as the edit dialog checks.
		if (spMonth.getSelectedItemPosition() >= 7 && spDay.getSelectedItemPosition() >= 31
				|| toEnd && spLastMonth.getSelectedItemPosition() >= 7 && spLastDay.getSelectedItemPosition() >= 31) {
			Toast.makeText(this, getResources().getString(R.string.error_in_date), Toast.LENGTH_SHORT).show();
			return;
		}
		Calendar date = toCalendar(etYear, spMonth, spDay, spHour, spMinute);
		// Without an end date, end is the same Calendar object as date, so insertGroup has to read
		// it before the loop steps date.
		Calendar end = toEnd ? toCalendar(etLastYear, spLastMonth, spLastDay, spLastHour, spLastMinute) : date;
		// The end has to come strictly after the start; equal moments are refused.
		if (toEnd && end.compareTo(date) <= 0) {
			etLastYear.setError(getResources().getString(R.string.error_before_time));
			return;
		}

		int every = repeat ? Integer.valueOf(etEvery.getText().toString().trim()) : 0;
		// A step below 1 would never reach the end date.
		if (toEnd && every < 1) {
			etEvery.setError(getResources().getString(R.string.error_every));
			return;
		}
		// count applies only in count mode; date mode stores 0.
		int count = repeat && !byDate ? Integer.valueOf(etRepeatNo.getText().toString().trim()) : 0;
		// every_kind stores the repeat spinner's text, not its position.
		String kind = repeat ? spRepeat.getSelectedItem().toString() : "";
		String type = byDate ? "date" : "no";
		String subject = spSubject.getSelectedItem().toString();
		String content = etContent.getText().toString();
		boolean isOther = chbxIsOther.isChecked();
		String smsText = isOther ? etSMStxt.getText().toString() : "";
		// Parsed once and copied to every occurrence.
		ArrayList<String[]> contacts = isOther ? parseNumbers(etSMSno.getText().toString()) : new ArrayList<String[]>();

		DBhelper db = DBhelper.getHelper(this);
		String startDate = iranianDate(date), startTime = time(date);
		// The group is inserted first because each reminder row needs its id.
		int group = db.insertGroup(startDate, startTime, iranianDate(end), time(end), every, kind, type, count, repeat);

		// Steps as editGroupReminders does: up to the end date, or the number of times.
		for (int n = 0; repeat ? (byDate ? date.compareTo(end) <= 0 : n < count) : n < 1; n++) {
			// Compared with the current moment at each step, so a repeat that starts in the past
			// stores its earlier occurrences as past and sets no alarm for them.
			boolean past = date.compareTo(Calendar.getInstance()) <= 0;
			// The alarm uses the row id, so it has to wait for the id that insertReminder returns.
			int id = db.insertReminder(group, subject, content, date, isOther, smsText, past);
			if (!past)
				execute(id, date);
			// contact[0] is the name and contact[1] the number, the order parseNumbers gives.
			for (String[] contact : contacts)
				db.insertContacts(String.valueOf(id), contact[1], contact[0]);
			if (repeat)
				date.add(STEPS[spRepeat.getSelectedItemPosition() - 1], every);
		}
		// By count, the group's last date is the step after the last occurrence, as editGroupReminders keeps it.
		if (repeat && !byDate)
			db.updateGroupReminder(startDate, startTime, iranianDate(date), time(date), every, kind, type, count, true, group);

		// The toast and finish come only after every row and alarm is written; each early return
		// above leaves the form open with nothing saved.
		Toast.makeText(this, R.string.addDone, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * "name(number)" entries separated by commas, as the edit dialog shows them; a bare number is
	 * its own name. Gives {name, number} pairs.
	 */
	static ArrayList<String[]> parseNumbers(String field) {
		// "Ali(0911), 0912" gives {"Ali", "0911"} and {"0912", "0912"}; blank entries, as from an
		// empty field, are skipped, so an empty field gives an empty list.
		ArrayList<String[]> contacts = new ArrayList<String[]>();
		for (String entry : field.split(",")) {
			entry = entry.trim();
			int open = entry.indexOf('(');
			if (open >= 0)
				contacts.add(new String[] { entry.substring(0, open).trim(), entry.substring(open + 1).replace(")", "").trim() });
			else if (entry.length() > 0)
				contacts.add(new String[] { entry, entry });
		}
		return contacts;
	}

	private static String iranianDate(Calendar c) {
		CalendarTool date = new CalendarTool();
		date.setGregorianDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return date.getIranianDate();
	}

	private static String time(Calendar c) {
		// Unpadded like DBhelper's time column: 9:05 becomes "9:5".
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	// As MainActivity.execute: the reminder's id is both the extra and the request code.
	private void execute(int notification_id, Calendar cal) {
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i1 = new Intent(this, AlarmReceiver.class);
		i1.putExtra("notificatin_id", notification_id);
		// A request code per id gives each reminder its own PendingIntent, so setting an alarm
		// again for the same id replaces the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), notification_id, i1, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at the wall-clock moment and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}

	/**
	 * Every listener callback only redraws through refresh; no form state is kept outside the
	 * views.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		refresh();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		refresh();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		refresh();
	}

	@Override
	public void afterTextChanged(Editable s) {
		refresh();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
