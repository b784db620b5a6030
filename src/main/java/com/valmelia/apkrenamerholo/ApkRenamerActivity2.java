/*
 * Runs the main screen, which scans a storage folder for APK files, lists them, and renames them
 * in bulk using the rename options saved in shared preferences. onCreate builds a slide-out menu
 * from FUtils and the list adapter over packageList. The refresh action starts CreateListTask,
 * which collects file paths off the UI thread. It then starts one CreateItemTask per path, and
 * each adds its PackageItem on the UI thread. Sorting and selection change packageList in place
 * and then notify the adapter, and sorting goes through ApkComparator's static mode and direction
 * fields.
 */
package com.valmelia.apkrenamerholo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

@SuppressLint("SdCardPath")
public class ApkRenamerActivity2 extends SherlockActivity {
	
	
	// multithreaded list creation
	private ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * Backing list shared by every adapter this activity creates. CreateItemTask appends to it,
	 * and the sort and select methods change it in place.
	 */
	private ArrayList<PackageItem> packageList = new ArrayList<PackageItem>();	
	
	/**
	 * Static folder that is scanned for APKs and passed to the adapter. initPreferences reloads it
	 * from the "apkDir" preference on every create and resume.
	 */
	private static String APK_PATH;
	private static final String tag ="ApkRenamer";
	
	
	private static final String STATE_ACTIVE_POSITION =
	        "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT =
	        "net.simonvt.menudrawer.samples.ContentSample.contentText";

	/**
	 * Rename separator, which renameApks reloads from the "separator" preference before each run.
	 */
	private char separator = '_';
	
	private MenuDrawer mMenuDrawer;
	ApkArrayAdapter adapter;
	private String mContentText;
	private TextView mContentTextView;
	private MenuAdapter mAdapter;
	private ListView mList;
	private ProgressDialog progressDialog;
	private Button renameAll;
	/**
	 * Drawer row last clicked, or -1 when there is none. MenuAdapter marks this row as active when
	 * it builds it.
	 */
	private int mActivePosition = -1;
	public Resources res;
	FUtils fu;
	ListView itemlist;
	/**
	 * Last chosen sort mode and direction, which sortFiles keeps when it is passed -1 for either
	 * one.
	 */
	private int sort_mode = ApkComparator.SORT_NAME;
	private int sort_option = ApkComparator.SORT_ASC;
	/**
	 * Set only when the refresh action is tapped, so the background tasks can enable it again
	 * after a scan. It stays null until then.
	 */
	MenuItem refreshButton;
	TextView loading_text;
	
	SharedPreferences prefs;
	
	
    @Override
	  protected void onCreate(Bundle savedInstanceState) {
    	// The theme has to be applied before super.onCreate so that the views inflated later use
    	// it, and prefs must be loaded first because getSelectedTheme reads from it.
    	changeLanguage();
    	
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);  
    	setTheme(getSelectedTheme());
    	super.onCreate(savedInstanceState);
    	    	
    	// FUtils must exist before the drawer is built, because it supplies both the content
    	// layout and the menu rows.
    	fu = new FUtils(this);
    	res = getResources();
    	if (savedInstanceState != null) {
		      mActivePosition = savedInstanceState.getInt(STATE_ACTIVE_POSITION);
		      mContentText = savedInstanceState.getString(STATE_CONTENT_TEXT);
		  }
    		
