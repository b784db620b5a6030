package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Provides the package info of an File object of an apk file 
 *
 */

public class PackageItem {
	
	private String tag = "ApkRenamer";
	
	private String appName;
	private String apkVersion;
	private int apkVersionCode;
	private String packageName;
	private boolean isValid;
	private boolean toRename;
	private Bitmap icon;
	private File file;
	private Context context;
	
	/**
	 * Parses the archive with no flags. If parsing fails or there is no application info, isValid
	 * stays false and the other fields stay null or 0.
	 */
	public PackageItem(File path, Activity activity) {
		this.file = path;		
		String sourcePath = file.getPath();
		
	    context = activity.getApplicationContext();
	    PackageManager pm = context.getPackageManager();       	 	    
	    PackageInfo info = pm.getPackageArchiveInfo(sourcePath, 0);

	    isValid = false;
	    toRename = true;
	    
	    if (info != null) {
	        final ApplicationInfo appInfo = info.applicationInfo;
	        
	        if (appInfo != null) {
	            // point the app info at the archive so icon and label can be loaded from it
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {	            	
	                appInfo.sourceDir = sourcePath;
	                appInfo.publicSourceDir = sourcePath;
	            }
	            
	            Drawable aIcon = null;
	            try {
	            	aIcon = appInfo.loadIcon(context.getPackageManager());	            	
	            	icon = ((BitmapDrawable)aIcon).getBitmap();
	            } catch (Exception e) {
	            	aIcon = null;
	            }
	            
	            // The launcher icon is used when loadIcon throws or returns null, or its icon is not
	            // a bitmap.
	            if (aIcon == null) {
		            aIcon = context.getResources().getDrawable(R.drawable.ic_launcher);
		            icon = ((BitmapDrawable)aIcon).getBitmap();		            
	            }
	            
	            // loadLabel returns a CharSequence; a styled label keeps its plain text.
	            appName = appInfo.loadLabel(pm).toString();	             
	            packageName = appInfo.packageName;	            
	            apkVersion = info.versionName;	            
	            apkVersionCode = info.versionCode;
	    		
	    		isValid = true;
	        }	        
	    }   
	}	
	
	//sets whether the file may be renamed
	public void setEditable(boolean val) {
		toRename = val;
	}
	
	public boolean isEditable() {
		return toRename;
	}
	
	//returns the app name option 
	public String getName() {		
		return appName;	
	}	
	
	//returns false if there are some problem with the APK	
	public boolean isValid() {
		return isValid;
	}	
	
	//returns the version option	
	public String getVersion() {	
		return apkVersion;
		
	}	
	
	public String getVersionAlt() {	
		return "v" + apkVersion;
		
	}	
	
	public int getVersionCode() {			
		return apkVersionCode;		
	}
	
	//returns the package name	
	public String getPackageName() {		
		return packageName;		
	}
	
	public Bitmap getIcon() {		
		return icon;		
	}
	
	public String getTag() {
		return tag;
	}	
	
	public String getPath() {
		return file.getPath();
	}
	
	public String getParent() {
		return file.getParent();
	}

	public File getFile() {
		return file;
	}	

	//cleans the file name from bad characters
	private String cleanFileName(String name) {		
		String filename = name;
		
		filename = filename.replace("'", "");
		filename = filename.replace("?", "");
		filename = filename.replace("[", "");
		filename = filename.replace("]", "");
		filename = filename.replace("/", "");
		filename = filename.replace("\\", "");
		filename = filename.replace("=", "");
		filename = filename.replace("<", "");
		filename = filename.replace(">", "");
		filename = filename.replace(":", "");
		filename = filename.replace(";", "");
		filename = filename.replace("\"", "");
		
		return filename;
	}	
	
	//returns the associated string with the option
	private String getItem(String option) {
		if (option.equals("name")) {
			return getName() + " ";
		} else if (option.equals("package")) {
			return getPackageName() + " ";
		} else if (option.equals("version")) {
			return getVersion() + " ";
		} else if (option.equals("version_code")) {
			return getVersionCode() + " ";
		} else if (option.equals("version_alt")) {
			return getVersionAlt() + " ";
		} else if (option.equals("empty")) {
			return "";
		}
		
		return "";
	}
	
	//renames the file according to the 3 items and separator sent as argument
	public boolean rename(String item1, String item2, String item3, char separator, int i) {
		
		boolean result = false;
		
		// Returns false without touching the file when editing is disabled. The toast appears only
		// when renameTo fails.
		if (isEditable()) { 

			String string = getItem(item1) + getItem(item2) + getItem(item3);

			string = string.trim(); //trim the string
			if (i>0) string = string + "_" + i; // if two or more files have the same name add the either _2 _3 etc.
			string =  string + ".apk"; 
			// Spaces inside an app name are also turned into the separator.
			string = string.replace(' ', separator);  //set separator

			string = cleanFileName(string);

			// A comma separator ends up as a space: "Foo,1.2.apk" becomes "Foo 1.2.apk".
			if (separator == ',')
				string = string.replace(',', ' ');

			string = file.getParentFile() + "/" + string;

			Log.d(tag, "rename " + file.getPath() + " in " + string);			

			File fileNew = new File(string);

			if (!file.renameTo(fileNew)) {				
				String ss = context.getResources().getString(R.string.file_rename_error); 
				ss = String.format(ss, file.getPath());

				Toast.makeText(context, ss, Toast.LENGTH_SHORT).show();								

				result = false;			
			} else {
				// Keeps the item pointing at the new path, so getPath() and later renames use it.
				file = fileNew;
				result = true;
			}
		}	
		return result;
	}
	
	//returns the new file name built from the 3 items and separator sent as argument
	public String renamePreview(String item1, String item2, String item3, char separator) {

		String string = getItem(item1) + getItem(item2) + getItem(item3);

		string = string.trim(); //trim the string
		string =  string + ".apk"; 
		string = string.replace(' ', separator);  //set separator

		string = cleanFileName(string);

		if (separator == ',')
			string = string.replace(',', ' ');

		return string;
	}
}
