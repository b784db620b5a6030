/*
 * Presents a folder-browsing AlertDialog over an Activity. showDialog lists ".." (when the folder
 * has a parent) and the non-hidden sub-folders of currentPath. Tapping an entry moves currentPath
 * and calls showDialog again, so every move builds a new dialog. currentPath is the one piece of
 * state shared by the constructor, the item handler, the choose button and loadFolderNames.
 * setSelectDirectoryOption must be called before showDialog, because each build reads it to decide
 * whether to add the button.
 */
package com.valmelia.apkrenamerholo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder chooser: a dialog titled with the folder it shows, listing ".." and the folder's
 * sub-folders. Tapping one moves into it; with the select-directory option on, a button hands the
 * folder shown to every listener.
 */
public class FileDialog {
	private static final String PARENT_DIR = "..";
	private final Activity activity;
	/**
	 * The folder being listed. Each tap on an entry changes it, and the choose button reads it at
	 * click time.
	 */
	private File currentPath;
	private boolean selectDirectoryOption;
	private final List<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public FileDialog(Activity activity, File path, SharedPreferences prefs) {
		this.activity = activity;
		// a stored folder that is gone opens at its parent
		currentPath = path.isDirectory() ? path : path.getParentFile();
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListeners.add(listener);
	}

	public void showDialog() {
		final String[] names = loadFolderNames();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(currentPath.getPath());
		// names is final so the click handler can index it with which; positions match the array
		// order given to setItems.
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (names[which].equals(PARENT_DIR))
					currentPath = currentPath.getParentFile();
				else
					currentPath = new File(currentPath, names[which]);
				// A shown dialog's item list is not rebuilt in place, so each tap opens a fresh
				// dialog for the new folder.
				showDialog();
			}
		});
		if (selectDirectoryOption) {
			builder.setPositiveButton(R.string.choose_folder, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for (FileSelectedListener listener : fileListeners)
						listener.fileSelected(currentPath);
				}
			});
		}
		builder.setNegativeButton(R.string.popup_close, null);
		builder.show();
	}

	private String[] loadFolderNames() {
		List<String> names = new ArrayList<String>();
		// At the filesystem root getParentFile is null, so ".." is left out and the item handler
		// can never set currentPath to null.
		if (currentPath.getParentFile() != null)
			names.add(PARENT_DIR);
		File[] files = currentPath.listFiles();
		// listFiles gives null when the folder can't be listed; the dialog then shows only "..",
		// or no items at the root.
		if (files != null) {
			// File objects sort by path, so sub-folders of one folder come out in name order.
			Arrays.sort(files);
			for (File file : files)
				if (file.isDirectory() && !file.isHidden())
					names.add(file.getName());
		}
		return names.toArray(new String[names.size()]);
	}
}
