/*
 * Main screen: it applies the saved theme, loads its layout through FUtils, and scans APK_PATH for
 * ".apk" files in a background task, then sorts the result and shows it through ApkArrayAdapter.
 * onResume uses flags in RuntimePreferences to choose between a rescan and a plain redraw, and
 * onPause sets settings_changed. The preference "last_failed" is set before a scan starts and
 * removed when one completes. The rename button renames each listed item from the separator and up
 * to three listPref parts, then rescans.
 */
package com.valmelia.apkrenamerholo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("SdCardPath")
public class ApkRenamerActivity extends Activity {
	private ArrayList<PackageItem> packageList = new ArrayList<PackageItem>();
	/**
	 * Static; initPreferences fills it from "apkDir" or falls back to the external storage root,
	 * and checkLastFailed can reset it.
	 */
	private static String APK_PATH;
	private static final String tag = "ApkRenamer";
	private ProgressDialog progressDialog;
	ApkArrayAdapter adapter;
	private Button renameAll;
	private char separator = '_';
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// prefs must be loaded first, and setTheme has to run before super.onCreate and
		// setContentView for the theme to apply.
		setTheme(getSelectedTheme());
		super.onCreate(savedInstanceState);

		FUtils fu = new FUtils(this);
		setContentView(fu.loadLayout());
		initPreferences();
		Log.d(tag, "sdcard directory: "+Environment.getExternalStorageDirectory());
		fu.loadFeatures();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume because the settings screen may have changed "apkDir" meanwhile.
		initPreferences();
		// onPause always sets this flag, so any resume after a pause rescans, unless a theme change
		// recreates the activity below and the new instance scans. Otherwise the existing list is
		// only redrawn.
		if (RuntimePreferences.settings_changed && !RuntimePreferences.theme_changed) {
			// Must run before the scan starts, so that the marker is in place while the scan is
			// running.
			checkLastFailed();
			new ShowDialogAsyncTask().execute();
			RuntimePreferences.settings_changed = false;
		} else {
			if (adapter != null) {
				// When the adapter's stored directory matches APK_PATH, the current rows are only
				// redrawn, for example to refresh previews after the separator changed.
				if (!adapter.dirChanged(APK_PATH)) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		// if working with new theme, recreate the activity
		if (RuntimePreferences.theme_changed) {
			// Cleared before recreate so that the new instance does not recreate itself again on
			// its own resume.
			RuntimePreferences.theme_changed = false;
			recreate();
		}
	}
	
	//if the force close occurs to a bad custom dir, when the user returns on the settings 
	//will be executed a new scan of the internal dir
	private void checkLastFailed(){
		if (prefs!=null){
			if (prefs.contains("last_failed")){
				APK_PATH = Environment.getExternalStorageDirectory().toString();
				prefs.edit().putString("apkDir", APK_PATH).commit();
				prefs.edit().putBoolean("recursiveSearch", false).commit();
			}
			// Set on every call, so a scan that never reaches onPostExecute leaves it behind for
			// the next check.
			prefs.edit().putBoolean("last_failed", true).commit();
		}
		
	}
	
	private void removeLastFailed(){
		if (prefs!=null){
			if (prefs.contains("last_failed")){
				prefs.edit().remove("last_failed").commit();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on every pause, including when the settings screen opens, so the next resume
		// rescans.
		RuntimePreferences.settings_changed = true;
	}

	private int getSelectedTheme() {
		int theme = 0;
		// A missing key is stored as "light"; a stored value other than "light" or "dark" returns
		// 0.
		if (!this.prefs.contains("theme"))
			prefs.edit().putString("theme", "light").commit();
		Log.d(tag, "apkDir found with value "+ prefs.getString("theme", "light"));
		if (prefs.getString("theme", "light").equals(
				"light")) {
			theme = R.style.HoloLight;
		} else if (prefs.getString("theme", "light")
				.equals("dark")) {
			theme = R.style.HoloDark;
		}
		return theme;
	}

	private ArrayList<PackageItem> getApks() {
		ArrayList<PackageItem> apkList = new ArrayList<PackageItem>();
		Log.d(tag, "scansione terminata.");
		Collections.sort(apkList, new ApkComparator());
		return apkList;
	}

	private void buildList(ArrayList<PackageItem> apkList) {

		// The adapter wraps the packageList field; the only caller passes that same list, so the
		// emptiness check and the rename button act on the rows that are shown.
		adapter = new ApkArrayAdapter(getApplicationContext(),
				R.layout.apk_item, packageList,
				PreferenceManager.getDefaultSharedPreferences(this),this);
		// Records which directory this list came from, for dirChanged in onResume.
		adapter.setDir(APK_PATH);
		ListView itemlist = ((ListView) findViewById(R.id.apk_list));
		if (apkList != null && apkList.size() > 0) {
			itemlist.setAdapter(adapter);
			renameAll = (Button) findViewById(R.id.rename_all);
			renameAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					renameApks(apkList);
				}
			});
		} else {
			// An empty result still gets an adapter, so rows from an earlier scan disappear from
			// the screen.
			adapter.clear();
			itemlist.setAdapter(adapter);
			String text = getResources().getString(R.string.no_apk_found);
			text = String.format(text, APK_PATH);
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}
		
	}

