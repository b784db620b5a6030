/*
 * Robolectric tests for SettingsMain, opened the way the main screen opens it. openSettings starts
 * ApkRenamerActivity2, clicks its Settings item, pauses it and builds SettingsMain from the intent
 * it started. The main controller is kept in a field. backToMain resumes that same controller, so
 * a test can check that the main screen's next refresh follows the changed preference.
 */
package com.valmelia.apkrenamerholo;

import static com.valmelia.apkrenamerholo.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** SettingsMain as the main screen's Settings item opens it, and what each preference does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set by openSettings and resumed by backToMain; a test must call openSettings first.
	 */
	private ActivityController<ApkRenamerActivity2> main;

	/** Starts the main screen, taps its Settings item and opens the screen it asks for. */
	private ActivityController<SettingsMain> openSettings() {
		freshProcess();
		main = Robolectric.buildActivity(ApkRenamerActivity2.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.action_settings);
		// Pausing here makes the later resume run the main screen's resume path, as on returning
		// from settings.
		main.pause();
		return Robolectric.buildActivity(SettingsMain.class, nextStarted()).setup();
	}

	/** Leaves the settings: the main screen comes back. */
	private ApkRenamerActivity2 backToMain() {
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	@Test
	public void searchFolderChooserMovesThroughFoldersAndTheChoiceIsScanned() throws Exception {
		File apps = new File(storage(), "apps");
		putApk("beta", apps, "b.apk");
		new File(apps, "old").mkdirs();
		putApk("alpha", storage(), "a.apk");
		SettingsMain settings = openSettings().get();
		tapPreference(settings, "apkDir");
		// The folder chooser opens at the stored folder, which is the storage root by default, and
		// its title is that path.
		assertEquals(storage().getPath(), shadowOf(latestDialog()).getTitle());
		tapItem("apps");
		tapItem("old");
		// apps, then old, then ".." brings the chooser back to apps. Each tap shows a new dialog,
		// which latestDialog then returns.
		tapItem("..");
		assertEquals(apps.getPath(), shadowOf(latestDialog()).getTitle());
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The choose button stores the folder shown under apkDir.
		assertEquals(apps.getPath(), prefs().getString("apkDir", null));
		ApkRenamerActivity2 screen = backToMain();
		refresh(screen);
		// Only b.apk inside apps is found; a.apk in the root is outside the chosen folder, and
		// recursion is off.
		assertEquals(Arrays.asList("Beta App ->Beta_App_4.2.1.apk"), rows(screen));
	}

	@Test
	public void recursiveSearchIsStoredAndStaysFlaggedAfterRotation() {
		ActivityController<SettingsMain> settings = openSettings();
		tapPreference(settings.get(), "recursiveSearch");
		assertTrue(prefs().getBoolean("recursiveSearch", false));
		// Changing a preference sets the static settings_changed, and recreating the settings
		// screen does not clear it.
		assertTrue(RuntimePreferences.settings_changed);
		settings.recreate();
		assertTrue(RuntimePreferences.settings_changed);
	}

	@Test
	public void separatorChoiceIsStoredAndPreviewed() throws Exception {
		putApk("alpha", storage(), "a.apk");
		SettingsMain settings = openSettings().get();
		tapPreference(settings, "separator");
		assertEquals(Arrays.asList("下划线 _", "连字符 -", "点 .", "空格"), Arrays.asList(shadowOf(latestDialog()).getItems()));
		tapItem("连字符 -");
		assertEquals("-", prefs().getString("separator", null));
		ApkRenamerActivity2 screen = backToMain();
		refresh(screen);
		// With "-", spaces in the label also become "-": Alpha-Tool-1.2.apk.
		assertEquals(Arrays.asList("Alpha Tool ->Alpha-Tool-1.2.apk"), rows(screen));
	}

	@Test
	public void namePartChoicesAreStoredAndRenameFollowsThem() throws Exception {
		putApk("alpha", storage(), "a.apk");
		SettingsMain settings = openSettings().get();
		for (String key : new String[] {"listPref3", "listPref2", "listPref1"}) {
			tapPreference(settings, key);
			// All three name-part keys offer the same six choices. Only the dialog opened last,
			// for listPref1, gets the tap below.
			assertEquals(Arrays.asList("应用名称", "包名", "版本", "版本号", "版本 (v1.0)", "空"),
					Arrays.asList(shadowOf(latestDialog()).getItems()));
		}
		tapItem("包名");
		assertEquals("package", prefs().getString("listPref1", null));
		ApkRenamerActivity2 screen = backToMain();
		refresh(screen);
		// listPref1 set to the package gives "com.example.alpha", then "_" and the version 1.2.
		assertEquals(Arrays.asList("Alpha Tool ->com.example.alpha_1.2.apk"), rows(screen));
		tapRenameAll(screen);
		assertEquals(Arrays.asList("com.example.alpha_1.2.apk"), files(storage()));
	}

	@Test
	public void darkThemeIsStoredAndRecreatesSettingsInIt() {
		ActivityController<SettingsMain> settings = openSettings();
		tapPreference(settings.get(), "dark_theme");
		assertEquals("dark", prefs().getString("theme", null));
		// Each tap stores the theme and recreates the settings screen in it at once; the second
		// tap switches back to light.
		assertEquals(R.style.HoloDark, settings.get().getThemeResId());
		tapPreference(settings.get(), "dark_theme");
		assertEquals("light", prefs().getString("theme", null));
		assertEquals(R.style.HoloLight, settings.get().getThemeResId());
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		// The summary shows the version name from the manifest.
		assertEquals("版本 1.0", openSettings().get().findPreference("about").getSummary());
	}

	@Test
	public void translationsDialogListsTranslatorsAndCloses() {
		tapPreference(openSettings().get(), "translations");
		AlertDialog dialog = latestDialog();
		assertEquals("翻译", shadowOf(dialog).getTitle());
		// Only one translator line is checked, by containment in the message.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Translator G (4pda) - 俄语"));
		assertEquals("关闭", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void licencesOpensLicenseInfoWithTheLibrariesLicences() {
		tapPreference(openSettings().get(), "licenses");
		Activity licences = Robolectric.buildActivity(LicenseInfo.class, nextStarted()).setup().get();
		TextView text = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) licences.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		for (String part : new String[] {"ActionBarSherlock", "MenuDrawer", "Apache License, Version 2.0"})
			assertTrue(text.getText().toString().contains(part));
	}

	@Test
	public void pcVersionOpensItsPage() {
		tapPreference(openSettings().get(), "pcversion");
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The page opens through ACTION_VIEW with its URI as the data.
		assertEquals(Uri.parse("http://forum.xda-developers.com/showthread.php?t=1948426"), intent.getData());
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void tapItem(String item) {
		// The item is found by its label; a label not in the list gives index -1.
		shadowOf(latestDialog()).clickOnItem(Arrays.asList(shadowOf(latestDialog()).getItems()).indexOf(item));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
