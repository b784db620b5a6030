/*
 * Robolectric tests for ApkRenamerActivity, which scans when it resumes rather than on a Refresh
 * tap. start resets the static flags, launches the activity with an explicit intent, and waits
 * until "last_failed" is gone from preferences. The tests take that as the sign that the scan has
 * finished.
 */
package com.valmelia.apkrenamerholo;

import static com.valmelia.apkrenamerholo.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The plain screen, ApkRenamerActivity, started by an explicit intent: it scans when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreenTest {

	private static ActivityController<ApkRenamerActivity> start() throws InterruptedException {
		freshProcess();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkRenamerActivity.class);
		ActivityController<ApkRenamerActivity> plain = Robolectric.buildActivity(ApkRenamerActivity.class, intent).setup();
		// A scan in progress keeps last_failed stored, and its removal is read as the scan having
		// ended.
		waitFor(() -> !prefs().contains("last_failed"));
		return plain;
	}

	@Test
	public void scansOnResumeRenamesAndRescans() throws Exception {
		putApk("beta", storage(), "b.apk");
		putApk("alpha", storage(), "a.apk");
		ApkRenamerActivity plain = start().get();
		// The rows come in name order because freshProcess set the comparator to name, ascending.
		assertEquals(Arrays.asList("Alpha Tool ->Alpha_Tool_1.2.apk", "Beta App ->Beta_App_4.2.1.apk"), rows(plain));
		ListView list = (ListView) plain.findViewById(R.id.apk_list);
		ListAdapter scanned = list.getAdapter();
		tapRenameAll(plain);
		assertEquals(Arrays.asList("Alpha_Tool_1.2.apk", "Beta_App_4.2.1.apk"), files(storage()));
		// After renaming, the activity rescans and sets a new adapter. Waiting for a different
		// adapter object shows the first item now points at its new file name.
		waitFor(() -> list.getAdapter() != scanned);
		assertTrue(((PackageItem) list.getItemAtPosition(0)).getPath().endsWith("/Alpha_Tool_1.2.apk"));

		shadowOf(plain).clickMenuItem(R.id.action_settings);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void unfinishedScanFallsBackToStorageRootWithoutRecursion() throws Exception {
		File sub = new File(storage(), "sub");
		putApk("alpha", storage(), "a.apk");
		putApk("beta", sub, "b.apk");
		// A stored last_failed of true stands for a scan that never ended. On start, apkDir is
		// reset to the storage root and recursiveSearch is turned off, so only a.apk is listed.
		prefs().edit().putString("apkDir", sub.getPath()).putBoolean("recursiveSearch", true)
				.putBoolean("last_failed", true).commit();
		ApkRenamerActivity plain = start().get();
		assertEquals(storage().getPath(), prefs().getString("apkDir", null));
		assertFalse(prefs().getBoolean("recursiveSearch", true));
		assertEquals(Arrays.asList("Alpha Tool ->Alpha_Tool_1.2.apk"), rows(plain));
	}

	@Test
	public void themeChangeRecreatesAndKeepsTheChosenFolder() throws Exception {
		File sub = new File(storage(), "sub");
		putApk("beta", sub, "b.apk");
		prefs().edit().putString("apkDir", sub.getPath()).putBoolean("recursiveSearch", true).commit();
		ActivityController<ApkRenamerActivity> plain = start();
		plain.pause();
		prefs().edit().putString("theme", "dark").commit();
		// Setting theme_changed by hand does what the settings screen would do. On resume the
		// activity recreates, and unlike the fallback above, the chosen sub-folder and recursion
		// both survive.
		RuntimePreferences.theme_changed = true;
		plain.resume();
		waitFor(() -> !prefs().contains("last_failed"));
		assertEquals(sub.getPath(), prefs().getString("apkDir", null));
		assertTrue(prefs().getBoolean("recursiveSearch", false));
		assertEquals(Arrays.asList("Beta App ->Beta_App_4.2.1.apk"), rows(plain.get()));
	}
}