	private void initPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Defaults apply only when none of the three keys exist: name, then version, with
		// listPref3 left unset.
		if (!prefs.contains("listPref1")
				&& !prefs.contains("listPref2")
				&& !prefs.contains("listPref3")) {
			Log.d(tag, "no saved settings,loading default settings");
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("listPref1", "name");
			edit.putString("listPref2", "version");
			edit.commit();
		}
		if (prefs.contains("apkDir")) {
			Log.d(tag, "apkDir found with value "
					+ prefs.getString("apkDir", ""));
			// An existing key wins; otherwise the storage root is both used and saved, so later
			// calls take this branch.
			APK_PATH = prefs.getString("apkDir", "");
			
		} else {
			APK_PATH = Environment.getExternalStorageDirectory().toString();
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().putString("apkDir", APK_PATH).commit();
		}

	}

	private void renameApks(ArrayList<PackageItem> apkList) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs.contains("separator"))
			this.separator = prefs.getString("separator", null)
					.toCharArray()[0];
		else
			separator = '_';
		// "empty" stands for a missing part, so the check below can tell when nothing is
		// configured.
		String item1 = "empty";
		String item2 = "empty";
		String item3 = "empty";
		if (prefs.contains("listPref1")) {
			item1 = prefs.getString("listPref1", null);
		}
		if (prefs.contains("listPref2")) {
			item2 = prefs.getString("listPref2", null);
		}

		if (prefs.contains("listPref3")) {
			item3 = prefs.getString("listPref3", null);
		}

		// Renaming is refused only when every part is "empty" or absent. For example,
		// "name"+"empty"+"empty" still proceeds.
		if (!(item1+item2+item3).equals("emptyemptyempty") && !(item1+item2+item3).equals("")) {

			if (apkList != null && apkList.size() != 0) {
				int renamed = 0;
				ArrayList<String> fileNames = new ArrayList<String>();
				
				// fileNames collects every target path in this run; count is how many earlier
				// items mapped to the same path. For example, three items that all preview to
				// "dir/App_1.0.apk" get counts 0, 1 and 2.
				for (PackageItem pi : apkList) {
					
					String preview = pi.renamePreview(item1, item2, item3,separator);
					
					String path = pi.getParent();
					
					String fullPath = path+"/"+preview;
				
					fileNames.add(fullPath);
					
					// rinomina effettiva
					int count = Collections.frequency(fileNames, fullPath)-1;
					// Only renames that return true are counted in the toast.
					renamed += pi
							.rename(item1, item2, item3, separator,count) ? 1
							: 0;
				}
				String text;
				// Picks the singular string only for exactly one file; zero uses the plural.
				if (renamed == 1)
					text = getResources().getString(R.string.renamed_file);
				else
					text = getResources().getString(R.string.renamed_files);
				text = String.format(text, renamed);
				Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT)
						.show();

			} else {
				String text = getResources().getString(R.string.no_apk_found);
				text = String.format(text, APK_PATH);
				Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT)
						.show();
			}
			// Rescans after every rename attempt, so the list shows the new file names.
			new ShowDialogAsyncTask().execute();
		} else {
			Toast.makeText(getBaseContext(), getResources()
					.getString(R.string.no_options_set), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.apk_renamer, menu);
		return true;
	}

	/**
	 * onPreExecute runs on the UI thread: it builds a FileExplorer for APK_PATH with the ".apk"
	 * filter and shows a progress dialog. doInBackground then fills packageList, and onPostExecute
	 * sorts it, builds the list and clears the failure marker.
	 */
	class ShowDialogAsyncTask extends AsyncTask<Void, Integer, Void> {
		FileExplorer fex;
		ProgressDialog progressDialog;
		int progress_status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fex = new FileExplorer(APK_PATH,
					".apk",ApkRenamerActivity.this,prefs);
			progress_status = 0;
			progressDialog = ProgressDialog.show(ApkRenamerActivity.this, "",getResources().getString(R.string.loading_apk));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the field from the background thread; the UI thread reads it only after
			// this returns, in onPostExecute.
			packageList = fex.getList();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Sorted with the current static sort_mode before the adapter is built.
			Collections.sort(packageList, new ApkComparator());
			buildList(packageList);
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					// Any exception from dismiss is swallowed, so the rest of onPostExecute,
					// including removeLastFailed, still runs.
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
			//the execution arrives at the end of async task
			removeLastFailed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			// Opening settings pauses this activity, so coming back triggers a rescan in onResume.
			Intent myIntent = new Intent(this, SettingsMain.class);
			startActivity(myIntent);
			break;
		default:
			break;
		}

		return true;
	}
}
