/*
 * Shows each PackageItem as an apk_item row with its icon, its name, a preview of the new file
 * name, and a checkbox tied to the item's editable flag. Tapping the name or the preview line
 * opens a dialog listing the name, package, version and path. The preview is built from a
 * separator and three listPref keys read from the shared preferences given to the constructor, and
 * passed to the item's renamePreview. The theme is read once, at construction, and a light theme
 * turns row text black. A static directory string, set through setDir, lets the activity ask
 * whether the shown list came from a given directory.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ApkArrayAdapter extends ArrayAdapter<PackageItem> {
	/**
	 * The constructor replaces this empty list with the caller's list, so getCount and getItem
	 * read the caller's list directly.
	 */
	private List<PackageItem> packageItems = new ArrayList<PackageItem>();
	/**
	 * These four view fields are reassigned on every getView call and only hold the views of the
	 * row bound last; the listeners work on the captured item, not on these fields.
	 */
	private TextView apk_name;
	private TextView package_name;
	private ImageView apk_icon;
	private CheckBox editable;
	private boolean white_theme = false;
	/**
	 * Static, so it is shared by every adapter instance and outlives each one; it is an empty
	 * string until setDir is first called.
	 */
	private static String APK_DIR = "";
	private Context context;
	private static final String tag = "ApkRenamer";
	SharedPreferences prefs;
	private Activity activity;
	

	public ApkArrayAdapter(Context context, int resource, List<PackageItem> objects,SharedPreferences prefs,Activity act) {
		super(context, resource, objects);
		this.context = context;
		this.packageItems = objects;
		this.prefs = prefs;
		// Must follow the prefs assignment, because isWhiteTheme reads prefs.
		this.white_theme = isWhiteTheme();
		this.activity = act;

	}

	@Override
	public int getCount() {
		return this.packageItems.size();
	}
	
	/**
	 * A missing "theme" key is first stored as "dark", so the result is false; "light" gives true,
	 * and any other stored value gives false.
	 */
	private boolean isWhiteTheme(){
		boolean white = false;
		if (!prefs.contains("theme"))
			prefs.edit().putString("theme","dark").commit();
		Log.d(tag, "apkDir found with value " + prefs.getString("theme", "light"));
		if (prefs.getString("theme", "light").equals("light")){
			white = true;
		}else if (prefs.getString("theme", "light").equals("dark")){
			white = false;
		}
		return white;
	}

	@Override
	public PackageItem getItem(int index) {
		return this.packageItems.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is; a new one is inflated with attachToRoot false because
		// the ListView attaches rows itself.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.apk_item, parent, false);
		}

		final PackageItem pi = getItem(position);

		if (pi != null) {
			// Views are looked up again on each call because recycled rows carry no cached holder.
			apk_icon = (ImageView) row.findViewById(R.id.apkIcon);
			apk_name = (TextView) row.findViewById(R.id.apkName);
			package_name = (TextView) row.findViewById(R.id.apkPackage);
			editable = (CheckBox) row.findViewById(R.id.editable);
			apk_name.setText(pi.getName());
			apk_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Built on the activity rather than on context, because buildList passes the
					// application context, and a dialog needs an activity window.
					AlertDialog.Builder adb = new AlertDialog.Builder(activity);
					adb.setTitle(context.getResources().getString(R.string.apk_info));
					String message = context.getResources().getString(R.string.apk_name) +"\n" + pi.getName() + "\n" +"__________________\n"+
							context.getResources().getString(R.string.apk_package)  + "\n" + pi.getPackageName() + "\n"+ "__________________\n" + 
							context.getResources().getString(R.string.apk_version)+ "\n" + pi.getVersion() + "\n" + "__________________\n"+
							context.getResources().getString(R.string.apk_path) +"\n" + pi.getPath();
					adb.setMessage(message);
					adb.setPositiveButton("确定", null);
					adb.show();
				}
			});
			package_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder adb = new AlertDialog.Builder(activity);
					adb.setTitle(context.getResources().getString(R.string.apk_info));
					String message = context.getResources().getString(R.string.apk_name) +"\n" + pi.getName() + "\n" +"__________________\n"+
							context.getResources().getString(R.string.apk_package)  + "\n" + pi.getPackageName() + "\n"+ "__________________\n" + 
							context.getResources().getString(R.string.apk_version)+ "\n" + pi.getVersion() + "\n" + "__________________\n"+
							context.getResources().getString(R.string.apk_path) +"\n" + pi.getPath();
					adb.setMessage(message);
					adb.setPositiveButton("确定", null);
					adb.show();
				}
			});
			// Only the light theme sets a colour; in the dark theme the layout's own colours stay.
			if (white_theme) {
				apk_name.setTextColor(context.getResources().getColor(R.color.Black));
				package_name.setTextColor(context.getResources().getColor(R.color.Black));
			}
			apk_icon.setImageBitmap(pi.getIcon());
			editable.setChecked(pi.isEditable());
			// The checkbox has already toggled itself when this runs, so flipping the flag keeps
			// the item in step with it; the log line uses the value from before the flip.
			editable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pi.isEditable()) {
						Log.v(tag, pi.getName() + " selezionato");
					} else {
						Log.v(tag, pi.getName() + " deselezionato");
					}
					pi.setEditable(!pi.isEditable());
				}
			});
			package_name.setText("->" + previewRename(pi));

		}
		return row;
	}

	/**
	 * True when dir differs from the last value given to setDir; for example, a stored "" against
	 * "/sdcard" gives true.
	 */
	public boolean dirChanged(String dir) {
		return !APK_DIR.equals(dir);
	}

	public void setDir(String dir) {
		APK_DIR = dir;
	}
	
	private String previewRename(PackageItem pi) {
		char separator;
		// Only the first character of the stored separator string is used, and '_' is used when
		// the key is absent.
		if (prefs.contains("separator"))
			separator = prefs.getString("separator", null).toCharArray()[0];
		else
			separator = '_';
		// Keys that are absent become empty strings here, while renameApks uses "empty" for the
		// same case.
		String item1 = "";
		String item2 = "";
		String item3 = "";
		if (prefs.contains("listPref1")) {
			item1 = prefs.getString("listPref1", null);
		}
		if (prefs.contains("listPref2")) {
			item2 = prefs.getString("listPref2", null);
		}
		if (prefs.contains("listPref3")) {
			item3 = prefs.getString("listPref3", null);
		}
		return pi.renamePreview(item1,item2,item3,separator);
	}

}
