/*
 * Looks up the launcher activity through the package manager instead of naming a class, builds it,
 * and prints its title, the add-reminder label and each list group's name with its child count.
 */
package com.syretor.morvahost.reminder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the manifest's launcher activity and prints the main screen's groups with their counts.
 * Run by hand (see README); it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.syretor.morvahost.reminder");
		// The class comes from the launch intent's component, so the test follows what the
		// manifest declares.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exp);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		System.out.println(activity.getTitle() + " - " + ((TextView) activity.findViewById(R.id.tvAddReminder)).getText());
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// A fresh header per group, with no view to reuse, so tvGroupName holds that group's
			// name.
			View header = adapter.getGroupView(i, false, null, list);
			System.out.println(((TextView) header.findViewById(R.id.tvGroupName)).getText() + ": " + adapter.getChildrenCount(i));
		}
	}
}
