package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Recursively searched the phones directories for files with the requested extension
 * and stores the absolute path of the files found
 */

public class FileExplorer2 {
	public static final String tag = "FileExplorer";
	
	private ArrayList<String> packageList;
	private String startPath = "";
	private String fileExt;
    private Activity activity;
    private SharedPreferences prefs;
	
	public FileExplorer2(String dir, String ext, Activity act, SharedPreferences pf) {
		startPath = dir;
		fileExt = ext;
		packageList = new ArrayList<String>();
	    activity = act;
	    prefs = pf;
	}
	

	public ArrayList<String> getList() {
		fileSearch(startPath, packageList);
	    return packageList;
	}		

	/**
	 * Same walk as FileExplorer, but it stores absolute paths and does not parse the archives.
	 */
	private void fileSearch(String dirPath, ArrayList<String> list) {	
		if (dirPath == null) return;		
	    File dir = new File(dirPath);
	    if (dir != null && dir.listFiles() != null && dir.listFiles().length > 0) {
	    	try {            	
		    	for (File file : dir.listFiles()) {		//iterates through the files and subdirectories

                    /* pre-filter filesystem on directory names BEFORE looking at them */
                    if (FileFilter.isValid(file) == false) {
                        continue;
                    }

                    // Recursion is off unless "recursiveSearch" is stored and true.
                    boolean check_recursive = false;
				    if (prefs.contains("recursiveSearch")) {		    
				    	if (prefs.getBoolean("recursiveSearch", false)) 
				    		check_recursive = true;		    	
				    	else
				    		check_recursive = false;	    	
				    }
				    
		            if (check_recursive && file!=null && !file.isHidden() && file.isDirectory()) {		//if the current is a director it iterates through
		            	fileSearch(file.getPath(), list);
		            }	            
		    		// endsWith is case-sensitive, so ".APK" does not match ".apk".
		    		if (file!=null && file.isFile() && file.getPath().endsWith(fileExt)) {		//adds file to the list if the extension matches
		    			try {
		    				packageList.add(file.getAbsolutePath());			    			
			    		} catch (Exception e) {
			    		}
		            }
		    	}
	    	} catch (Exception e) {
	    	}
	    }
		System.gc();
	}
}
