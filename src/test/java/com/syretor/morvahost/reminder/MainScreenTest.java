/*
 * Seeds two reminders straight into DBhelper, opens MainActivity and checks which groups list
 * them, the first group's badge and row text, that the logo starts AboutAtd, and that back asks
 * once before finishing.
 */
package com.syretor.morvahost.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenListsRemindersByGroupOpensAboutAndExitsOnSecondBack() {
		DBhelper db = DBhelper.getHelper(RuntimeEnvironment.getApplication());
		db.insertReminder(1, "a", "later today", Forms.laterToday(), false, "", false);
		db.insertReminder(2, "b", "in three days", Forms.at(3, 12, 0), false, "", false);
		MainActivity main = Forms.main();

		// Later today lands in group 0 and three days ahead in group 2.
		assertEquals(Arrays.asList(1, 0, 1, 0), Forms.counts(main));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.exp);
		View header = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		// The badge is the count followed by the casee string.
		assertEquals("1" + main.getString(R.string.casee), ((TextView) header.findViewById(R.id.tvBadgeNo)).getText().toString());
		assertEquals("later today", ((TextView) Forms.row(main, 0, 0).findViewById(R.id.tvContent)).getText().toString());

		View logo = main.findViewById(R.id.ivATD);
		// The label beside the logo is its parent's second child.
		assertEquals("ATD", ((TextView) ((ViewGroup) logo.getParent()).getChildAt(1)).getText().toString());
		logo.performClick();
		assertEquals(AboutAtd.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The first back only shows msg_exit and keeps the activity; the second one finishes it.
		main.onBackPressed();
		assertEquals(main.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
