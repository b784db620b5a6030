/*
 * Static helpers shared by the screen tests. putApk copies archives from target/test-apks into a
 * folder, and prefs gives the default SharedPreferences. freshProcess and startMain reset static
 * state and start the main screen. rows, row, files and the tap helpers read and drive views.
 * Background scans are met by waitFor, which polls a condition while idling the main looper.
 */
package com.valmelia.apkrenamerholo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the archives aapt built from src/test/apks, waiting for the scans, reading the screen. */
final class Screens {

	static File storage() {
		return Environment.getExternalStorageDirectory();
	}

	static File putApk(String app, File dir, String name) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		// Files.copy without a replace option throws if the target exists, so a name can be used
		// once per folder. The source path is relative to the working directory.
		Files.copy(Paths.get("target/test-apks", app + ".apk"), file.toPath());
		return file;
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The app's flags are static and outlive a test; they start as a fresh process has them. */
	static void freshProcess() {
		RuntimePreferences.settings_changed = true;
		RuntimePreferences.theme_changed = false;
		ApkComparator.sort_mode = ApkComparator.SORT_NAME;
		ApkComparator.sort_option = ApkComparator.SORT_ASC;
	}

	static ApkRenamerActivity2 startMain() {
		freshProcess();
		return Robolectric.buildActivity(ApkRenamerActivity2.class).setup().get();
	}

	/** Idles the main looper until the condition holds: the app's AsyncTasks run on real threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times at 10 ms, about ten seconds, before failing with "timed out".
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			// idle runs tasks that the background thread has posted, such as a scan's completion.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static View actionBarItem(Activity activity, int id) {
		// Action bar items live in the decor view, outside the content view, so the lookup starts
		// from the window.
		return activity.getWindow().getDecorView().findViewById(id);
	}

	/** Taps Refresh in the action bar and waits until the scan gives Rename All back. */
	static void refresh(Activity activity) throws InterruptedException {
		actionBarItem(activity, R.id.refresh).performClick();
		View renameAll = activity.findViewById(R.id.rename_all);
		waitFor(renameAll::isEnabled);
	}

	static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.apk_list);
		// With a null convertView the adapter builds a new row view on each call, so this is not
		// the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Each row as the list shows it: the app name, then the preview. */
	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		int count = ((ListView) activity.findViewById(R.id.apk_list)).getCount();
		for (int i = 0; i < count; i++) {
			View row = row(activity, i);
			rows.add(((TextView) row.findViewById(R.id.apkName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.apkPackage)).getText());
		}
		return rows;
	}

	static void tapRenameAll(Activity activity) {
		activity.findViewById(R.id.rename_all).performClick();
		// A single idle is enough: the callers read the files right after this, so the renames
		// have finished by then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference's row in the settings list. */
	static void tapPreference(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (key.equals(((Preference) list.getItemAtPosition(i)).getKey()))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> files(File dir) {
		String[] names = dir.list();
		// The names are sorted so comparisons do not depend on the order the filesystem lists them
		// in.
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