	    mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_CONTENT);
	    mMenuDrawer.bringToFront();
	    mMenuDrawer.setContentView(fu.loadLayout());
	    mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
	    mList = new ListView(this);
	    mAdapter = new MenuAdapter(fu.getMenuItems());
	    mList.setAdapter(mAdapter);
	    mList.setOnItemClickListener(mItemClickListener);
	    mMenuDrawer.setMenuView(mList);
	        
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    	getActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		
	     // Drags that start on a SeekBar stay with the SeekBar instead of opening the drawer.
	     mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {

	            @Override
	            public boolean isViewDraggable(View v, int dx, int x, int y) {
	                return v instanceof SeekBar;
	            }
	            
	        });
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setSubtitle(R.string.ui_open_menu);
		
		loading_text=(TextView)findViewById(R.id.updateTextView);
		loading_text.setVisibility(View.INVISIBLE);
		
		renameAll = (Button)findViewById(R.id.rename_all);
		renameAll.setOnClickListener(new Button.OnClickListener(){
			 public void onClick(View v){
				 renameApks(packageList);
			 }
		});
		
		// Sets APK_PATH before anything reads it. The list starts empty, because it is only filled
		// by the refresh action.
		initPreferences();
		
		Log.d(tag,"sdcard directory: "+Environment.getExternalStorageDirectory());

		fu.loadFeatures();
		
		
		itemlist = (ListView)findViewById(R.id.apk_list);			

		adapter = new ApkArrayAdapter(getApplicationContext(), 
				R.layout.apk_item, 
				packageList,
				PreferenceManager.getDefaultSharedPreferences(this),
				this);
		itemlist.setAdapter(adapter);
		itemlist.setEmptyView(findViewById(R.id.emptyElement));	// sets what to show when list is empty
		
	}	

	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
	        outState.putString(STATE_CONTENT_TEXT, mContentText);
	    }
	    
	    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	
	        	// Drawer positions match the order of rows in FUtils' list, so each position is
	        	// compared directly with the MENU_ constants. Category rows are disabled by
	        	// MenuAdapter.isEnabled, so the cast to Item only ever meets clickable rows.
	        	FUtils.Item item = (FUtils.Item) fu.getMenuItems().get(position);
	        	switch(position){
        			case FUtils.MENU_SORT_NAME:
        				if(item.enabled)
        					sortFiles(ApkComparator.SORT_NAME,-1);
        				else
        					goPro();
        				break;
        			case FUtils.MENU_SORT_PATH:
        				if(item.enabled)
        					sortFiles(ApkComparator.SORT_PATH,-1);
        				else
        					goPro();
        				break;
        			case FUtils.MENU_SORT_DATE:
        				if(item.enabled)
        					sortFiles(ApkComparator.SORT_DATE,-1);
        				else
        					goPro();
        				break;
        			case FUtils.MENU_SORT_SIZE:
        				if(item.enabled)
        					sortFiles(ApkComparator.SORT_SIZE,-1);
        				else
        					goPro();
        				break;
        			case FUtils.MENU_SORT_ASC:
        				if(item.enabled)
        					sortFiles(-1,ApkComparator.SORT_ASC);
        				else
        					goPro();
        				break;
        			case FUtils.MENU_SORT_DESC:
        				if(item.enabled)
        					sortFiles(-1,ApkComparator.SORT_DESC);
        				else
        					goPro();
        				break;
        			case FUtils.MENU_SELECT_ALL:
        				selectAll();
        				break;
        			case FUtils.MENU_SELECT_NONE:
        				selectNone();
        				break;
	        	}
	        	
	        	mActivePosition = position;
	            mMenuDrawer.setActiveView(view, position);
	            mMenuDrawer.closeMenu();
	        }
	    };
	    


		private void goPro() {
			    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.valmelia.apkrenamerholo"));
			    	startActivity(browserIntent); 
			    	
			}	    
					    

	    /**
	     * Shows the mixed list of Category headers and Item rows from FUtils in the drawer.
	     */
	    private class MenuAdapter extends BaseAdapter {
	        private List<Object> mItems;
	        
	        MenuAdapter(List<Object> items) {
	            mItems = items;
	        }

	        @Override
	        public int getCount() {
	            return mItems.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return mItems.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public int getItemViewType(int position) {
	            // Two view types keep recycled views separate, so a header view is never reused
	            // for an item row or the other way round.
	            return getItem(position) instanceof FUtils.Item ? 0 : 1;
	        }

	        @Override
	        public int getViewTypeCount() {
	            return 2;
	        }

	        @Override
	        public boolean isEnabled(int position) {
	            return getItem(position) instanceof FUtils.Item;
	        }

	        @Override
	        public boolean areAllItemsEnabled() {
	            return false;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            Object item = getItem(position);
	            if (item instanceof FUtils.Category) {
	                if (v == null) {
	                    v = getLayoutInflater().inflate(R.layout.menu_row_category, parent, false);
	                }
	                ((TextView) v).setText(((FUtils.Category) item).mTitle);
	                
	            } else {
	                if (v == null) {
	                    v = getLayoutInflater().inflate(R.layout.menu_row_item2, parent, false);
	                }
	                TextView tv = (TextView) v.findViewById(R.id.itemText);
	                tv.setText(((FUtils.Item) item).mTitle);
	                ImageView icon = (ImageView) v.findViewById(R.id.icon);
	                icon.setImageDrawable(res.getDrawable(((FUtils.Item) item).mIconRes));
	                ImageView icon_pro = (ImageView) v.findViewById(R.id.icon_pro);
	                if(((FUtils.Item) item).enabled)
	                	icon_pro.setVisibility(View.GONE);
	                else
	                	icon_pro.setVisibility(View.VISIBLE);
	            }
	            // The drawer uses this tag to find out which row it should mark as active.
	            v.setTag(R.id.mdActiveViewPosition, position);

	            // Puts the active marker back when the active row is rebuilt after scrolling or
	            // recycling.
	            if (position == mActivePosition) {
	                mMenuDrawer.setActiveView(v, position);
	            }

	            return v;
	        }
	    }
    
	private void changeLanguage() { 
	}
	
	private void toggleButtons(boolean value){
		 renameAll.setEnabled(value);
	}
	
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // Recreates the helper in case the field is null at this point.
        if(fu==null)
        	fu = new FUtils(this);
        
        initPreferences();
        
        // The visible list is refreshed only when no settings change is flagged and the adapter's
        // folder still matches APK_PATH. onPause sets that flag on every pause, so this refresh is
        // skipped while the flag stays true.
        if(!RuntimePreferences.settings_changed && adapter != null && !adapter.dirChanged(APK_PATH)){
        	adapter.notifyDataSetChanged();
        }
        
    	if(RuntimePreferences.theme_changed){
    		// The flag is cleared before recreate so the new instance's onResume does not recreate
    		// again. Below Honeycomb the new theme applies on the next onCreate.
    		RuntimePreferences.theme_changed=false;
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
    			recreate();
    	}
   }
    
	    
    @Override
    protected void onPause() {
        super.onPause();
        // Flags a possible settings change whenever the screen loses focus, for example when the
        // settings screen opens.
        RuntimePreferences.settings_changed=true;
    }    
	
    
    /**
     * Stores "light" as the default theme the first time, then picks a Holo or Sherlock style
     * depending on the platform version. Any stored value other than "light" or "dark" returns 0.
     */
    private int getSelectedTheme(){
    	int theme=0;
        if(!prefs.contains("theme"))
        	prefs.edit().putString("theme", "light").commit();
        	
        Log.d(tag,"apkDir found with value " + prefs.getString("theme", "light"));
        
        if(prefs.getString("theme", "light").equals("light")){
	   		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
	   			theme = R.style.HoloLight;
	   		else
	   			theme = R.style.Theme_Sherlock_Light;	
        }else if(prefs.getString("theme", "light").equals("dark")){
	   		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
	   			theme = R.style.HoloDark;
	   		else
	   			theme = R.style.Theme_Sherlock;	
        }
        return theme;
    }
	
	
	/**
	 * Attaches a fresh adapter over packageList. When the given list is null or empty, it clears
	 * the adapter and shows a toast with the folder path put into the "no APK found" text.
	 */
	private void buildList(ArrayList<PackageItem> apkList){
		
		
		adapter = new ApkArrayAdapter(getApplicationContext(),R.layout.apk_item,packageList,PreferenceManager.getDefaultSharedPreferences(this),this);
		adapter.setDir(APK_PATH);
		ListView itemlist = (ListView)findViewById(R.id.apk_list);
		
		if(apkList!=null && apkList.size()>0){
			itemlist.setAdapter(adapter);
		}
		else{
			adapter.clear();
			itemlist.setAdapter(adapter);
			String text = getResources().getString(R.string.no_apk_found);
			text = String.format(text, APK_PATH);
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
		}

	}
	
	
	private void initPreferences(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default rename pattern (name, then version) is written only when none of the three
        // option keys exist. If any one of them is present, the stored options are kept as they
        // are.
        if(!prefs.contains("listPref1") && !prefs.contains("listPref2") && ! prefs.contains("listPref3")){
            Log.d(tag,"no saved settings,loading default settings");
            
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("listPref1","name");
    		editor.putString("listPref2","version");
			editor.commit();
        }
		//to be absolutely sure, a check if apkDir var exists will be done. Else, set to default (external storage path)
	    if(!prefs.contains("apkDir")){
	    	APK_PATH = Environment.getExternalStorageDirectory().toString();
	    	
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);	    
	    	pref.edit().putString("apkDir", APK_PATH).commit();
	    }else{
	        Log.d(tag,"apkDir found with value " + prefs.getString("apkDir", ""));
	    	APK_PATH = prefs.getString("apkDir", "");
	    }	
	    // Hook into FUtils that runs after APK_PATH is set.
	    fu.checkPreferences();
	}
	
	
	
	/**
	 * Renames every item in the list, using the three pattern options and the separator. A count
	 * of the files that were actually renamed is shown afterwards.
	 */
	private void renameApks(ArrayList<PackageItem> apkList){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(prefs.contains("separator")){
			// Only the first character of the stored separator string is used.
			separator=prefs.getString("separator", null).toCharArray()[0];
	    }else {
	    	separator='_';
	    }
		
		//read options from preferences
		String opt1 = "empty";
		String opt2 = "empty";
		String opt3 = "empty";
		String text = "";
		
		if(prefs.contains("listPref1"))
			opt1 = prefs.getString("listPref1", null);
		if(prefs.contains("listPref2"))
			opt2 = prefs.getString("listPref2", null);			
		if(prefs.contains("listPref3"))
			opt3 = prefs.getString("listPref3", null);
		
		// Renaming is refused when every option is "empty" or not stored.
		if((opt1+opt2+opt3).equals("emptyemptyempty") || (opt1+opt2+opt3).equals("")){
			text = getResources().getString(R.string.no_options_set);
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();		
			return;
		}
		
		// Checked after the options, so a missing pattern is reported first even when the list is
		// empty.
		if(apkList == null || apkList.size()==0){
			text = getResources().getString(R.string.no_apk_found);
			text = String.format(text, APK_PATH);
			Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
			return;
		}
		int renamed=0;
		
		// Full target paths already planned in this run, used to tell apart items that would get
		// the same new name.
		ArrayList<String> names = new ArrayList<String>();
		
		for(PackageItem pi : apkList){
			String rename = pi.renamePreview(opt1, opt2, opt3, separator);
			String parent = pi.getParent();
			rename = parent+"/"+rename;
			names.add(rename);
			
			// number of earlier items that get the same target name
			renamed = renamed + (pi.rename(opt1, opt2, opt3, separator,Collections.frequency(names, rename) - 1 )?1:0);
			
			
		}
		
		// Exactly one rename uses the singular text, and every other count, including 0, uses the
		// plural.
		if(renamed==1)
			text = getResources().getString(R.string.renamed_file);
		else
			text = getResources().getString(R.string.renamed_files);
		
		text = String.format(text, renamed);		
		Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
        
	}
    
		/*
		    * Make a sub-class of AsyncTask to create apk items in background (to load default UI first)
		    */
		   class CreateItemTask extends AsyncTask<Void, Integer, Void>{
		  
		    /**
		     * Result that doInBackground produces and onPostExecute reads. The file is set by
		     * setFile before execute.
		     */
		    PackageItem pi = null;
		    File f = null;
		    /**
		     * Marks the task started for the last scanned path. When it finishes, it enables the
		     * controls that refreshList disabled.
		     */
		    boolean last_item = false;

		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();

		    }
		  
		    public void setFile(String filename){
		    	f = new File(filename);
		    }
		    
		    public void setLastItem(){
		    	last_item = true;
		    }
		  
		    @Override
		    protected Void doInBackground(Void... params){
		    	  
		       //This function loads the package item in the background, within another thread    
		        pi = new PackageItem(f,ApkRenamerActivity2.this);
		        return null;
		    }

		   
		    @Override
		    protected void onProgressUpdate(Integer... values){
		     
		         super.onProgressUpdate(values);
		    }

		    @Override
		    protected void onPostExecute(Void result){
		        super.onPostExecute(result);

		               // Runs on the UI thread, so adding to packageList here never races with the
		               // adapter. An item whose name came back null is dropped, but the last-item
		               // handling below still runs.
		               if(pi != null && pi.getName() != null){
		            	  packageList.add(pi);
		            	  adapter.notifyDataSetChanged();
		              }
		              if(last_item){
			            	if(refreshButton!=null)
			            		refreshButton.setEnabled(true);
			            	
			            	if(loading_text!=null)
				              loading_text.setVisibility(View.INVISIBLE);
			              
			              	toggleButtons(true);
		              }
		   }
		   }


		  /*
		   * Make a sub-class of AsyncTask to scan for apk files in background (to load default UI first)
		   */
		  class CreateListTask extends AsyncTask<Void, Integer, Void>{
		 
		   @Override
		   protected void onPreExecute() {
		   	super.onPreExecute();
		   	
		   }
		 
		   @Override
		   protected Void doInBackground(Void... params) {
			   
			   FileExplorer2 fex = new FileExplorer2(APK_PATH, ".apk", ApkRenamerActivity2.this, prefs);
		       // The scan looks only for files ending in ".apk" under APK_PATH, and the result
		       // replaces the whole path list.
		       fileList = fex.getList();
		       
		       return null;
		   }
			   
		  
		   
		   @Override
		   protected void onProgressUpdate(Integer... values) {
		  
		        super.onProgressUpdate(values);
		   }
		  
		   @Override
		   protected void onPostExecute(Void result) {
		       super.onPostExecute(result);

		       	  // One item task is started per path. Only the task for the final index is
		       	  // flagged, so the controls come back when that task's onPostExecute runs.
		       	  if(fileList.size()>0){
			           
			           for(int i=0;i<fileList.size();i++){
				           CreateItemTask ci = new CreateItemTask();
				           ci.setFile(fileList.get(i));
				           if(i==fileList.size()-1){
				        	   ci.setLastItem();
				           }
				           ci.execute();
			           }

		           }else{
		        	  // When nothing is found, the controls are enabled again here, because no
		        	  // item task exists to do it.
		        	  if(refreshButton!=null)
		            		refreshButton.setEnabled(true);
		        	  if(loading_text!=null)
			              loading_text.setVisibility(View.INVISIBLE);
		              toggleButtons(true);
		        	  String text = getResources().getString(R.string.no_apk_found);
				      text = String.format(text, APK_PATH);
		        	  Toast.makeText(getBaseContext(), text, Toast.LENGTH_SHORT).show();
	   					
		           }
		   		}
		   }
		    
	    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.apk_renamer, menu);
       return true;
    }
  
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (android.R.id.home):
            	mMenuDrawer.toggleMenu();
            	break;
            case (R.id.refresh):
            	// The button is disabled so a second scan cannot start while one is running.
            	// Keeping a reference lets the tasks enable it again.
            	refreshButton = item;
            	item.setEnabled(false);
            	refreshList();
            	break;
            case (R.id.action_settings):
            	Intent myIntent = new Intent(this,SettingsMain.class);
      		  	this.startActivity(myIntent);
            	break;
            	
            default:
            	break;
        }
		
    	// Returns true for every item, unknown ids included.
    	return true;
    }
    
	@Override
	public void onBackPressed() {
	    // Back closes the drawer first when it is open or opening, and leaves the screen only when
	    // it is closed.
	    final int drawerState = mMenuDrawer.getDrawerState();
	    if (drawerState == MenuDrawer.STATE_OPEN || drawerState == MenuDrawer.STATE_OPENING) {
	        mMenuDrawer.closeMenu();
	        return;
	    }
	 
	    super.onBackPressed();
	}
    
    /**
     * Sets every listed item to editable and redraws the list.
     */
    public void selectAll(){
    	if(packageList!=null)
    	for(PackageItem item: packageList)
    		item.setEditable(true);
    	
    	if(adapter!=null)
    		adapter.notifyDataSetChanged();
    }
