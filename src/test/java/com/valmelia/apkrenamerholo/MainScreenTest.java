/*
 * Robolectric tests that drive ApkRenamerActivity2 through its views. Each test copies prebuilt
 * archives into the emulated external storage with putApk, starts the activity with startMain, and
 * taps Refresh, Rename All or drawer rows. It then reads rows, file names and toasts through the
 * Screens helpers. Scans run on background threads, so refresh waits until Rename All is enabled
 * again before any row is read. Preferences changed between scans take effect on the next refresh
 * without restarting the activity.
 */
package com.valmelia.apkrenamerholo;

import static com.valmelia.apkrenamerholo.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen, ApkRenamerActivity2: start, scan, rows, Rename All, drawer, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	// ---- start and scan ----

	@Test
	public void startShowsActionBarDrawerEmptyListAndRenameAll() {
		// startMain resets the app's static sort and settings flags, then runs the activity
		// through create, start, resume and visible.
		ApkRenamerActivity2 main = startMain();
		assertEquals(R.style.HoloLight, main.getThemeResId());
		assertEquals("点击图标打开菜单", main.getActionBar().getSubtitle());
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("刷新", menu.findItem(R.id.refresh).getTitle());
		assertEquals("设置", menu.findItem(R.id.action_settings).getTitle());
		// The drawer has eleven rows, and some are not clickable: drawerSelectsAllAndNone shows
		// rows 0, 3 and 8 disabled.
		assertEquals(11, drawerMenu(main).getCount());
		ListView list = (ListView) main.findViewById(R.id.apk_list);
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("列表为空，点击刷新搜索 APK 文件", ((TextView) list.getEmptyView()).getText());
		assertEquals("全部重命名", ((TextView) main.findViewById(R.id.rename_all)).getText());
	}

	@Test
	public void refreshListsEachApkWithItsPreviewAndDisablesControlsMeanwhile() throws Exception {
		putApk("alpha", storage(), "a.apk");
		putApk("gamma", storage(), "g.apk");
		ApkRenamerActivity2 main = startMain();
		// The disabled state is checked right after the click, before the looper is idled, while
		// the scan is still running.
		actionBarItem(main, R.id.refresh).performClick();
		assertFalse(main.findViewById(R.id.rename_all).isEnabled());
		assertFalse(actionBarItem(main, R.id.refresh).isEnabled());
		// waitFor idles the main looper so the scan's completion can reach the UI thread and
		// enable the button again.
		waitFor(main.findViewById(R.id.rename_all)::isEnabled);
		assertTrue(actionBarItem(main, R.id.refresh).isEnabled());
		// The rows are sorted here because this test does not check scan order. Each row is the
		// label, a space, then "->" and the preview. With the default parts and "_", "Alpha Tool"
		// at version 1.2 becomes Alpha_Tool_1.2.apk, so spaces in the label take the separator
		// too.
		assertEquals(Arrays.asList("Alpha Tool ->Alpha_Tool_1.2.apk", "Gamma Game ->Gamma_Game_2.0.apk"), sorted(rows(main)));
		for (int i = 0; i < 2; i++)
			assertNotNull(((BitmapDrawable) ((ImageView) row(main, i).findViewById(R.id.apkIcon)).getDrawable()).getBitmap());
	}

	@Test
	public void emptyFolderShowsNoApkToast() throws Exception {
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		// With no APK found, the toast names the folder scanned, which is the storage root by
		// default.
		assertEquals("在 " + storage() + " 中没有找到 APK 文件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subFoldersAreScannedOnlyWithRecursiveSearch() throws Exception {
		putApk("alpha", storage(), "a.apk");
		putApk("beta", new File(storage(), "sub"), "b.apk");
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		// Without recursiveSearch only a.apk in the root counts. Once the preference is set, the
		// same activity's next refresh also finds sub/b.apk.
		assertEquals(1, rows(main).size());
		prefs().edit().putBoolean("recursiveSearch", true).commit();
		refresh(main);
		assertEquals(2, rows(main).size());
	}

	@Test
	public void brokenArchivesAndOtherFilesAreDropped() throws Exception {
		putApk("alpha", storage(), "a.apk");
		Files.write(new File(storage(), "broken.apk").toPath(), "not a zip".getBytes());
		putApk("beta", storage(), "beta.txt");
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		// broken.apk is not a readable archive and beta.txt lacks the .apk name, so both are
		// dropped and only a.apk is listed.
		assertEquals(Arrays.asList("Alpha Tool ->Alpha_Tool_1.2.apk"), rows(main));
	}

	@Test
	public void fileFilterRejectsOnlySystemFolders() {
		// isValid takes a File or a String. "/proc" and "sys" are rejected, yet "/sys/class" is
		// accepted, so a path below a rejected folder still passes.
		assertFalse(FileFilter.isValid(new File("/proc")));
		assertFalse(FileFilter.isValid("sys"));
		assertTrue(FileFilter.isValid("/sys/class"));
		assertTrue(FileFilter.isValid(storage()));
	}

	// ---- rows and Rename All ----

	@Test
	public void checkBoxKeepsFileOutAndBackInAndTappingNameOrPreviewShowsInfo() throws Exception {
		putApk("beta", storage(), "b.apk");
		putApk("alpha", storage(), "a.apk");
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		// The scan order is not fixed, so Beta's row is found by its label.
		int betaRow = rows(main).get(0).startsWith("Beta") ? 0 : 1;
		((CheckBox) row(main, betaRow).findViewById(R.id.editable)).performClick();
		// row builds a new view from the adapter, so the unchecked state read here is held by the
		// adapter's items, not just by the clicked view.
		assertFalse(((CheckBox) row(main, betaRow).findViewById(R.id.editable)).isChecked());
		tapRenameAll(main);
		// The unchecked b.apk keeps its name while a.apk is renamed.
		assertEquals(Arrays.asList("Alpha_Tool_1.2.apk", "b.apk"), files(storage()));
		((CheckBox) row(main, betaRow).findViewById(R.id.editable)).performClick();
		tapRenameAll(main);
		// Alpha_Tool_1.2.apk already had its target name and stays as it is, rather than picking
		// up a number suffix.
		assertEquals(Arrays.asList("Alpha_Tool_1.2.apk", "Beta_App_4.2.1.apk"), files(storage()));

		// Tapping the name opens an info dialog whose message holds the label, the package, the
		// version and the path after the rename.
		row(main, betaRow).findViewById(R.id.apkName).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(info).getMessage().toString();
		assertEquals("APK 信息", shadowOf(info).getTitle());
		for (String part : new String[] {"Beta App", "org.sample.beta", "4.2.1", new File(storage(), "Beta_App_4.2.1.apk").getPath()})
			assertTrue(message, message.contains(part));
		// Tapping the preview text opens another dialog, so the latest dialog must be a different
		// object.
		row(main, betaRow).findViewById(R.id.apkPackage).performClick();
		assertNotSame(info, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void renameAllRenamesFilesFromTheNamePartsAndCountsThem() throws Exception {
		putApk("alpha", storage(), "a.apk");
		putApk("beta", storage(), "b.apk");
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		tapRenameAll(main);
		assertEquals(Arrays.asList("Alpha_Tool_1.2.apk", "Beta_App_4.2.1.apk"), files(storage()));
		// The toast counts the files actually renamed, here 2.
		assertEquals("已重命名 2 个文件", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clashingNamesGetNumbers() throws Exception {
		for (String name : new String[] {"x.apk", "y.apk", "z.apk"})
			putApk("alpha", storage(), name);
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		tapRenameAll(main);
		// Three copies of one app share a target name. The first gets it plain, and the next two
		// get _1 and _2 before ".apk".
		assertEquals(Arrays.asList("Alpha_Tool_1.2.apk", "Alpha_Tool_1.2_1.apk", "Alpha_Tool_1.2_2.apk"), files(storage()));
	}

	@Test
	public void commaSeparatorBecomesSpace() throws Exception {
		putApk("alpha", storage(), "a.apk");
		// The preference is stored before startMain so the first scan uses it. A "," separator
		// gives spaces: "Alpha Tool" 1.2 becomes "Alpha Tool 1.2.apk".
		prefs().edit().putString("separator", ",").commit();
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		assertEquals(Arrays.asList("Alpha Tool ->Alpha Tool 1.2.apk"), rows(main));
		tapRenameAll(main);
		assertEquals(Arrays.asList("Alpha Tool 1.2.apk"), files(storage()));
	}

	@Test
	public void renameAllIsRefusedWithoutNamePartsOrFiles() throws Exception {
		ApkRenamerActivity2 main = startMain();
		tapRenameAll(main);
		// Before any scan, Rename All gives the same toast as a scan that found nothing.
		assertEquals("在 " + storage() + " 中没有找到 APK 文件", ShadowToast.getTextOfLatestToast());

		putApk("alpha", storage(), "a.apk");
		// All three name parts set to "empty" leaves nothing to build a name from, so the rename
		// is refused and a.apk keeps its name.
		prefs().edit().putString("listPref1", "empty").putString("listPref2", "empty").putString("listPref3", "empty").commit();
		refresh(main);
		tapRenameAll(main);
		assertEquals("没有设置名称选项", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("a.apk"), files(storage()));

		prefs().edit().remove("listPref3").commit();
		// Clearing the toasts makes sure the next assertion reads a toast from this tap, not the
		// one before.
		ShadowToast.reset();
		tapRenameAll(main);
		assertEquals("没有设置名称选项", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("a.apk"), files(storage()));
	}

	@Test
	public void failedRenameShowsErrorAndIsNotCounted() throws Exception {
		putApk("alpha", storage(), "a.apk");
		File gone = putApk("beta", storage(), "b.apk");
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		// The file is deleted after the scan has listed it, so its rename fails. An error toast
		// names its path, and the later count toast counts only the other file.
		assertTrue(gone.delete());
		tapRenameAll(main);
		assertTrue(ShadowToast.showedToast("无法重命名文件 " + gone.getPath()));
		assertEquals("已重命名 1 个文件", ShadowToast.getTextOfLatestToast());
	}

	// ---- drawer ----

	@Test
	public void drawerSelectsAllAndNone() throws Exception {
		putApk("alpha", storage(), "a.apk");
		putApk("beta", storage(), "b.apk");
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		ListAdapter menu = drawerMenu(main).getAdapter();
		// Rows 0, 3 and 8 are not enabled; tapDrawerRow asserts that any row it taps is enabled.
		assertFalse(menu.isEnabled(0) || menu.isEnabled(3) || menu.isEnabled(8));
		tapDrawerRow(main, FUtils.MENU_SELECT_NONE);
		assertEquals(Arrays.asList(false, false), checks(main));
		tapDrawerRow(main, FUtils.MENU_SELECT_ALL);
		assertEquals(Arrays.asList(true, true), checks(main));
	}

	@Test
	public void drawerSortsByNamePathDateAndSizeAscendingOrDescending() throws Exception {
		// names: Alpha < Beta < Gamma; paths: gamma < alpha < beta; dates: beta < gamma < alpha;
		// sizes: beta < alpha < gamma
		putApk("gamma", storage(), "a.apk").setLastModified(2000000000000L);
		putApk("alpha", storage(), "b.apk").setLastModified(3000000000000L);
		putApk("beta", storage(), "c.apk").setLastModified(1000000000000L);
		ApkRenamerActivity2 main = startMain();
		refresh(main);
		tapDrawerRow(main, FUtils.MENU_SORT_NAME);
		assertEquals(Arrays.asList("Alpha Tool", "Beta App", "Gamma Game"), names(main));
		tapDrawerRow(main, FUtils.MENU_SORT_PATH);
		assertEquals(Arrays.asList("Gamma Game", "Alpha Tool", "Beta App"), names(main));
		tapDrawerRow(main, FUtils.MENU_SORT_DATE);
		assertEquals(Arrays.asList("Beta App", "Gamma Game", "Alpha Tool"), names(main));
		tapDrawerRow(main, FUtils.MENU_SORT_SIZE);
		assertEquals(Arrays.asList("Beta App", "Alpha Tool", "Gamma Game"), names(main));
		// Descending reverses the mode chosen last, size, rather than returning to name order.
		// Sizes beta < alpha < gamma give Gamma, Alpha, Beta.
		tapDrawerRow(main, FUtils.MENU_SORT_DESC);
		assertEquals(Arrays.asList("Gamma Game", "Alpha Tool", "Beta App"), names(main));
	}

	@Test
	public void homeTogglesDrawerAndBackClosesItBeforeLeaving() {
		ApkRenamerActivity2 main = startMain();
		MenuDrawer drawer = drawer(main);
		// The click goes to the grandparent of the home view, two levels up.
		View home = (View) actionBarItem(main, android.R.id.home).getParent().getParent();
		home.performClick();
		// settle lets two seconds of looper time pass so the drawer's open or close movement
		// finishes before its state is read.
		settle();
		assertTrue(drawer.isMenuVisible());
		home.performClick();
		settle();
		assertFalse(drawer.isMenuVisible());
		home.performClick();
		settle();
		// With the drawer open, the first Back only closes it and the activity stays; the second
		// Back finishes it.
		main.onBackPressed();
		settle();
		assertFalse(drawer.isMenuVisible());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	// ---- settings ----

	@Test
	public void settingsItemOpensSettingsAndThemeChangeRecreatesInIt() {
		// The activity is built here directly rather than through startMain, so the flags are
		// reset by hand and the controller is kept for pause and resume.
		freshProcess();
		ActivityController<ApkRenamerActivity2> main = Robolectric.buildActivity(ApkRenamerActivity2.class).setup();
		shadowOf(main.get()).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingsMain.class.getName(), intent.getComponent().getClassName());
		// main is paused before settings start and resumed after the theme change; settle then
		// lets the recreation in the new theme run.
		main.pause();
		SettingsMain settings = Robolectric.buildActivity(SettingsMain.class, intent).setup().get();
		tapPreference(settings, "dark_theme");
		main.resume();
		settle();
		assertEquals(R.style.HoloDark, main.get().getThemeResId());
	}

	private static List<String> sorted(List<String> list) {
		Collections.sort(list);
		return list;
	}

	/**
	 * Cuts each row at " ->", leaving only the app label.
	 */
	private static List<String> names(ApkRenamerActivity2 main) {
		List<String> names = new ArrayList<String>();
		for (String row : rows(main))
			names.add(row.substring(0, row.indexOf(" ->")));
		return names;
	}

	private static List<Boolean> checks(ApkRenamerActivity2 main) {
		List<Boolean> checks = new ArrayList<Boolean>();
		for (int i = 0; i < rows(main).size(); i++)
			checks.add(((CheckBox) row(main, i).findViewById(R.id.editable)).isChecked());
		return checks;
	}

	/**
	 * The MenuDrawer is taken to be the first child of the content frame.
	 */
	private static MenuDrawer drawer(ApkRenamerActivity2 main) {
		return (MenuDrawer) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static ListView drawerMenu(ApkRenamerActivity2 main) {
		return (ListView) drawer(main).getMenuView();
	}

	private static void tapDrawerRow(ApkRenamerActivity2 main, int position) {
		ListView menu = drawerMenu(main);
		assertTrue(menu.getAdapter().isEnabled(position));
		// The click uses a freshly built row view, and the position doubles as the item id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		settle();
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
