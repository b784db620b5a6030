/*
 * Orders PackageItems by the static sort_mode, which all comparator instances share. Mode 2
 * compares paths and mode 0 names, both case-insensitively. Mode 1 compares the file's
 * last-modified time and mode 3 its length, both ascending. Any other value falls back to names.
 */
package com.valmelia.apkrenamerholo;

import java.util.Comparator;

public class ApkComparator implements Comparator<PackageItem>{

	public static final int SORT_NAME = 0;
	public static final int SORT_DATE = 1;
	public static final int SORT_PATH = 2;
	public static final int SORT_SIZE = 3;
	public static final int SORT_ASC = 0;
	public static final int SORT_DESC = 1;
	public static int sort_mode = SORT_NAME;
	public static int sort_option = SORT_ASC;
	

	@Override
	public int compare(PackageItem p1, PackageItem p2) {
		if (sort_mode==SORT_PATH)
			return p1.getPath().toLowerCase().compareTo(p2.getPath().toLowerCase());
		else if (sort_mode==SORT_DATE)
			return Long.valueOf(p1.getFile().lastModified()).compareTo(p2.getFile().lastModified());
		else if (sort_mode==SORT_SIZE)
			return Long.valueOf(p1.getFile().length()).compareTo(p2.getFile().length());
		else
			return p1.getName().toLowerCase().compareTo(p2.getName().toLowerCase());
	}
	

}
