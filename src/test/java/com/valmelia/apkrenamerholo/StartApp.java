/*
 * Starts whichever activity the manifest marks as launcher, found by resolving a MAIN/LAUNCHER
 * intent for the app's package rather than by naming a class. It runs that activity through setup
 * and prints its title, subtitle, list rows or empty text, and button label. Nothing is asserted;
 * the output is for reading.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the launcher activity named in the manifest
 * goes through create, start and resume, then what its screen shows is printed.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// queryIntentActivities returns the activities whose intent filters match, and the first
		// match is taken; the get(0) call fails if there is none.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// The intent is pointed at the resolved component so the activity gets the same intent
		// Android would deliver.
		Activity activity = Robolectric.buildActivity(main, launch.setClassName(info.activityInfo.packageName, info.activityInfo.name))
				.setup().get();

		System.out.println("Screen:   " + main.getSimpleName());
		System.out.println("Title:    " + activity.getActionBar().getTitle());
		System.out.println("Subtitle: " + activity.getActionBar().getSubtitle());
		ListView list = (ListView) activity.findViewById(R.id.apk_list);
		// The empty view text is printed only when the list has no rows; otherwise the loop below
		// prints each item's name.
		if (list.getCount() == 0)
			System.out.println("List:     " + ((TextView) list.getEmptyView()).getText());
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("Row:      " + ((PackageItem) list.getItemAtPosition(i)).getName());
		System.out.println("Button:   " + ((Button) activity.findViewById(R.id.rename_all)).getText());
	}
}