public void selectNone(){
	   	if(packageList!=null)
	    	for(PackageItem item: packageList)
	    		item.setEditable(false);	
	    	
	    	if(adapter!=null)
	    		adapter.notifyDataSetChanged();   	
    }

/**
 * These four methods set only ApkComparator's static mode. The direction left in
 * ApkComparator.sort_option from earlier calls still applies, and unlike sortFiles they never
 * reverse the list.
 */
public void sortByName(){
	ApkComparator ac = new ApkComparator();
	ApkComparator.sort_mode = ApkComparator.SORT_NAME;
	if(packageList!=null)
		Collections.sort(packageList,ac);
	
	if(adapter!=null)
		adapter.notifyDataSetChanged();   	

}

public void sortByPath(){
	ApkComparator ac = new ApkComparator();
	ApkComparator.sort_mode = ApkComparator.SORT_PATH;
	if(packageList!=null)
		Collections.sort(packageList,ac);
	
	if(adapter!=null)
		adapter.notifyDataSetChanged();   	

}

public void sortByDate(){
	ApkComparator ac = new ApkComparator();
	ApkComparator.sort_mode = ApkComparator.SORT_DATE;
	if(packageList!=null)
		Collections.sort(packageList,ac);
	
	if(adapter!=null)
		adapter.notifyDataSetChanged();   	

}

