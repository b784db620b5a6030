package com.valmelia.apkrenamerholo;

/**
 * Some simple static variables of the preferences used to determine
 * if the MainActivity has to do something or not 
 *
 */
public class RuntimePreferences {	
	/**
	 * Starts true. SettingsMain clears it each time it opens and sets it when the search folder or
	 * recursion setting changes.
	 */
	public static boolean settings_changed = true;
	public static boolean theme_changed = false; 
	public static boolean refresh_items = false;
}
