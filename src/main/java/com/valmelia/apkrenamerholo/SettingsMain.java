/*
 * Builds the settings screen. It applies the saved theme, inflates the preference resource, fills
 * the list preferences from FUtils and attaches listeners that store values and raise the static
 * flags in RuntimePreferences. Defaults for the rename fields are staged in one editor and
 * committed at the end of onCreate, while theme and directory choices commit immediately.
 * getSelectedTheme maps the "theme" string to a style resource.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.io.File;

public class SettingsMain extends SherlockPreferenceActivity {
	private static final String tag = "ApkRenamer.Settings";
	SharedPreferences prefs;
	FileDialog fileDialog;

	ListPreference mItem1;
	

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		
		// prefs must be loaded before setTheme, since getSelectedTheme reads it, and setTheme must
		// come before super.onCreate so the inflated screen uses the chosen style.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	
		setTheme(getSelectedTheme());
		
		super.onCreate(savedInstanceState);  
		
		addPreferencesFromResource(R.layout.preferences);  
		
		FUtils fs = new FUtils(this);
		
		//initially assume settings didn't make any difference; a recreated screen keeps what was changed
		if (savedInstanceState == null) RuntimePreferences.settings_changed = false;
		// This editor only gathers the rename defaults below; nothing is written until
		// editor.commit() at the end.
		SharedPreferences.Editor editor = prefs.edit();
		
		Log.d("ApkRenamer", Environment.getExternalStorageDirectory().toString());

		Preference rec_search = findPreference("recursiveSearch");
		// Toggling recursive search changes which files a scan finds, so settings_changed is
		// raised; returning true lets the new value be saved.
		rec_search.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {
				RuntimePreferences.settings_changed = true;				
				return true;
			}
		});
				
		Preference app_theme = findPreference("dark_theme");

		// below Honeycomb the theme only changes after a restart
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			app_theme.setSummary("需要重启应用！");

		app_theme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {	 
				
				SharedPreferences preferences = getPreferenceManager().getSharedPreferences(); 
				// The checkbox value is copied into the "theme" string that getSelectedTheme
				// reads; commit writes it synchronously, so the activity recreated below already
				// sees the new theme.
				if ((Boolean)value)		preferences.edit().putString("theme", "dark").commit();					
				else preferences.edit().putString("theme", "light").commit();
				
				RuntimePreferences.theme_changed = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // on Honeycomb or above re-create() so theme changes immediately
                    recreate(); 
				return true; 
			}

		});
		
		Log.d("preferences", prefs.getString("apkDir", ""));
		Preference apkDir = findPreference("apkDir");	
		
		final Activity main = this;
		
		apkDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				String path;
				// Without a stored apkDir the dialog starts at a fixed folder under external
				// storage.
				if (prefs.contains("apkDir")) path = prefs.getString("apkDir", Environment.getExternalStorageDirectory() + "//DIR//");
				else path =  Environment.getExternalStorageDirectory() + "//DIR//";
				
				File mPath = new File(path);

				// The dialog is set to allow directory selection, and the listener saves whichever
				// file or directory is selected as apkDir with an immediate commit.
				fileDialog = new FileDialog(main, mPath, prefs);
				fileDialog.setSelectDirectoryOption(true);
				fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
					public void fileSelected(File file) {
						Log.d(getClass().getName(), "selected file " + file.toString());

						SharedPreferences preferences = getPreferenceManager().getSharedPreferences(); 
						preferences.edit().putString("apkDir", file.toString()).commit();

					}
				});

				fileDialog.showDialog();


				// These flags are set whenever the dialog is opened, whether or not a directory
				// ends up being chosen.
				RuntimePreferences.settings_changed = true;
				RuntimePreferences.refresh_items = false;

				return true; 
			}
		});	 

		ListPreference sep_list = (ListPreference) findPreference("separator");		

		// Entries and values come from FUtils as two parallel arrays, so index i of the text array
		// labels index i of the values array.
		String[] sep_entries = fs.loadSeparatorText();
		String[] sep_values = fs.loadSeparatorValues();

		sep_list.setEntries(sep_entries);
		sep_list.setEntryValues(sep_values);

		Preference separator = findPreference("separator");
		separator.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {		
				return true; 
			}

		});		

		//default values
		if (!prefs.contains("listPref1")) editor.putString("listPref1", "name");
		// listPref1 and listPref2 default to "name" and "version", strings that
		// PackageItem.getItem maps to the app label and version name; listPref3 gets no default.
		if (!prefs.contains("listPref2")) editor.putString("listPref2", "version");		
		
		ListPreference pref1_list = (ListPreference) findPreference("listPref1");
		ListPreference pref2_list = (ListPreference) findPreference("listPref2");
		ListPreference pref3_list = (ListPreference) findPreference("listPref3");
		
		// All three list preferences share one set of text and value arrays, so each rename slot
		// offers the same options.
		String[] entriesToDisplay = fs.loadRenameOptionsText();
        String[] entriesToValues = fs.loadRenameOptionsValues();

        pref1_list.setEntries(entriesToDisplay);
        pref1_list.setEntryValues(entriesToValues);
        pref2_list.setEntries(entriesToDisplay);
        pref2_list.setEntryValues(entriesToValues);
        pref3_list.setEntries(entriesToDisplay);
        pref3_list.setEntryValues(entriesToValues);
        
        Preference item1 = findPreference("listPref1");
		// These listeners accept every value; returning true lets the preference save it.
		item1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {	
				return true; 
			}
		});
		
		Preference item2 = findPreference("listPref2");
		item2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {	
				return true; 
			}
		});
		
		Preference item3 = findPreference("listPref3");
		item3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object value) {	
				return true; 
			}
		});

		Preference pcVersion = findPreference("pcversion");
		pcVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Opens an external web page with ACTION_VIEW; the system picks the app that
				// handles it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/showthread.php?t=1948426"));
				startActivity(browserIntent);			
				return true; 
			}
		});
		
		Preference apkRenamerVersion = findPreference("about");
		
		//retrieves the version from manifest and than add to about summary		
		try {
			// The summary is filled from the app's own versionName through a format string; if the
			// lookup throws NameNotFoundException, the summary is left as defined in the resource.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String ss = getResources().getString(R.string.apkrenamer_version);			
			ss = String.format(ss, pInfo.versionName);
			apkRenamerVersion.setSummary(ss);
		} catch (PackageManager.NameNotFoundException e) {		
			e.printStackTrace();
		}
		
		Preference translations = findPreference("translations");
		translations.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder builder = new AlertDialog.Builder(main);
				builder.setTitle(getResources().getString(R.string.translations));
				// The credits are a hard-coded string with one line per translator, shown in a
				// dialog that the close button dismisses.
				String aux = "Translator A (XDA) - 法语\n";
				aux += "Translator B (XDA) - 西班牙语\n";
				aux += "Translator C (XDA) - 斯洛伐克语\n";
				aux += "Translator D (XDA) - 波兰语\n";
				aux += "Translator E (XDA) - 印尼语\n";
				aux += "Translator F (XDA) - 德语\n";
				aux += "Translator G (4pda) - 俄语";
				builder.setMessage(aux);
				builder.setPositiveButton(R.string.popup_close, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {				
						dialog.dismiss();
					}
				});		

				builder.show(); 				

				return true; 
			}
		});		

		Preference licenses = findPreference("licenses");
		licenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getBaseContext(), LicenseInfo.class);
				startActivity(intent);				

				return true; 
			}
		});

		// Writes the staged rename defaults; until here they existed only in the editor.
		editor.commit();
	}
	
	/**
	 * Returns 0 when "theme" is neither "light" nor "dark". Below Honeycomb the Sherlock themes
	 * are used.
	 */
	private int getSelectedTheme() {
		int theme = 0;
		
		//theme
		if(!prefs.contains("theme")) prefs.edit().putString("theme", "light").commit(); // default light
		Log.d(tag, "apkDir found with value " + prefs.getString("theme", "light"));
		
		// For example, "dark" gives R.style.HoloDark on Honeycomb or later and
		// R.style.Theme_Sherlock before it. A missing key was set to "light" just above, so the
		// light branch is the default.
		if (prefs.getString("theme", "light").equals("light")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				theme = R.style.HoloLight;
			else 
				theme = R.style.Theme_Sherlock_Light;
		}
		else if (prefs.getString("theme", "light").equals("dark")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				theme = R.style.HoloDark;
			else 
				theme = R.style.Theme_Sherlock;
		}
	
		return theme;
	}
}