public void sortBySize(){
	ApkComparator ac = new ApkComparator();
	ApkComparator.sort_mode = ApkComparator.SORT_SIZE;
	if(packageList!=null)
		Collections.sort(packageList,ac);
	
	if(adapter!=null)
		adapter.notifyDataSetChanged();   	

}

/**
 * A negative mode or option keeps the value stored in this activity. Both values are copied into
 * ApkComparator's static fields before sorting.
 */
public void sortFiles(int mode,int option){

		ApkComparator ac = new ApkComparator();
		if(mode>=0) sort_mode = mode;
		if(option>=0) sort_option = option;
		
		ApkComparator.sort_option = sort_option;
		ApkComparator.sort_mode = sort_mode;		
		
		if(packageList!=null){
			Collections.sort(packageList,ac);
			// A descending order is produced by sorting and then reversing the list. For example,
			// sizes 3, 1, 2 sort to 1, 2, 3 and then become 3, 2, 1.
			if(sort_option==ApkComparator.SORT_DESC)
				Collections.reverse(packageList);
		}
		
		if(adapter!=null)
			adapter.notifyDataSetChanged();   	
	
}
    

    
	/**
	 * Clears the list, shows the loading text and disables renaming until the background scan and
	 * the item tasks have refilled packageList.
	 */
	private void refreshList() {
			 	adapter = new ApkArrayAdapter(getApplicationContext(),R.layout.apk_item,packageList,PreferenceManager.getDefaultSharedPreferences(this),ApkRenamerActivity2.this);
			 	adapter.clear();
				adapter.setDir(APK_PATH); // has to be before the setAdapter call
				itemlist.setAdapter(adapter);
		itemlist.setVisibility(View.VISIBLE);
        toggleButtons(false);
        if(loading_text!=null)
		 loading_text.setVisibility(View.VISIBLE);
        CreateListTask ct = new CreateListTask();
        ct.execute();
    }
    
}
