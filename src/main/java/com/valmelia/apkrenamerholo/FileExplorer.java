/*
 * Collects PackageItem objects for files under a start directory whose path ends with the given
 * extension. It descends into non-hidden subdirectories only when the "recursiveSearch" preference
 * is true. getList runs fileSearch from startPath and returns the shared packageList, so each call
 * searches again and appends to the same list.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;

/**
 * Recursively searched the phones directories for files with the requested extension 
 *
 */
public class FileExplorer {
	public static final String tag = "FileExplorer";
	
	private ArrayList<PackageItem> packageList;
	private String startPath = "";
	private String fileExt;	
    private Activity activity;
    private SharedPreferences prefs;
	
	public FileExplorer(String dir, String ext, Activity act, SharedPreferences pf) {
		startPath = dir;
		fileExt = ext;
		packageList = new ArrayList<PackageItem>();
	    activity = act;
	    prefs = pf;
	}	

	public ArrayList<PackageItem> getList() {		
		fileSearch(startPath, packageList);		
	    return packageList;
	}		

	private void fileSearch(String dirPath, ArrayList<PackageItem> list) {	
		if (dirPath == null) return;		
	    File dir = new File(dirPath);
	    // listFiles returns null when the path is not a readable directory, so a missing or
	    // unreadable directory adds nothing.
	    if (dir != null && dir.listFiles() != null && dir.listFiles().length > 0) {
	    	try {
		    	for (File file : dir.listFiles()) {		//iterates through the files and subdirectories	    		
		    		
		    		// A missing "recursiveSearch" key leaves recursion off.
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
		    		if (file!=null && file.isFile() && file.getPath().endsWith(fileExt)) {		//adds file to the list if the extension matches
		    			try {
		    				// Files the package manager cannot parse, or whose PackageItem
		    				// constructor throws, are dropped without notice.
		    				PackageItem pi = new PackageItem(file, activity);
			    			if (pi != null && pi.isValid()) {
			    				packageList.add(pi);			    				
			    			}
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
