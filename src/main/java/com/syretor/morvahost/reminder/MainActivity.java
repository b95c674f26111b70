/*
 * Shows the stored reminders in date buckets of an expandable list and lets the user edit or
 * delete one reminder or its whole group. Each row's edit or delete button leads to getItems,
 * which copies the row's hidden ids and texts into the static m_ fields. For an edit it also
 * copies the group row's repeat settings. Then the one-or-all dialog opens, and its button runs
 * the chosen job. Saving an edit turns the year text and spinner positions into a Calendar through
 * CalendarTool, cancels the affected AlarmManager alarms by reminder id, rewrites the rows in
 * DBhelper and schedules only future times through execute. Many fields carry state between
 * callbacks: mdsp must be set before each fillSpinners call, date is advanced in place while group
 * rows are made, contacts holds the SMS recipients to save, and the contact picker loads on a
 * worker thread and posts back through handler.
 */
package com.syretor.morvahost.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syretor.Utils;
import com.syretor.Utils.FontName;
import com.syretor.app.ads.AdsReceiver;
import com.syretor.app.update.UpdateReceiver;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import main.CalendarTool;

public class MainActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Alias of the activity, used wherever a Context is needed, including inside the anonymous
	 * listeners and adapters below.
	 */
	Context context = this;
	final String TAG = this.getClass().getSimpleName();
	EditText etContent, etSearch, etSMSno, etSMStxt, etYear, etLastYear, etRepeatNo, etEvery;
	Button btnDo, btnSaveEdit;
	/**
	 * Job the one-or-all dialog runs; the edit and delete buttons set it before getItems, which
	 * picks its view walk from it, and btnDo reads it again when pressed.
	 */
	modeJob mdjob;
	CheckBox chbxIsOther, chbxRepeat;
	ExpandableListView exList;
	ListView lv;
	/**
	 * Selects the list fillSpinners builds; every fill method sets it right before calling
	 * fillSpinners, so the two calls must stay together.
	 */
	modeSpinner mdsp;
	/**
	 * Step unit for generated group rows, set only by onItemSelected when spTypeRepeat is at
	 * position 1 to 5; editGroupReminders reads it on every step.
	 */
	modeRepeat m_md_repeat;
	TextView tvEditDayOfWeek, tvEditLastDayOfWeek, tvAddReminder, tvAll, tvOne, tvLable;
	RadioButton rbAll, rbOne, rbDate, rbNo;
	customSpinner spSubject, spMonth, spDay, spHour, spMinute, spLastMonth, spLastDay, spLastHour, spLastMinute, spRepeat;
	/**
	 * dJob is the one-or-all choice dialog, dEdit the edit form, rebuilt on every edit, and
	 * dContactList the contact picker, rebuilt on every pick.
	 */
	Dialog dJob, dEdit, dContactList;
	BaseAdapter la;
	/**
	 * main holds one map per phone number with name, number, checked and id keys; search is the
	 * list the picker shows, main itself until a query filters it; contacts holds the name and
	 * number maps saved as SMS recipients.
	 */
	ArrayList<HashMap<String, String>> main, contacts = new ArrayList<HashMap<String, String>>(), search;
	/**
	 * Static handle from DBhelper.getHelper, set in onCreate and used for every write in this
	 * class.
	 */
	static DBhelper db;
	/**
	 * date is the start moment of an edit; btnSaveEdit sets it and editGroupReminders advances it
	 * in place, so after a group edit it lies one step past the last row made. calLastDate is the
	 * end moment for repeat by date.
	 */
	Calendar date, calLastDate;
	ProgressDialog pbdialog, pbDialog;
	/**
	 * isAll follows the one-or-all radio group; rbRepeatNo is kept the opposite of rbDateLast by
	 * the repeat radio group.
	 */
	boolean isAll = false, has_repeat, m_is_other, rbRepeatNo = false;
	String text = "", pDate = "", mDate = "", m_every, pDateLast = "", mDateLast = "", time = "", timeLast = "";
	/**
	 * Snapshot of the reminder being edited or deleted: getItems fills most of it from the row
	 * views and the group row, and the save path overwrites subject, content, SMS text and repeat
	 * fields from the form.
	 */
	static String m_id, m_content, m_subject, m_date, m_time, m_group_id, m_last_date, m_last_time, m_sms_txt, m_repaet_no, m_self_date,
			m_self_time;
	static String m_every_kind, m_type_repeat, m_has_repeat;
	Button btnAddContacts;
	/**
	 * Parts of the group start, used as spinner positions by the fill methods; the pl fields hold
	 * the end date.
	 */
	int pyear, pmonth, pday, plyear, plmonth, plday, hour, minute;
	/**
	 * End hour and minute, used as positions for the last hour and minute spinners.
	 */
	int lhour, lminute;
	Handler handler;
	boolean repeat = false, smsOthers = false;
	LinearLayout trBtnContact, trEvery, trRepeatType, trLastDate, trLastTime, trRepeatNo, trRepeat, trSMStxt, trSMSno, llLastDayOfWeek,
			llAddReminder;
	RadioGroup rgAll, rg;
	/**
	 * True while repeat by end date is chosen; it starts true, so with no radio change a group
	 * save is handled as repeat by date.
	 */
	boolean rbDateLast = true;
	ImageView btnSelectContact;
	int month;
	/**
	 * Calendar.DAY_OF_WEEK value, 1 for Sunday up to 7, used directly as an index into
	 * R.array.dayOfWeek.
	 */
	int dayOfWeek;

	private static final int PICK_CONTACT = 0;

	/**
	 * Set by the first back press and cleared by a timer 2500 ms later; a second press while it is
	 * set leaves the activity.
	 */
	private boolean doubleBackToExitPressedOnce;

	private ImageView imgBanner;

	private String adsId;

	private String adsImageLink;

	private String adsLink;

	/**
	 * Order matters here: date, db and handler are set before initForm, and initForm must run
	 * before settingFont because settingFont looks up widgets inside dJob and dEdit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Log.i(TAG, "onCreate");

		// Any uncaught exception on any thread restarts this activity and kills the process, with a
		// toast where the thread has a looper.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				myErrorHandaling(thread, throwable);
			}
		});

		Log.i("tag", "Change language to Farsi...");
		Utils.changeLanguage(context, "fa");

		Log.i("tag", "Start: Update checker...");
		new UpdateReceiver(context, false);

		Log.i("tag", "Start: Notification & SMS-Notification Services...");
		Utils.startNotificationAlarm(context);

		Log.i("tag", "Start: Ads Receiver...");
		AdsReceiver.getAds(context, (ImageView) findViewById(R.id.imgAdvrt));

		date = Calendar.getInstance();
		// db is static, so every instance of this activity shares the same helper.
		db = DBhelper.getHelper(context);
		// The handler is made on the UI thread, so runnables the contact thread posts to it run on
		// the UI thread.
		handler = new Handler();
		initForm();
		settingFont();
	}

	/**
	 * Logs the failure, starts a new MainActivity, finishes this one, then ends the process with
	 * killProcess, so no code after this call runs.
	 */
	public void myErrorHandaling(Thread paramThread, Throwable paramThrowable) {
		Log.e("Alert", "Lets See if it Works !!!paramThread:::" + paramThread + "paramThrowable:::" + paramThrowable);
		// A toast needs a looper, which a background thread such as the contacts loader lacks.
		if (Looper.myLooper() != null)
			Toast.makeText(context, "Alert uncaughtException111", Toast.LENGTH_LONG).show();
		Intent in = new Intent(context, MainActivity.class);
		startActivity(in);
		finish();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Applies the Yekan font to the main screen labels and to the widgets of dJob and dEdit, so
	 * the dialogs made by initForm must exist first.
	 */
	private void settingFont() {
		Utils.setupFont(context, FontName.Yekan, R.id.tvAddReminder);
		Utils.setupFont(context, FontName.Yekan, R.id.btnTitr);
		Utils.setupFont(context, FontName.Yekan, (TextView) dJob.findViewById(R.id.tvAll));
		Utils.setupFont(context, FontName.Yekan, (TextView) dJob.findViewById(R.id.tvOne));
		Utils.setupFont(context, FontName.Yekan, (Button) dJob.findViewById(R.id.btnDo));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvSub));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etComment));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvTxt));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etYear));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvSDate));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvSTime));
		Utils.setupFont(context, FontName.Yekan, (CheckBox) dEdit.findViewById(R.id.chbxRepeat));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etEvery));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvLable));
		Utils.setupFont(context, FontName.Yekan, (RadioButton) dEdit.findViewById(R.id.rbDate));
		Utils.setupFont(context, FontName.Yekan, (RadioButton) dEdit.findViewById(R.id.rbNo));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etRepeatNo));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvNo));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvDayOfWeek));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvLastDayOfWeek));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etLastYear));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvLDate));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvLTime));
		Utils.setupFont(context, FontName.Yekan, (CheckBox) dEdit.findViewById(R.id.chbxSMSOther));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etSMSno));
		Utils.setupFont(context, FontName.Yekan, (EditText) dEdit.findViewById(R.id.etSMSText));
		Utils.setupFont(context, FontName.Yekan, (TextView) dEdit.findViewById(R.id.tvSMSTxt));
		Utils.setupFont(context, FontName.Yekan, (Button) dEdit.findViewById(R.id.btnSaveEdit));
	}

	@Override
	public void onBackPressed() {
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.msg_exit), Toast.LENGTH_SHORT).show();
			// The timer fires on its own background thread and only resets the flag. Example:
			// presses one second apart exit, presses three seconds apart show the toast again.
			Timer t = new java.util.Timer();
			t.schedule(new TimerTask() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2500);
		}
	}

	/**
	 * Fills every spinner of the edit form and selects the values held in pmonth, pday, hour,
	 * minute and their end counterparts; callers set those fields first, as the edit branch of
	 * onClick does.
	 */
	private void fillData() {
		fillspSubject();
		fillspMonth();
		fillspDay(pmonth);
		fillHour();
		fillMinute();

		fillspLastMonth();
		fillspLastDay(plmonth);
		fillLastHour();
		fillLastMinute();

		fillspTypeRepeat();
	}

	private void fillspTypeRepeat() {
		mdsp = modeSpinner.repeat;
		fillSpinners(spRepeat);
	}

	private void fillspMonth() {
		mdsp = modeSpinner.month;
		fillSpinners(spMonth);
		// The month number read from the stored date is used directly as the spinner position.
		spMonth.setSelection(pmonth);
	}

	private void fillspDay(int m) {
		month = m;
		mdsp = modeSpinner.day;
		fillSpinners(spDay);
		spDay.setSelection(pday);
	}

	private void fillHour() {
		mdsp = modeSpinner.hour;
	    // Hour positions run 0 to 23 in order, so position equals hour: hour 9 selects the row
	    // labelled 09.
	    fillSpinners(spHour);
		spHour.setSelection(hour);
	}

	private void fillMinute() {
		mdsp = modeSpinner.minute;
	    // Minute positions run 0 to 59, so minute 5 selects the row labelled 05.
	    fillSpinners(spMinute);
		spMinute.setSelection(minute);
	}

	private void fillspSubject() {
		mdsp = modeSpinner.subject;
		fillSpinners(spSubject);
		// Starts on position 8; the edit branch of onClick then moves it to the entry whose text
		// matches the stored subject, if there is one.
		spSubject.setSelection(8);
	}

	private void fillspLastMonth() {
		mdsp = modeSpinner.month;
		fillSpinners(spLastMonth);
		spLastMonth.setSelection(plmonth);

	}

	private void fillspLastDay(int m) {
		month = m;
		mdsp = modeSpinner.day;
		fillSpinners(spLastDay);
		// Same as fillspDay, for the end date, selecting position plday.
		spLastDay.setSelection(plday);
	}

	private void fillLastHour() {
		mdsp = modeSpinner.hour;
		fillSpinners(spLastHour);
		spLastHour.setSelection(lhour);
	}

	private void fillLastMinute() {
		mdsp = modeSpinner.minute;
		fillSpinners(spLastMinute);
		spLastMinute.setSelection(lminute);
	}

	/**
	 * Builds the one-or-all dialog, whose radio group reports to onCheckedChanged(RadioGroup, int)
	 * to set isAll, then the edit and contact dialogs.
	 */
	private void initForm() {
		dJob = new Dialog(this);
		dJob.setContentView(R.layout.selection_of_all_or_one);
		rgAll = (RadioGroup) dJob.findViewById(R.id.rgAll);
		rgAll.setOnCheckedChangeListener(this);
		rbAll = (RadioButton) dJob.findViewById(R.id.rbAll);
		rbOne = (RadioButton) dJob.findViewById(R.id.rbOne);
		tvAll = (TextView) dJob.findViewById(R.id.tvAll);
		tvOne = (TextView) dJob.findViewById(R.id.tvOne);

		tvAddReminder = (TextView) findViewById(R.id.tvAddReminder);
		tvAddReminder.setOnClickListener(this);
		initEditDialog();
		initDialogContacts();

	}

	/**
	 * Makes a fresh picker dialog each time; its search watcher filters main, so it needs main and
	 * la, which contactsList sets on the worker thread.
	 */
	private void initDialogContacts() {
		dContactList = new Dialog(this);
		dContactList.setContentView(R.layout.contact_list);
		dContactList.setTitle(getResources().getString(R.string.title_contacts));
			lv = (ListView) dContactList.findViewById(R.id.lvContact);
	    etSearch = (EditText) dContactList.findViewById(R.id.txtSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rebuilds search from main on every keystroke with a case-insensitive substring
				// match; an empty query matches every name, so all rows come back. The adapter
				// reads search, so notifyDataSetChanged shows the filtered rows.
				search = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < main.size(); i++) {
					if (main.get(i).get("name").toLowerCase().contains(s.toString().toLowerCase())) {
						search.add(main.get(i));
					}
				}
				la.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Creates a fresh edit form and rebinds every widget field to it; the edit branch of onClick
	 * calls it again so each edit starts from a blank form before being filled.
	 */
	private void initEditDialog() {
		dEdit = new Dialog(this);
		dEdit.setContentView(R.layout.edit_reminder);
		rg = (RadioGroup) dEdit.findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(this);
		rbDate = (RadioButton) dEdit.findViewById(R.id.rbDate);
		rbNo = (RadioButton) dEdit.findViewById(R.id.rbNo);
		etSMSno = (EditText) dEdit.findViewById(R.id.etSMSno);
		etSMStxt = (EditText) dEdit.findViewById(R.id.etSMSText);
		tvEditDayOfWeek = (TextView) dEdit.findViewById(R.id.tvDayOfWeek);
		tvEditLastDayOfWeek = (TextView) dEdit.findViewById(R.id.tvLastDayOfWeek);
		etContent = (EditText) dEdit.findViewById(R.id.etComment);
		etYear = (EditText) dEdit.findViewById(R.id.etYear);
		etYear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				try {
					// Waits for four digits, so partial years are skipped; month and day come from
					// spinner positions, and any parse or lookup failure is caught and leaves the
					// weekday label as it was.
					if (s.length() == 4) {
						CalendarTool newDate = new CalendarTool();
						newDate.setIranianDate(Integer.valueOf(etYear.getText().toString().trim()), spMonth.getSelectedItemPosition(),
								spDay.getSelectedItemPosition());
						String newMiladiDate = newDate.getGregorianDate();
						String newTime = spHour.getSelectedItem() + ":" + spMinute.getSelectedItem();
						Calendar cTemp = changeMiladiToCalender(newMiladiDate, newTime);
						dayOfWeek = cTemp.get(Calendar.DAY_OF_WEEK);
						tvEditDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek]);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Toggling the SMS checkbox shows or hides the SMS number and text rows through
		// onCheckedChanged(CompoundButton, boolean).
		chbxIsOther = (CheckBox) dEdit.findViewById(R.id.chbxSMSOther);
		chbxIsOther.setOnCheckedChangeListener(this);
		spSubject = (customSpinner) dEdit.findViewById(R.id.spSubject);
		spMonth = (customSpinner) dEdit.findViewById(R.id.spMonth);
		// Month and day changes recompute the start weekday in onItemSelected; hour and minute
		// spinners get no listener since they cannot change the weekday.
		spMonth.setOnItemSelectedListener(this);
		
		spDay = (customSpinner) dEdit.findViewById(R.id.spDay);
		spDay.setOnItemSelectedListener(this);
		spHour = (customSpinner) dEdit.findViewById(R.id.spHour);
		spMinute = (customSpinner) dEdit.findViewById(R.id.spMinute);

		trSMStxt = (LinearLayout) dEdit.findViewById(R.id.trSMStxt);
		trSMSno = (LinearLayout) dEdit.findViewById(R.id.trSMSNo);
		trEvery = (LinearLayout) dEdit.findViewById(R.id.trEvery);
		trRepeatType = (LinearLayout) dEdit.findViewById(R.id.trRepeatType);
		trRepeatNo = (LinearLayout) dEdit.findViewById(R.id.trRepeatNo);
		trLastDate = (LinearLayout) dEdit.findViewById(R.id.trLastDate);
		trLastTime = (LinearLayout) dEdit.findViewById(R.id.trLastTime);
		llLastDayOfWeek = (LinearLayout) dEdit.findViewById(R.id.llLastDayOfWeek);
		trRepeat = (LinearLayout) dEdit.findViewById(R.id.trRepeat);
		spRepeat = (customSpinner) dEdit.findViewById(R.id.spTypeRepeat);
		// Picking a repeat type sets m_md_repeat and the unit label in onItemSelected.
		spRepeat.setOnItemSelectedListener(this);
		chbxRepeat = (CheckBox) dEdit.findViewById(R.id.chbxRepeat);
		chbxRepeat.setOnCheckedChangeListener(this);
		etEvery = (EditText) dEdit.findViewById(R.id.etEvery);
		etRepeatNo = (EditText) dEdit.findViewById(R.id.etRepeatNo);
		etLastYear = (EditText) dEdit.findViewById(R.id.etLastYear);

		// Same four-digit conversion as the start year watcher, for the end date and its weekday
		// label.
		etLastYear.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (s.length() == 4) {
						CalendarTool newDate = new CalendarTool();
						newDate.setIranianDate(Integer.valueOf(etLastYear.getText().toString().trim()), spLastMonth.getSelectedItemPosition(),
								spLastDay.getSelectedItemPosition());
						String newMiladiDate = newDate.getGregorianDate();
						String newTime = spLastHour.getSelectedItem() + ":" + spLastMinute.getSelectedItem();
						Calendar cTemp = changeMiladiToCalender(newMiladiDate, newTime);
						dayOfWeek = cTemp.get(Calendar.DAY_OF_WEEK);
						tvEditLastDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek]);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		spLastMonth = (customSpinner) dEdit.findViewById(R.id.spLastMonth);
		// End month and day changes recompute the end weekday label in onItemSelected.
		spLastMonth.setOnItemSelectedListener(this);
		
		spLastDay = (customSpinner) dEdit.findViewById(R.id.spLastDay);
		spLastDay.setOnItemSelectedListener(this);
		spLastHour = (customSpinner) dEdit.findViewById(R.id.spLastHour);
		spLastMinute = (customSpinner) dEdit.findViewById(R.id.spLastMinute);
		tvLable = (TextView) dEdit.findViewById(R.id.tvLable);

		// The add-reminder row is in the main layout, not in dEdit; it and tvAddReminder both open
		// EventSaveActivity.
		llAddReminder = (LinearLayout) findViewById(R.id.llAddReminder);
		llAddReminder.setOnClickListener(this);

	}

	/**
	 * Rebuilds the whole list adapter from the database on every resume; the save and delete paths
	 * call onResume directly for the same refresh.
	 */
	protected void onResume() {
		Log.i(TAG, "onResume");
		exList = (ExpandableListView)findViewById(R.id.exp);
		fillExpandable(exList);
		super.onResume();
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, keeping the two calls paired.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Dispatches on the clicked view's id. Row edit and delete buttons arrive with the button
	 * itself, which getItems walks up from to find the row's hidden id fields.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imgAdvrt:
			Utils.openWebsite(context, adsLink);
			break;
		// The add row, the add image and the add label all open EventSaveActivity.
		case R.id.llAddReminder:
			Intent i = new Intent(this, EventSaveActivity.class);
			startActivity(i);
			break;

		case R.id.imgAdd:
			i = new Intent(this, EventSaveActivity.class);
			startActivity(i);
			break;

		case R.id.tvAddReminder:
			i = new Intent(this, EventSaveActivity.class);
			startActivity(i);
			break;

		case R.id.ivATD:
			Intent aboutMorvaHostIntent = new Intent(context, AboutAtd.class);
			startActivity(aboutMorvaHostIntent);
			break;

		case R.id.btnEdit:
			// mdjob is set before getItems because getItems picks its view walk from it; the same
			// dialog texts are swapped for edit or delete.
			mdjob = modeJob.edit;
			getItems(v);
			dJob.setTitle(getResources().getString(R.string.edit));
			tvAll.setText(getResources().getString(R.string.editAll));
			tvOne.setText(getResources().getString(R.string.editOne));
			dJob.show();
			// btnDo is looked up and wired after show, on every open, since the one dialog serves
			// both jobs.
			btnDo = (Button) dJob.findViewById(R.id.btnDo);

			btnDo.setOnClickListener(this);
			break;
		case R.id.btnDel:
			mdjob = modeJob.del;
			getItems(v);
			dJob.setTitle(getResources().getString(R.string.delete));
			tvAll.setText(getResources().getString(R.string.delAll));
			tvOne.setText(getResources().getString(R.string.delOne));
			dJob.show();
			btnDo = (Button) dJob.findViewById(R.id.btnDo);

			btnDo.setOnClickListener(this);
			break;

		// Takes checked entries from main, not search, so rows hidden by the current filter still
		// count.
		case R.id.btnAddContacts:
			ArrayList<HashMap<String, String>> checkedItem = new ArrayList<HashMap<String, String>>();
			for (int t = 0; t < main.size(); t++) {
				if (main.get(t).get("checked").equalsIgnoreCase("true")) {
					checkedItem.add(main.get(t));
				}
			}
			// contacts is replaced before the empty check, so pressing with nothing checked also
			// empties it, shows a toast and leaves the picker open.
			contacts = new ArrayList<HashMap<String, String>>();
			if (checkedItem.size() != 0) {
				for (int k = 0; k < checkedItem.size(); k++) {
					HashMap<String, String> contact = new HashMap<String, String>();
					String number = checkedItem.get(k).get("number");
					// Brackets and dashes are removed from the number and spaces stay: (12) 34-5
					// becomes 12 345. Commas are removed from names because entries in etSMSno are
					// joined with commas.
					number = number.replace("(", "");
					number = number.replace(")", "");
					number = number.replace("-", "");
					String name = checkedItem.get(k).get("name");
					name = name.replace(",", "");
					contact.put("name", name);
					contact.put("number", number);

					// Each entry is shown as name(number), separated by commas; the edit branch
					// builds the same format when it loads stored recipients.
					if (etSMSno.getText().toString().trim().length() > 0)
						etSMSno.setText(etSMSno.getText() + "," + name + "(" + number + ")");
					else
						etSMSno.setText(name + "(" + number + ")");
					contacts.add(contact);
				}
				dContactList.dismiss();
			} else {
				Toast.makeText(context, getResources().getString(R.string.error_in_contact), Toast.LENGTH_SHORT).show();
			}

			break;
		// Shows a spinner that cannot be cancelled, makes a new picker dialog and clears etSMSno
		// so the picks made next replace the old text.
		case R.id.btnSelectContact:
			// Start ProgressDialog
			initProgressDialog();
			initDialogContacts();
			pbDialog.show();
			etSMSno.setText("");

			// We'll start a new thread, so as to not lock up the UI thread and
			// force the ProgressDialog to actually show.
			Thread contactsThread = new Thread() {
				public void run() {
					// contactsList reads every contact and number, so it runs off the UI thread
					// before the posted block shows the picker.
					contactsList(lv);

					// Post to the main thread to show the contacts dialog
					handler.post(new Runnable() {

						public void run() {
							dContactList.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							dContactList.show();
							// The add button exists only in the new picker's layout, so it is
							// wired after show on each pick.
							btnAddContacts = (Button) dContactList.findViewById(R.id.btnAddContacts);
							btnAddContacts.setOnClickListener(MainActivity.this);

							pbDialog.dismiss();
						}
					});
				}
			};

			// Start the spawned Thread
			contactsThread.start();

			break;
		// Validates the form, builds date and, for repeat by date, calLastDate, then rewrites the
		// single reminder or the whole group.
		case R.id.btnSaveEdit:
			boolean is_after_start_time = true;
			// Since && binds tighter than ||, this rejects the form when either the end or the
			// start has month position 7 or more with day position 31 or more. Example: start
			// month position 8 with day position 31 shows the toast and saves nothing, whatever
			// the end date.
			if (spLastMonth.getSelectedItemPosition() >= 7
					&& (spLastMonth.getSelectedItemPosition() > 6 && spLastDay.getSelectedItemPosition() >= 31)
					|| spMonth.getSelectedItemPosition() >= 7
					&& (spMonth.getSelectedItemPosition() > 6 && spDay.getSelectedItemPosition() >= 31)) {
				Toast.makeText(context, getResources().getString(R.string.error_in_date), Toast.LENGTH_SHORT).show();
			} else {

				// The SMS flag follows the number field: any recipient text turns it on and an
				// empty field turns it off, whatever state the user left the checkbox in.
				if (etSMSno.getText().toString().trim().length() > 0) {
					chbxIsOther.setChecked(true);
				} else {
					chbxIsOther.setChecked(false);
				}
				// Likewise a repeat with no type picked is saved as no repeat.
				if (spRepeat.getSelectedItemPosition() == 0)
					chbxRepeat.setChecked(false);

				// Subject and content are read from the form here; a group edit writes the content
				// into every new row.
				m_subject = spSubject.getSelectedItem().toString();
				m_content = etContent.getText().toString();

				// The year comes from text, month and day from spinner positions; getGregorianDate
				// returns y/m/d with a 1-based month, hence the minus one. Integer.valueOf throws
				// on an empty year.
				CalendarTool temp = new CalendarTool();
				temp.setIranianDate(Integer.valueOf(etYear.getText().toString()), spMonth.getSelectedItemPosition(),
						spDay.getSelectedItemPosition());

				String mdate = temp.getGregorianDate();
				String[] d = mdate.split("/");

				date.set(Calendar.YEAR, Integer.valueOf(d[0]));
				date.set(Calendar.MONTH, Integer.valueOf(d[1]) - 1);
				date.set(Calendar.DAY_OF_MONTH, Integer.valueOf(d[2]));

				// Positions equal the values in the 0 to 23 and 0 to 59 lists; seconds keep
				// whatever date already held.
				date.set(Calendar.HOUR_OF_DAY, spHour.getSelectedItemPosition());
				date.set(Calendar.MINUTE, spMinute.getSelectedItemPosition());

				// Repeat settings count only if the checkbox is still on after the type check
				// above. By count, only the count text is kept; by date, the end moment is built
				// the same way as date.
				if (chbxRepeat.isChecked()) {

					m_every_kind = spRepeat.getSelectedItem().toString();

					if (rbRepeatNo) {
						// repeat No
						m_repaet_no = etRepeatNo.getText().toString();

					} else {
						// repeat date
						CalendarTool temp1 = new CalendarTool();
						temp1.setIranianDate(Integer.valueOf(etLastYear.getText().toString()),
								spLastMonth.getSelectedItemPosition(), spLastDay.getSelectedItemPosition());

						String mldate = temp1.getGregorianDate();
						String[] d2 = mldate.split("/");

						calLastDate = Calendar.getInstance();
						calLastDate.set(Calendar.YEAR, Integer.valueOf(d2[0]));
						calLastDate.set(Calendar.MONTH, Integer.valueOf(d2[1]) - 1);
						calLastDate.set(Calendar.DAY_OF_MONTH, Integer.valueOf(d2[2]));
						calLastDate.set(Calendar.HOUR_OF_DAY, spLastHour.getSelectedItemPosition());
						calLastDate.set(Calendar.MINUTE, spLastMinute.getSelectedItemPosition());

						// is_after_start_time starts true and turns false only here, when the end
						// is not later than the start, which leads to the error on etLastYear
						// below.
						if (calLastDate.compareTo(date) > 0)
							is_after_start_time = true;
						else
							is_after_start_time = false;
						// A step below 1 would never reach the end date.
						if (is_after_start_time && Integer.valueOf(etEvery.getText().toString().trim()) < 1) {
							// The error shows on the step field and the save stops with both
							// dialogs still open.
							etEvery.setError(getResources().getString(R.string.error_every));
							return;
						}
					}
				}
				// With SMS off, the stored SMS text becomes empty, so turning it off drops the
				// text.
				m_is_other = chbxIsOther.isChecked();
				if (m_is_other) {
					m_sms_txt = etSMStxt.getText().toString();
				} else {
					m_sms_txt = "";
				}

				// Follows rbDateLast, which the repeat radio group keeps in step with this value.
				if (rbDateLast) {
					m_type_repeat = "date";
				} else {
					m_type_repeat = "no";
				}

				if (is_after_start_time) {
					// A group edit regenerates every row through editGroupReminders; otherwise
					// only reminder m_id changes.
					if (isAll) {
						editGroupReminders();

					} else {

						// The old alarm is cancelled first. The PendingIntent is rebuilt with the
						// row's _id as request code and the AlarmReceiver component; extras play
						// no part in PendingIntent matching, so this matches the one execute made
						// with its extra.
						Cursor cur = db.selectWithId(Integer.valueOf(m_id));

						AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

						if (cur.moveToFirst()) {
							Intent in = new Intent(this, AlarmReceiver.class);
							PendingIntent pi = PendingIntent.getBroadcast(this, cur.getInt(cur.getColumnIndex("_id")), in,
									PendingIntent.FLAG_UPDATE_CURRENT);
							am.cancel(pi);
						}
						cur.close();
						// Only a future time gets a new alarm; the last updateOneReminder argument
						// is false when an alarm was set and true when the time has passed.
						if (date.compareTo(Calendar.getInstance()) > 0) {
							execute(Integer.valueOf(m_id), date);
							db.updateOneReminder(m_subject, m_content, date, m_is_other, m_sms_txt, Integer.valueOf(m_id), false);
						} else {
							db.updateOneReminder(m_subject, m_content, date, m_is_other, m_sms_txt, Integer.valueOf(m_id), true);

						}
					}
					// Contacts for this reminder are replaced wholesale by the current contacts
					// list, which may be empty. A group's new reminders already have theirs.
					if (!isAll) {
						db.deleteContacts(Integer.valueOf(m_id));
						for (int t = 0; t < contacts.size(); t++)
							db.insertContacts(m_id, contacts.get(t).get("number"), contacts.get(t).get("name"));
					}

					Toast.makeText(this, R.string.editDone, Toast.LENGTH_SHORT).show();
					dEdit.dismiss();
					dJob.dismiss();
					// Rebuilding the list moves the changed rows into their new buckets.
					onResume();
				} else {
					// Nothing is written when the end is not later than the start.
					etLastYear.setError(getResources().getString(R.string.error_before_time));
				}
			}

			break;
		// Runs the job chosen by the btnEdit or btnDel click, for one reminder or, when isAll, for
		// the reminder's whole group.
		case R.id.btnDo:
			AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			switch (mdjob) {
			case del:
				if (isAll) {

					// Each row's alarm is cancelled while the cursor can still list the rows; then
					// the rows and the group row are deleted.
					Cursor cur = db.selectRemindersByGroupID(Integer.valueOf(m_group_id));

					am = (AlarmManager) this.getSystemService(ALARM_SERVICE);

					while (cur.moveToNext()) {
						Intent in = new Intent(this, AlarmReceiver.class);
						PendingIntent pi = PendingIntent.getBroadcast(this, cur.getInt(cur.getColumnIndex("_id")), in,
								PendingIntent.FLAG_UPDATE_CURRENT);
						am.cancel(pi);
					}
					cur.close();
					db.deleteGroupReminder(Integer.valueOf(m_group_id));
					db.deleteGroup(Integer.valueOf(m_group_id));

				} else {

					// Only reminder m_id loses its alarm and row; the rest of its group stays.
					Cursor cur = db.selectWithId(Integer.valueOf(m_id));

					if (cur.moveToFirst()) {
						Intent in = new Intent(this, AlarmReceiver.class);

						PendingIntent pi = PendingIntent.getBroadcast(this, cur.getInt(cur.getColumnIndex("_id")), in,
								PendingIntent.FLAG_UPDATE_CURRENT);
						am.cancel(pi);
					}
					cur.close();

					db.deleteOneReminder(Integer.valueOf(m_id));

				}
				Toast.makeText(this, R.string.delDone, Toast.LENGTH_SHORT).show();
				dJob.dismiss();
				onResume();
				break;
			case edit:
				if (dEdit != null)
					dEdit.dismiss();
				// A fresh form, so the appending below starts from an empty etSMSno and no widget
				// keeps values from a previous edit.
				initEditDialog();
				etContent.setText(m_content);
				// contacts is reloaded from the stored recipients of reminder m_id, so saving
				// without opening the picker keeps them.
				Cursor cur_sms = DBhelper.getHelper(this).selectContactsWithIdReminder(Integer.valueOf(m_id));
				if (cur_sms != null) {

					contacts = new ArrayList<HashMap<String, String>>();
					while (cur_sms.moveToNext()) {
						HashMap<String, String> contact = new HashMap<String, String>();
						contact.put("number", cur_sms.getString(cur_sms.getColumnIndex("phone_contact")));
						contact.put("name", cur_sms.getString(cur_sms.getColumnIndex("name_contact")));

						contacts.add(contact);
					}
					cur_sms.close();
				}
				for (int j = 0; j < contacts.size(); j++) {
					if (etSMSno.getText().toString().trim().length() > 0)
						etSMSno.setText(etSMSno.getText() + "," + contacts.get(j).get("name") + "(" + contacts.get(j).get("number") + ")");
					else
						etSMSno.setText(contacts.get(j).get("name") + "(" + contacts.get(j).get("number") + ")");
				}
				// Keeps every line but the last and joins them with no separator: text with lines
				// a, b and c becomes ab, and single-line text becomes empty.
				String[] msg = m_sms_txt.split("\n");
				m_sms_txt = "";
				for (int k = 0; k < msg.length - 1; k++) {
					m_sms_txt += msg[k];
				}

				etSMStxt.setText(m_sms_txt);
				chbxIsOther.setChecked(m_is_other);
				onCheckedChanged(chbxIsOther, m_is_other);

				// m_date and m_time hold the group start as y/m/d and h:m; the parts go into the
				// fields fillData uses as positions, so fillData must come after both blocks.
				String[] d1 = m_date.split("/");
				etYear.setText(d1[0]);
				String[] t1 = m_time.split(":");

				pyear = Integer.valueOf(d1[0]);
				pmonth = Integer.valueOf(d1[1]);
				pday = Integer.valueOf(d1[2]);
				hour = Integer.valueOf(t1[0]);
				minute = Integer.valueOf(t1[1]);

				String[] d2 = m_last_date.split("/");
				etLastYear.setText(d2[0]);
				String[] t2 = m_last_time.split(":");

				plyear = Integer.valueOf(d2[0]);
				plmonth = Integer.valueOf(d2[1]);
				plday = Integer.valueOf(d2[2]);
				lhour = Integer.valueOf(t2[0]);
				lminute = Integer.valueOf(t2[1]);

				fillData();

				// Matches the stored subject against the subject array, ignoring case; with no
				// match the spinner stays at position 8.
				String[] sub = getResources().getStringArray(R.array.subjects);
				for (int j = 0; j < sub.length; j++) {
					if (m_subject.equalsIgnoreCase(sub[j])) {
						spSubject.setSelection(j);
						break;
					}
				}
				dEdit.setTitle(R.string.editInfo);
				dEdit.show();

				// A single edit hides every repeat row and shows this reminder's own date and
				// time, read from the row by getItems, in place of the group start; etLastYear
				// also gets this year.
				if (!isAll) {
					trEvery.setVisibility(View.GONE);
					trLastDate.setVisibility(View.GONE);
					trLastTime.setVisibility(View.GONE);
					llLastDayOfWeek.setVisibility(View.GONE);
					trRepeatNo.setVisibility(View.GONE);
					trRepeatType.setVisibility(View.GONE);
					trRepeat.setVisibility(View.GONE);

					String[] ds = m_self_date.split("/");
					etLastYear.setText(ds[0]);
					String[] ts = m_self_time.split(":");

					etYear.setText(ds[0]);
					spMonth.setSelection(Integer.valueOf(ds[1]));
					spDay.setSelection(Integer.valueOf(ds[2]));
					spHour.setSelection(Integer.valueOf(ts[0]));
					spMinute.setSelection(Integer.valueOf(ts[1]));
				} else {
					
					// has_repeat 0 means the group has no repeat. Otherwise the checkbox, the type
					// spinner matched by text against the repeat array and the repeat radio are
					// restored; rg.check reaches onCheckedChanged(RadioGroup, int), which sets
					// rbDateLast and shows the matching rows.
					if(!m_has_repeat.equalsIgnoreCase("0"))
					{
						chbxRepeat.setChecked(true);
						onCheckedChanged(chbxRepeat, true);
						etEvery.setText(m_every);
						trRepeat.setVisibility(View.VISIBLE);
						String[] m_rep = getResources().getStringArray(R.array.repeat);
						for (int k = 0; k < m_rep.length; k++) {
							if (m_every_kind.equalsIgnoreCase(m_rep[k])) {
								spRepeat.setSelection(k);
								break;
							}
						}

						if (m_type_repeat.equalsIgnoreCase("date")) {
							rg.check(R.id.rbDate);
						} else {
							rg.check(R.id.rbNo);
							etRepeatNo.setText(m_repaet_no);
						}
					}
					else
					{
						chbxRepeat.setChecked(false);
						onCheckedChanged(chbxRepeat, false);
						trRepeat.setVisibility(View.VISIBLE);
					}
					etEvery.setText(m_every);
				}
				// The save and contact pick buttons belong to the new form, so they are wired on
				// every edit.
				btnSaveEdit = (Button) dEdit.findViewById(R.id.btnSaveEdit);
				btnSaveEdit.setOnClickListener(this);
				btnSelectContact = (ImageView) dEdit.findViewById(R.id.btnSelectContact);
				btnSelectContact.setOnClickListener(this);
				
				
				// Both weekday labels are recomputed from the final year texts and spinner
				// positions, after every selection above.
				CalendarTool newDate = new CalendarTool();
				newDate.setIranianDate(Integer.valueOf(etYear.getText().toString().trim()), spMonth.getSelectedItemPosition(),
						spDay.getSelectedItemPosition());
				String newMiladiDate = newDate.getGregorianDate();
				String newTime = spHour.getSelectedItem() + ":" + spMinute.getSelectedItem();
				Calendar cTemp = changeMiladiToCalender(newMiladiDate, newTime);
				dayOfWeek = cTemp.get(Calendar.DAY_OF_WEEK);
				tvEditDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek]);
				
			
				CalendarTool newLastDate = new CalendarTool();
				newLastDate.setIranianDate(Integer.valueOf(etLastYear.getText().toString().trim()), spLastMonth.getSelectedItemPosition(),
						spLastDay.getSelectedItemPosition());
				String newLastMiladiDate = newLastDate.getGregorianDate();
				String newLastTime = spLastHour.getSelectedItem() + ":" + spLastMinute.getSelectedItem();
				cTemp = changeMiladiToCalender(newLastMiladiDate, newLastTime);
				int lastDayOfWeek = cTemp.get(Calendar.DAY_OF_WEEK);
				tvEditLastDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[lastDayOfWeek]);				
				break;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The dialog cannot be cancelled, so it stays until the posted block of the contact pick
	 * dismisses it.
	 */
	private void initProgressDialog() {

		pbDialog = new ProgressDialog(this);
		pbDialog.setMessage(getResources().getString(R.string.wait_for_contacts));
		pbDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pbDialog.setProgress(0);
		pbDialog.setMax(100);
		pbDialog.setCancelable(false);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * Regenerates a group: cancels and deletes every row of group m_group_id, then inserts new
	 * rows from date onward. By date, rows are made while date is not after calLastDate; by count,
	 * m_repaet_no rows; without repeat, one row. Each step adds m_every units of m_md_repeat to
	 * date. Future rows get an alarm through execute, past ones are only stored, and with SMS each
	 * new row gets copies of contacts.
	 */
	private void editGroupReminders() {
		boolean chbxIsSet = chbxIsOther.isChecked();

		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);

		Cursor cur = DBhelper.getHelper(this).selectRemindersByGroupID(Integer.valueOf(m_group_id));

		m_every = etEvery.getText().toString().trim();

		while (cur.moveToNext()) {

			Intent in = new Intent(this, AlarmReceiver.class);

			PendingIntent pi = PendingIntent.getBroadcast(this, cur.getInt(cur.getColumnIndex("_id")), in, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
		}
		cur.close();
		db.deleteGroupReminder(Integer.valueOf(m_group_id));
		int id_reminders;
		text = m_content;

		// The group row gets the new start and end. By count, the loop below works out the end.
		CalendarTool cs = new CalendarTool();
		// pDate and time record the start before the loops below advance date.
		cs.setGregorianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		pDate = cs.getIranianDate();
		time = date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE);
		// Without repeat by date, last is date itself, still at the start here, so a group with no
		// repeat ends where it starts.
		Calendar last = chbxRepeat.isChecked() && rbDateLast ? calLastDate : date;
		cs.setGregorianDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
		pDateLast = cs.getIranianDate();
		timeLast = last.get(Calendar.HOUR_OF_DAY) + ":" + last.get(Calendar.MINUTE);

		if (chbxIsSet) {

			if (chbxRepeat.isChecked()) {
				has_repeat = true;

				if (rbDateLast) {

					// sms have dateRepeat
					while (date.getTimeInMillis() <= calLastDate.getTimeInMillis()) {
						if (date.compareTo(Calendar.getInstance()) > 0) {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), m_subject, text, date, true, m_sms_txt, false);
							execute(id_reminders, date);
						} else {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), m_subject, text, date, true, m_sms_txt, true);
						}

						// Each new row gets its own copy of the recipients, keyed by the new row
						// id.
						db.deleteContacts(id_reminders);
						for (int j = 0; j < contacts.size(); j++) {
							db.insertContacts(String.valueOf(id_reminders), contacts.get(j).get("number"), contacts.get(j).get("name"));
						}
						switch (m_md_repeat) {
						case hourly:
							date.add(Calendar.HOUR_OF_DAY, Integer.valueOf(m_every));
							break;
						case daily:
							date.add(Calendar.DAY_OF_MONTH, Integer.valueOf(m_every));

							break;
						case weekly:
							// Adding WEEK_OF_MONTH moves by whole weeks, so m_every 2 steps 14
							// days.
							date.add(Calendar.WEEK_OF_MONTH, Integer.valueOf(m_every));

							break;
						case monthly:
							// Month and year steps clamp to the last day of a shorter month and
							// later steps keep the clamped day: day 31 plus one month in a 30-day
							// month gives day 30, and the next step stays on 30.
							date.add(Calendar.MONTH, Integer.valueOf(m_every));
							break;
						case yearly:
							date.add(Calendar.YEAR, Integer.valueOf(m_every));
							break;
						}
					}
				} else if (rbRepeatNo) {

					// sms have repeatNo
					has_repeat = true;
					// Count mode makes exactly m_repaet_no rows; a count of 0 makes none.
					for (int i = 0; i < Integer.valueOf(m_repaet_no); i++) {
						if (date.compareTo(Calendar.getInstance()) > 0) {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), m_subject, text, date, true, m_sms_txt, false);
							execute(id_reminders, date);
						} else {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), m_subject, text, date, true, m_sms_txt, true);
						}

						db.deleteContacts(id_reminders);
						for (int j = 0; j < contacts.size(); j++) {
							db.insertContacts(String.valueOf(id_reminders), contacts.get(j).get("number"), contacts.get(j).get("name"));
						}
						switch (m_md_repeat) {
						case hourly:
							date.add(Calendar.HOUR_OF_DAY, Integer.valueOf(m_every));
							break;
						case daily:
							date.add(Calendar.DAY_OF_MONTH, Integer.valueOf(m_every));

							break;
						case weekly:
							date.add(Calendar.WEEK_OF_MONTH, Integer.valueOf(m_every));

							break;
						case monthly:
							date.add(Calendar.MONTH, Integer.valueOf(m_every));
							break;
						case yearly:
							date.add(Calendar.YEAR, Integer.valueOf(m_every));
							break;
						}
					}
					// After the loop date is one step past the last row, and that moment is stored
					// as the group end: 3 daily rows from day 1 record day 4. The closing update
					// at the end of the method writes the same values again.
					CalendarTool cp = new CalendarTool();
					cp.setGregorianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
					timeLast = date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE);
					pDateLast = cp.getIranianDate();
					db.updateGroupReminder(pDate, time, pDateLast, timeLast, Integer.valueOf(m_every), tvLable.getText().toString(),
							m_type_repeat, Integer.valueOf(m_repaet_no), has_repeat, Integer.valueOf(m_group_id));
				}

			} else {

				// sms have no repeat

				has_repeat = false;
				// Without repeat a single row is made at date and gets the recipients.
				if (date.compareTo(Calendar.getInstance()) > 0) {
					id_reminders = db.insertReminder(Integer.valueOf(m_group_id), m_subject, text, date, true, m_sms_txt, false);
					execute(id_reminders, date);
				} else {
					id_reminders = db.insertReminder(Integer.valueOf(m_group_id), m_subject, text, date, true, m_sms_txt, true);
				}

				db.deleteContacts(id_reminders);
				for (int j = 0; j < contacts.size(); j++) {
					db.insertContacts(String.valueOf(id_reminders), contacts.get(j).get("number"), contacts.get(j).get("name"));
				}
			}
		} else {

			if (chbxRepeat.isChecked()) {
				has_repeat = true;
				if (rbDateLast) {

					// sms-no have dateRepeat
					while (date.getTimeInMillis() <= calLastDate.getTimeInMillis()) {
						if (date.compareTo(Calendar.getInstance()) > 0) {
							// Without SMS, rows take the subject spinner text, the same value
							// btnSaveEdit put in m_subject, an empty SMS text and no recipients.
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), spSubject.getSelectedItem().toString(), text, date, false, "", false);
							execute(id_reminders, date);
						} else {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), spSubject.getSelectedItem().toString(), text, date, false, "", true);

						}
						switch (m_md_repeat) {
						case hourly:
							date.add(Calendar.HOUR_OF_DAY, Integer.valueOf(m_every));
							break;
						case daily:
							date.add(Calendar.DAY_OF_MONTH, Integer.valueOf(m_every));

							break;
						case weekly:
							date.add(Calendar.WEEK_OF_MONTH, Integer.valueOf(m_every));

							break;
						case monthly:
							date.add(Calendar.MONTH, Integer.valueOf(m_every));
							break;
						case yearly:
							date.add(Calendar.YEAR, Integer.valueOf(m_every));
							break;
						}
					}

				} else if (rbRepeatNo) {

					// sms-no have repeatNo
					has_repeat = true;
					for (int i = 0; i < Integer.valueOf(m_repaet_no); i++) {
						if (date.compareTo(Calendar.getInstance()) > 0) {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), spSubject.getSelectedItem().toString(), text, date, false, "", false);
							execute(id_reminders, date);
						} else {
							id_reminders = db.insertReminder(Integer.valueOf(m_group_id), spSubject.getSelectedItem().toString(), text, date, false, "", true);

						}
						switch (m_md_repeat) {
						case hourly:
							date.add(Calendar.HOUR_OF_DAY, Integer.valueOf(m_every));
							break;
						case daily:
							date.add(Calendar.DAY_OF_MONTH, Integer.valueOf(m_every));

							break;
						case weekly:
							date.add(Calendar.WEEK_OF_MONTH, Integer.valueOf(m_every));

							break;
						case monthly:
							date.add(Calendar.MONTH, Integer.valueOf(m_every));
							break;
						case yearly:
							date.add(Calendar.YEAR, Integer.valueOf(m_every));
							break;
						}
					}
					CalendarTool cp = new CalendarTool();
					cp.setGregorianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
					timeLast = date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE);
					pDateLast = cp.getIranianDate();
					db.updateGroupReminder(pDate, time, pDateLast, timeLast, Integer.valueOf(m_every), tvLable.getText().toString(),
							m_type_repeat, Integer.valueOf(m_repaet_no), has_repeat, Integer.valueOf(m_group_id));
				}

			} else {

				// sms-no have no repeat
				has_repeat = false;
				if (date.compareTo(Calendar.getInstance()) > 0) {
					id_reminders = db.insertReminder(Integer.valueOf(m_group_id), spSubject.getSelectedItem().toString(), text, date, false, "", false);
					execute(id_reminders, date);
				} else {
					id_reminders = db.insertReminder(Integer.valueOf(m_group_id), spSubject.getSelectedItem().toString(), text, date, false, "", true);

				}

			}

		}

		// Writes the group row last, with the start, end and repeat settings; Integer.valueOf
		// needs m_every and m_repaet_no to hold numbers here.
		db.updateGroupReminder(pDate, time, pDateLast, timeLast, Integer.valueOf(m_every), tvLable.getText().toString(), m_type_repeat,
				Integer.valueOf(m_repaet_no), has_repeat, Integer.valueOf(m_group_id));
	}

	/**
	 * Runs on the contact thread. For each contact with a phone number it queries the numbers and
	 * makes one entry per number, so a contact with two numbers shows twice. The list is sorted by
	 * name and each entry gets its sorted index as id before the adapter is built.
	 */
	private void contactsList(ListView lv) {

		Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
		main = new ArrayList<HashMap<String, String>>();
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			String hasPhone = cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));

			// HAS_PHONE_NUMBER comes back as a string; both 1 and true are accepted.
			if ("1".equals(hasPhone) || Boolean.parseBoolean(hasPhone)) {
				Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, Contacts.DISPLAY_NAME);
				while (phones.moveToNext()) {
					HashMap<String, String> details = new HashMap<String, String>();
					String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
					details.put("name", name);
					details.put("number", phoneNumber);
					details.put("checked", "false");
					main.add(details);
				}
				phones.close();
			}
		}
		cursor.close();

		Collections.sort(main, new Comparator<HashMap<String, String>>() {

			@Override
			public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
				String s1 = o1.get("name");
				String s2 = o2.get("name");
				// String.compareTo is case-sensitive, so upper-case initials sort before
				// lower-case ones.
				return s1.compareTo(s2);
			}
		});

		for (int i = 0; i < main.size(); i++) {
			// id is the entry's index in main, which lets the checkbox listener find the entry in
			// main while search is a filtered subset.
			main.get(i).put("id", i + "");
		}

		// search starts as the same list object as main, so the first display shows every entry.
		search = main;
		la = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_view, null);

				}

				TextView tvname, tvphone;
				CheckBox chbx;

				tvname = (TextView) convertView.findViewById(R.id.tvName);
				tvphone = (TextView) convertView.findViewById(R.id.tvPhone);
				chbx = (CheckBox) convertView.findViewById(R.id.chbxSelect);

				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvName));
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvPhone));

				final String name = search.get(position).get("name");
				final String phone = search.get(position).get("number");

				// The listener is set before setChecked below, so the callback of setChecked
				// writes the value it just read back into the same entry, and a recycled row's old
				// listener never writes into another entry.
				chbx.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton chbx, boolean select) {
						// Writes the flag into both lists; while search is main itself both writes
						// reach the same map.
						search.get(position).put("checked", String.valueOf(select));
						int id = Integer.valueOf(search.get(position).get("id"));
						main.get(id).put("checked", String.valueOf(select));
					}
				});

				// Any stored value other than false shows as checked.
				if (search.get(position).get("checked").equalsIgnoreCase("false")) {
					chbx.setChecked(false);
				} else {
					chbx.setChecked(true);
				}
				
				tvname.setText(name);
				tvphone.setText(phone);

				return convertView;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public Object getItem(int arg0) {
				return search.get(arg0);
			}

			@Override
			public int getCount() {
				return search.size();
			}
		};
		lv.setAdapter(la);

	}

	/**
	 * Schedules an RTC_WAKEUP alarm at cal's wall-clock time for AlarmReceiver. The reminder id is
	 * the request code, so each reminder has its own PendingIntent; FLAG_UPDATE_CURRENT replaces
	 * the extra and setting the same PendingIntent again replaces the earlier alarm. The extra key
	 * is spelled notificatin_id and a reader must use that exact string.
	 */
	private void execute(int notification_id, Calendar cal) {
		Log.i("dev", "start Execute AlarmService");
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i1 = new Intent(this, AlarmReceiver.class);
		i1.putExtra("notificatin_id", notification_id);

		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), notification_id, i1, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

	}

	/**
	 * Copies the clicked row's values into the static m_ fields. For edit, the button's parent
	 * holds tvId, tvTime and tvDate and the grandparent holds llGroup and llContent; for delete,
	 * the parent is llGroup and the grandparent holds llmain and llContent.
	 */
	private void getItems(View v) {

		TextView tv_id, tv_content, tv_date, tv_id_group, tv_subject, tv_sms_name, tv_sms_txt, tv_day, tv_is_other, tv_time;

		if (mdjob == modeJob.edit) {

			View llmain = (View) v.getParent();
			tv_id = (TextView) llmain.findViewById(R.id.tvId);
			tv_time = (TextView) llmain.findViewById(R.id.tvTime);
			tv_date = (TextView) llmain.findViewById(R.id.tvDate);
			tv_day = (TextView) llmain.findViewById(R.id.tvDayOfWeek);

			View parent = (View) llmain.getParent();
			View llGroup = parent.findViewById(R.id.llGroup);
			View llContent = parent.findViewById(R.id.llContent);
			tv_content = (TextView) llContent.findViewById(R.id.tvContent);
			tv_id_group = (TextView) llGroup.findViewById(R.id.tvIdGroup);
			tv_subject = (TextView) llGroup.findViewById(R.id.tvSubject);
			tv_sms_name = (TextView) llGroup.findViewById(R.id.tvSMSName);
			tv_sms_txt = (TextView) llGroup.findViewById(R.id.tvSMStxt);
			tv_is_other = (TextView) llGroup.findViewById(R.id.tvIsOther);

			m_id = tv_id.getText().toString();
			m_content = tv_content.getText().toString();
			m_group_id = tv_id_group.getText().toString();
			m_subject = tv_subject.getText().toString();

			m_sms_txt = tv_sms_txt.getText().toString();
			// The SMS flag is recovered by comparing the shown label with R.string.other, the
			// string fillExpandable writes for SMS rows.
			if (tv_is_other.getText().toString().equalsIgnoreCase(getResources().getString(R.string.other))) {
				m_is_other = true;
			} else {
				m_is_other = false;
			}

			// Edit also loads the group's start, end, step and repeat settings; if the group row
			// is missing these static fields keep the values of an earlier edit.
			Cursor cur = DBhelper.getHelper(context).selectGroupReminder(Integer.valueOf(m_group_id));
			if (cur.moveToFirst()) {
				m_date = cur.getString(cur.getColumnIndex("start_date"));
				m_time = cur.getString(cur.getColumnIndex("start_time"));
				m_last_date = cur.getString(cur.getColumnIndex("last_date"));
				m_last_time = cur.getString(cur.getColumnIndex("last_time"));

				m_every = cur.getString(cur.getColumnIndex("every"));
				m_every_kind = cur.getString(cur.getColumnIndex("every_kind"));
				m_type_repeat = cur.getString(cur.getColumnIndex("repeat_type"));
				m_repaet_no = cur.getString(cur.getColumnIndex("repeat_no"));
				
				m_has_repeat = cur.getString(cur.getColumnIndex("has_repeat"));
			}
			cur.close();

		} else {
			View llGroup = (View) v.getParent();
			tv_id_group = (TextView) llGroup.findViewById(R.id.tvIdGroup);
			tv_subject = (TextView) llGroup.findViewById(R.id.tvSubject);
			tv_sms_name = (TextView) llGroup.findViewById(R.id.tvSMSName);
			tv_sms_txt = (TextView) llGroup.findViewById(R.id.tvSMStxt);
			tv_is_other = (TextView) llGroup.findViewById(R.id.tvIsOther);

			View parent = (View) llGroup.getParent();
			View llMain = parent.findViewById(R.id.llmain);
			View llContent = parent.findViewById(R.id.llContent);

			tv_id = (TextView) llMain.findViewById(R.id.tvId);
			tv_time = (TextView) llMain.findViewById(R.id.tvTime);
			tv_date = (TextView) llMain.findViewById(R.id.tvDate);
			tv_content = (TextView) llContent.findViewById(R.id.tvContent);
			m_id = tv_id.getText().toString();
			m_content = tv_content.getText().toString();
			m_group_id = tv_id_group.getText().toString();
			m_subject = tv_subject.getText().toString();
			m_sms_txt = tv_sms_txt.getText().toString();
			if (tv_is_other.getText().toString().equalsIgnoreCase(getResources().getString(R.string.other))) {
				m_is_other = true;
			} else {
				m_is_other = false;
			}
		}
		// Both jobs end with the row's own shown date and time, which a single edit uses in place
		// of the group start.
		m_self_date = tv_date.getText().toString();
		m_self_time = tv_time.getText().toString();
	}

	/**
	 * Builds a Calendar from a y/m/d string with a 1-based month and an h:m time, seconds set to 0
	 * and milliseconds left as the current ones; month 3 becomes Calendar month 2.
	 */
	private Calendar changeMiladiToCalender(String miladi, String time) {
		Calendar c = Calendar.getInstance();

		String[] times = time.split(":");
		String[] dates = miladi.split("/");

		c.set(Calendar.YEAR, Integer.valueOf(dates[0]).intValue());
		c.set(Calendar.MONTH, Integer.valueOf(dates[1]).intValue() - 1);
		c.set(Calendar.DAY_OF_MONTH, Integer.valueOf(dates[2]).intValue());

		c.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]).intValue());
		c.set(Calendar.MINUTE, Integer.valueOf(times[1]).intValue());
		c.set(Calendar.SECOND, 0);

		return c;
	}

	/**
	 * Builds one child list per entry of R.array.reminders, each from a database window computed
	 * from now, then sets a new adapter over them.
	 */
	private void fillExpandable(ExpandableListView exp) {
		Log.i("TAG", "fillExpandable");
		String[] grouplist = getResources().getStringArray(R.array.reminders);
		ArrayList<ArrayList<HashMap<String, String>>> fill = new ArrayList<ArrayList<HashMap<String, String>>>();
		Calendar start, end;
		for (int groupIndex = 0; groupIndex < grouplist.length; groupIndex++) {

			start = Calendar.getInstance();
			end = Calendar.getInstance();

			Cursor cursor;
			switch (groupIndex) {
			case 0:// امروز

				// Today runs from now to the next midnight: at 15:30 it covers 15:30 up to 00:00.
				// Seconds stay as the current ones.
				end.add(Calendar.DAY_OF_MONTH, 1);
				end.set(Calendar.HOUR_OF_DAY, 0);
				end.set(Calendar.MINUTE, 0);

				cursor = DBhelper.getHelper(context).selectSomeReminder(start, end);

				break;

			case 1:// فردا
				// Tomorrow runs from 00:00 to 23:59 of the next day.
				start.add(Calendar.DAY_OF_MONTH, 1);
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);
				end.add(Calendar.DAY_OF_MONTH, 1);
				end.set(Calendar.HOUR_OF_DAY, 23);
				end.set(Calendar.MINUTE, 59);

				cursor = DBhelper.getHelper(context).selectSomeReminder(start, end);

				break;
			case 2:// یک هفته بعد
				// From day plus 2 at 00:00 up to day plus 9 at 00:00, a seven-day window.
				start.add(Calendar.DAY_OF_MONTH, 2);
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);

				end.add(Calendar.DAY_OF_MONTH, 9);
				end.set(Calendar.HOUR_OF_DAY, 0);
				end.set(Calendar.MINUTE, 0);

				cursor = DBhelper.getHelper(context).selectSomeReminder(start, end);

				break;
			default:// بعد از یک هفته
				// Every entry from index 3 on uses this open-ended query from day plus 9 at 00:00.
				start.add(Calendar.DAY_OF_MONTH, 9);
				start.set(Calendar.HOUR_OF_DAY, 0);
				start.set(Calendar.MINUTE, 0);

				cursor = DBhelper.getHelper(context).selectMoreReminder(start);

				break;
			}
			ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
			while (cursor.moveToNext()) {
				HashMap<String, String> tempchild = new HashMap<String, String>();
				tempchild.put("id", cursor.getString(cursor.getColumnIndex("_id")));
				tempchild.put("id_group", cursor.getString(cursor.getColumnIndex("group_id")));
				tempchild.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
				tempchild.put("content", cursor.getString(cursor.getColumnIndex("content")));
				tempchild.put("date", cursor.getString(cursor.getColumnIndex("date")));
				tempchild.put("time", cursor.getString(cursor.getColumnIndex("time")));

				// SMS rows get the other label, their SMS text and their recipients joined with
				// dashes as sms_no_name; other rows get the myself label and no SMS fields.
				if (cursor.getInt(cursor.getColumnIndex("is_other")) == 1) {
					tempchild.put("is_other", getResources().getString(R.string.other));
					tempchild.put("sms_txt", cursor.getString(cursor.getColumnIndex("sms_txt")));
					Cursor cur_sms = DBhelper.getHelper(this).selectContactsWithIdReminder(cursor.getInt(cursor.getColumnIndex("_id")));
					String name = "";
					boolean isFrist = true;
					if (cur_sms != null) {
						// This replaces the activity-wide contacts list, so after a refresh it
						// holds the recipients of the last SMS reminder read.
						contacts = new ArrayList<HashMap<String, String>>();

						while (cur_sms.moveToNext()) {
							HashMap<String, String> contact = new HashMap<String, String>();
							if (isFrist) {
								name += cur_sms.getString(cur_sms.getColumnIndex("name_contact"));
								isFrist = false;
							} else {
								name += "-" + cur_sms.getString(cur_sms.getColumnIndex("name_contact"));
							}
							contact.put("number", cur_sms.getString(cur_sms.getColumnIndex("phone_contact")));
							contact.put("name", cur_sms.getString(cur_sms.getColumnIndex("name_contact")));
							contacts.add(contact);
						}
						cur_sms.close();
					}
					tempchild.put("sms_no_name", name);
				} else
					tempchild.put("is_other", getResources().getString(R.string.myself));

				temp.add(tempchild);
			}
			cursor.close();

			fill.add(temp);
		}

		// Observer registration does nothing; the list is never notified and is refreshed by
		// building a new adapter.
		ExpandableListAdapter adaptorExp = new ExpandableListAdapter() {

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {

			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}

			@Override
			public void onGroupExpanded(int groupPosition) {

			}

			@Override
			public void onGroupCollapsed(int groupPosition) {

			}

			@Override
			public boolean isEmpty() {
				// True only when there are no buckets, so empty buckets still show their headers.
				return fill.size() == 0;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, null);

				TextView groupTxt = (TextView) convertView.findViewById(R.id.tvGroupName);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvGroupName));
				groupTxt.setText(grouplist[groupPosition]);
				TextView tvBadgeNo = (TextView) convertView.findViewById(R.id.tvBadgeNo);
				// Counts above 15 show as +15: 20 reminders show +15 followed by the casee string.
				int badgeNo = this.getChildrenCount(groupPosition);
				if (badgeNo > 0) {
					if (badgeNo > 15) {
						tvBadgeNo.setText("+15" + getResources().getString(R.string.casee));
					} else {
						tvBadgeNo.setText(badgeNo + getResources().getString(R.string.casee));
					}
					tvBadgeNo.setVisibility(View.VISIBLE);
				} else {
					tvBadgeNo.setVisibility(View.INVISIBLE);
				}

				return convertView;
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public int getGroupCount() {
				return grouplist.length;
			}

			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}

			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			@Override
			public int getChildrenCount(int position) {
				// Child counts come from the prebuilt lists and stay fixed until the next rebuild.
				return fill.get(position).size();
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
					convertView = layoutInflater.inflate(R.layout.comment_layout, null);
				}

				String id = fill.get(groupPosition).get(childPosition).get("id");
				String id_group = fill.get(groupPosition).get(childPosition).get("id_group");
				String subject = fill.get(groupPosition).get(childPosition).get("subject");
				String content = fill.get(groupPosition).get(childPosition).get("content");
				String date = fill.get(groupPosition).get(childPosition).get("date");
				String time = fill.get(groupPosition).get(childPosition).get("time");

				// The stored date is passed to setIranianDate, converted back and turned into a
				// Calendar only to find the weekday for the row.
				String[] pd = date.split("/");
				CalendarTool temp = new CalendarTool();
				temp.setIranianDate(Integer.valueOf(pd[0]), Integer.valueOf(pd[1]), Integer.valueOf(pd[2]));
				String md = temp.getGregorianDate();
				Calendar cTemp = changeMiladiToCalender(md, time);

				int dayOfWeek = cTemp.get(Calendar.DAY_OF_WEEK);

				String is_other = fill.get(groupPosition).get(childPosition).get("is_other");
				String sms_no_name = fill.get(groupPosition).get(childPosition).get("sms_no_name");
				String sms_txt = fill.get(groupPosition).get(childPosition).get("sms_txt");

				TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvTime));
				TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvDate));
				TextView tvDayOfWeek = (TextView) convertView.findViewById(R.id.tvDayOfWeek);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvDayOfWeek));
				TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvContent));
				TextView tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvSubject));

				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvSMSno));
				TextView tvSMSnoName = (TextView) convertView.findViewById(R.id.tvSMSName);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvSMSName));
				TextView tvSMStxt = (TextView) convertView.findViewById(R.id.tvSMStxt);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvSMStxt));
				TextView tvIsOther = (TextView) convertView.findViewById(R.id.tvIsOther);
				Utils.setupFont(context, FontName.Yekan, (TextView) convertView.findViewById(R.id.tvIsOther));

				// tvId and tvIdGroup carry the row's ids so getItems can read them back from the
				// views.
				TextView tvId = (TextView) convertView.findViewById(R.id.tvId);
				TextView tvIdGroup = (TextView) convertView.findViewById(R.id.tvIdGroup);

				tvTime.setText(time);
				tvDate.setText(date);
				tvDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek]);
				tvContent.setText(content);
				tvSubject.setText(subject);

				tvSMSnoName.setText(sms_no_name);
				tvSMStxt.setText(sms_txt);
				tvIsOther.setText(is_other);

				tvId.setText(id);
				tvIdGroup.setText(id_group);

				return convertView;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

		};
		exp.setAdapter(adaptorExp);
	}

	/**
	 * Serves both radio groups: rgAll sets isAll; rg switches between end date and count, shows
	 * the matching rows and keeps rbDateLast, rbRepeatNo and m_type_repeat in step.
	 */
	@Override
	public void onCheckedChanged(RadioGroup rg, int select) {

		switch (rg.getId()) {
		case R.id.rgAll:

			switch (select) {
			case R.id.rbOne:
				isAll = false;
				break;
			case R.id.rbAll:
				isAll = true;
				break;
			default:
				break;
			}

			break;
		case R.id.rg:

			switch (select) {
			case R.id.rbDate:
				trLastDate.setVisibility(View.VISIBLE);
				trLastTime.setVisibility(View.VISIBLE);
				llLastDayOfWeek.setVisibility(View.VISIBLE);
				trRepeatNo.setVisibility(View.GONE);
				rbDateLast = true;
				rbRepeatNo = false;
				m_type_repeat = "date";
				break;
			case R.id.rbNo:
				trLastDate.setVisibility(View.GONE);
				trLastTime.setVisibility(View.GONE);
				llLastDayOfWeek.setVisibility(View.GONE);
				trRepeatNo.setVisibility(View.VISIBLE);
				rbDateLast = false;
				rbRepeatNo = true;
				m_type_repeat = "no";
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds an id and name list chosen by mdsp and sets a fresh adapter on sp; hour and minute
	 * labels are zero-padded, so 7 becomes 07.
	 */
	private void fillSpinners(Spinner sp) {
		ArrayList<HashMap<String, String>> fill = new ArrayList<HashMap<String, String>>();

		String[] sub = getResources().getStringArray(R.array.subjects);
		String[] days = getResources().getStringArray(R.array.days);
		String[] months = getResources().getStringArray(R.array.months);
		String[] repeat = getResources().getStringArray(R.array.repeat);

		switch (mdsp) {
		case subject:

			for (int i = 0; i < sub.length; i++) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id", i + "");
				temp.put("name", sub[i]);
				fill.add(temp);
			}
			break;
		case day:

			for (int i = 0; i < days.length; i++) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id", i + "");
				temp.put("name", days[i]);
				fill.add(temp);
			}
			break;
		case month:

			for (int i = 0; i < months.length; i++) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id", i + "");
				temp.put("name", months[i]);
				fill.add(temp);
			}
			break;
		case hour:
			for (int i = 0; i < 24; i++) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id", i + "");
				if (i < 10)
					temp.put("name", "0" + i);
				else
					temp.put("name", i + "");
				fill.add(temp);
			}
			break;

		case minute:

			for (int i = 0; i < 60; i++) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id", i + "");
				if (i < 10)
					temp.put("name", "0" + i);
				else
					temp.put("name", i + "");
				fill.add(temp);
			}
			break;
		case repeat:

			for (int i = 0; i < repeat.length; i++) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("id", i + "");
				temp.put("name", repeat[i]);
				fill.add(temp);
			}
			break;
		default:
			break;

		}
		SpinnerAdapter adapter = new SpinnerAdapter() {

			// Row views are tagged with a Holder, so a recycled view skips the lookup and font
			// setup.
			class Holder {
				public TextView tvName;

			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver arg0) {

			}

			@Override
			public void registerDataSetObserver(DataSetObserver arg0) {

			}

			@Override
			public boolean isEmpty() {
				return fill.size() == 0;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public int getViewTypeCount() {
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				View rowView = view;
				Holder holder;
				if (rowView == null) {

					LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.spinner_items, null);
					// configure view holder
					holder = new Holder();
					holder.tvName = (TextView) rowView.findViewById(R.id.tvName);
					Utils.setupFont(MainActivity.this.context, FontName.Yekan, holder.tvName);
					rowView.setTag(holder);
				} else
					holder = (Holder) rowView.getTag();

				holder.tvName.setText(fill.get(position).get("name"));

				return rowView;
			}

			@Override
			public int getItemViewType(int position) {
				return 0;
			}

			@Override
			public long getItemId(int position) {
				// The id string equals the position, so this returns the position.
				return Long.parseLong(fill.get(position).get("id"));
			}

			@Override
			public Object getItem(int position) {
				// getItem returns the display string, which the time labels are built from.
				return fill.get(position).get("name");
			}

			@Override
			public int getCount() {
				return fill.size();
			}

			@Override
			public View getDropDownView(int position, View view, ViewGroup parent) {
				View rowView = view;
				Holder holder;

				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.spinner_items, null);
					// configure view holder
					holder = new Holder();
					holder.tvName = (TextView) rowView.findViewById(R.id.tvName);
					Utils.setupFont(MainActivity.this.context, FontName.Yekan, holder.tvName);
					rowView.setTag(holder);
				} else
					holder = (Holder) rowView.getTag();
				holder.tvName.setText(fill.get(position).get("name"));

				return rowView;
			}

		};

		sp.setAdapter(adapter);
	}

	/**
	 * Serves both checkboxes. Turning repeat on shows the type spinner and resets it to position
	 * 0, so the step rows stay hidden until a type is picked; turning it off hides every repeat
	 * row.
	 */
	@Override
	public void onCheckedChanged(CompoundButton chbx, boolean active) {

		switch (chbx.getId()) {
		case R.id.chbxSMSOther:
			if (active) {
				trSMStxt.setVisibility(View.VISIBLE);
				trSMSno.setVisibility(View.VISIBLE);
			} else {
				trSMStxt.setVisibility(View.GONE);
				trSMSno.setVisibility(View.GONE);
			}

			break;
		case R.id.chbxRepeat:
			if (active) {

				spRepeat.setVisibility(View.VISIBLE);
				trRepeat.setVisibility(View.VISIBLE);
				spRepeat.setSelection(0);
			} else {
				spRepeat.setVisibility(View.INVISIBLE);
				spRepeat.setSelection(0);
				trEvery.setVisibility(View.GONE);
				trRepeatType.setVisibility(View.GONE);
				trLastDate.setVisibility(View.GONE);
				trLastTime.setVisibility(View.GONE);
				llLastDayOfWeek.setVisibility(View.GONE);
				trRepeatNo.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> sp, View view, int position, long id) {

		// Month and day changes recompute a weekday label from the year text and spinner
		// positions; the hour and minute only complete the time string.
		switch (sp.getId()) {
		case R.id.spMonth:
			CalendarTool newDate = new CalendarTool();
			newDate.setIranianDate(Integer.valueOf(etYear.getText().toString().trim()), spMonth.getSelectedItemPosition(),
					spDay.getSelectedItemPosition());
			String newMiladiDate = newDate.getGregorianDate();
			String newTime = spHour.getSelectedItem() + ":" + spMinute.getSelectedItem();
			Calendar cTemp = changeMiladiToCalender(newMiladiDate, newTime);
			int dayOfWeek = cTemp.get(Calendar.DAY_OF_WEEK);
			tvEditDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek]);
			break;

		case R.id.spDay:
			CalendarTool newDate2 = new CalendarTool();
			newDate2.setIranianDate(Integer.valueOf(etYear.getText().toString().trim()), spMonth.getSelectedItemPosition(),
					spDay.getSelectedItemPosition());
			String newMiladiDate2 = newDate2.getGregorianDate();
			String newTime2 = spHour.getSelectedItem() + ":" + spMinute.getSelectedItem();
			Calendar cTemp2 = changeMiladiToCalender(newMiladiDate2, newTime2);
			int dayOfWeek2 = cTemp2.get(Calendar.DAY_OF_WEEK);
			tvEditDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek2]);
			break;

		case R.id.spTypeRepeat:
			// Acts only while repeat is checked and a real type is chosen; position 0 leaves
			// m_md_repeat as it was. Positions 1 to 5 map to hourly through yearly and set the
			// unit label, then the every and type rows are shown.
			if (chbxRepeat.isChecked()) {
				if (spRepeat.getSelectedItemPosition() != 0) {
					switch (position) {
					case 1:
						m_md_repeat = modeRepeat.hourly;
						tvLable.setText(context.getResources().getString(R.string.tv_hourly));
						break;
					case 2:
						m_md_repeat = modeRepeat.daily;
						tvLable.setText(context.getResources().getString(R.string.tv_daily));
						break;
					case 3:
						m_md_repeat = modeRepeat.weekly;
						tvLable.setText(context.getResources().getString(R.string.tv_weekly));
						break;
					case 4:
						m_md_repeat = modeRepeat.monthly;
						tvLable.setText(context.getResources().getString(R.string.tv_monthly));
						break;
					case 5:
						m_md_repeat = modeRepeat.yearly;
						tvLable.setText(context.getResources().getString(R.string.tv_yearly));
						break;
					}
					trEvery.setVisibility(View.VISIBLE);
					trRepeatType.setVisibility(View.VISIBLE);
				}
			}
			break;

		case R.id.spLastMonth:

			CalendarTool newDate3 = new CalendarTool();
			newDate3.setIranianDate(Integer.valueOf(etLastYear.getText().toString().trim()), spLastMonth.getSelectedItemPosition(),
					spLastDay.getSelectedItemPosition());
			String newMiladiDate3 = newDate3.getGregorianDate();
			String newTime3 = spLastHour.getSelectedItem() + ":" + spLastMinute.getSelectedItem();
			Calendar cTemp3 = changeMiladiToCalender(newMiladiDate3, newTime3);
			int dayOfWeek3 = cTemp3.get(Calendar.DAY_OF_WEEK);
			tvEditLastDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek3]);

			break;
		case R.id.spLastDay:
			CalendarTool newDate4 = new CalendarTool();
			newDate4.setIranianDate(Integer.valueOf(etLastYear.getText().toString().trim()), spLastMonth.getSelectedItemPosition(),
					spLastDay.getSelectedItemPosition());
			String newMiladiDate4 = newDate4.getGregorianDate();
			String newTime4 = spLastHour.getSelectedItem() + ":" + spLastMinute.getSelectedItem();
			Calendar cTemp4 = changeMiladiToCalender(newMiladiDate4, newTime4);
			int dayOfWeek4 = cTemp4.get(Calendar.DAY_OF_WEEK);
			tvEditLastDayOfWeek.setText(getResources().getStringArray(R.array.dayOfWeek)[dayOfWeek4]);

			break;

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * List that fillSpinners builds, read through mdsp.
	 */
	static enum modeSpinner {
		subject, day, month, hour, minute, repeat
	};

	/**
	 * Step units; their order matches repeat spinner positions 1 to 5.
	 */
	enum modeRepeat {
		hourly, daily, weekly, monthly, yearly
	};

	/**
	 * Job chosen by the row buttons for the one-or-all dialog.
	 */
	enum modeJob {
		del, edit
	};
}
