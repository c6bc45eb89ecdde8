package com.galravo.lovediarymessage;

import android.app.Activity;

import com.galravo.promo.EncryptedFiles;

import java.util.ArrayList;

/*
 * Setting of wordlist
 */
public class WordList {

	public String fileName;
	public int start;
	public int count;

	public String folder;
	public int cursor;

	public WordList() {		
	}
	
	public WordList(String fileName, int start, int count, String folder) {
		this.fileName = fileName;
		this.start = start;
		this.count = count;
		this.folder = folder;
		this.cursor = 0;
	}

	private ArrayList<String> cachedItems = null;

	/**
	 * Reads once and caches; later calls return the same list even if the fields change. A
	 * non-empty folder takes precedence over fileName.
	 */
	public ArrayList<String> loadItems(Activity activity) {
		if (cachedItems == null) {
			if (!folder.equals("")) {
				cachedItems = EncryptedFiles
						.readEncryptedAssetLines(folder, activity);
			} else {
				cachedItems = EncryptedFiles.readEncryptedList(activity, fileName);
			}
		}
		return cachedItems;
	}
}
