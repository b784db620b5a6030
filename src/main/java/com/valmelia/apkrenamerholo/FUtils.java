/*
 * Builds the drawer menu for the main screen as an ordered list of Category headers and Item rows.
 * It also supplies the main layout id and string arrays read from the activity's resources. Row
 * positions in this list match the MENU_ constants the activity switches on.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FUtils {
	 private List<Object> menuItems;
	 private Activity activity;
	 
	 /**
	  * Indexes into menuItems. The missing 0, 3 and 8 are the three Category headers.
	  */
	 public static final int MENU_SELECT_ALL = 1;
	 public static final int MENU_SELECT_NONE = 2;
	 public static final int MENU_SORT_NAME = 4;
	 public static final int MENU_SORT_PATH = 5;
	 public static final int MENU_SORT_DATE = 6;
	 public static final int MENU_SORT_SIZE = 7;
	 public static final int MENU_SORT_ASC = 9;
	 public static final int MENU_SORT_DESC = 10;

	  public FUtils(Activity activity) {
	    this.activity = activity;
	    // The order in which rows are added fixes their positions, so adding or moving a row means
	    // updating the MENU_ constants as well.
	    List<Object> items = new ArrayList<Object>();
	    items.add(new Category("项目选择"));
	    // Each Item here is created enabled, so the drawer hides the pro icon for every row.
	    items.add(new Item(activity.getResources().getString(R.string.ui_select_all),R.drawable.ic_menu_select_all,true));
	    items.add(new Item(activity.getResources().getString(R.string.ui_select_none),R.drawable.ic_menu_select_none,true));
	    
	    items.add(new Category("项目排序"));
	    items.add(new Item(activity.getResources().getString(R.string.ui_sort_name),android.R.drawable.ic_menu_sort_alphabetically,true));
	    items.add(new Item(activity.getResources().getString(R.string.ui_sort_path),android.R.drawable.ic_menu_save,true));
	    items.add(new Item(activity.getResources().getString(R.string.ui_sort_date),android.R.drawable.ic_menu_today,true));
	    items.add(new Item(activity.getResources().getString(R.string.ui_sort_size),android.R.drawable.ic_menu_sort_by_size,true));	 

	    items.add(new Category("排序选项"));
	    items.add(new Item(activity.getResources().getString(R.string.ui_sort_asc),android.R.drawable.ic_menu_sort_by_size,true));
	    items.add(new Item(activity.getResources().getString(R.string.ui_sort_desc),android.R.drawable.ic_menu_sort_by_size,true));
	    menuItems = items;
	  }
	  
	  public List<Object> getMenuItems() {
	      return menuItems;
	  }
	  
	  public static String getAppName() {
		    return "ApkRenamer Pro";
	  }
		  
	  public void loadFeatures(){
	  }
	  
	    public void checkPreferences(){
	    }
    
    public String[] loadSeparatorText(){
    	return activity.getResources().getStringArray(R.array.separator_text);
    }
    
    public String[] loadSeparatorValues(){
    	return activity.getResources().getStringArray(R.array.separator_value);
    }
    
    public String[] loadRenameOptionsText(){
    	return activity.getResources().getStringArray(R.array.options_text);
    }
    
    public String[] loadRenameOptionsValues(){
    	return activity.getResources().getStringArray(R.array.options_value);
    }
	 
	  /**
	   * Clickable drawer row holding its title, icon resource and enabled flag. When enabled is
	   * false, the activity shows the pro icon and a tap opens the store page instead.
	   */
	  public static class Item {

	      String mTitle;
	      int mIconRes;
	      boolean enabled;

	      Item(String title, int iconRes,boolean enabled) {
	          mTitle = title;
	          mIconRes = iconRes;
	          this.enabled = enabled;
	      }
	  }

	  /**
	   * Section header in the drawer, which MenuAdapter shows as a disabled row.
	   */
	  public static class Category {

	      String mTitle;

	      Category(String title) {
	          mTitle = title;
	      }
	  }
	  
	  // the id of the layout which you use to display your app main view
	  public int loadLayout(){
		  return R.layout.main_list;
	  }

}
