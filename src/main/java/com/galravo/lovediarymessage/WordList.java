package com.galravo.lovediarymessage;

import android.app.Activity;

import com.galravo.promo.EncryptedFiles;

import java.util.ArrayList;

/*
 * Setting of wordlist
 */
public class WordList {

	public String fileName;
	public int contentId;
	public int iconId;

	public String assetFile;
	public int cursor;

	public WordList() {		
	}
	
	public WordList(String fileName, int contentId, int iconId, String assetFile) {
		this.fileName = fileName;
		this.contentId = contentId;
		this.iconId = iconId;
		this.assetFile = assetFile;
		this.cursor = 0;
	}

	private ArrayList<String> cachedItems = null;

	/**
	 * Reads once and caches; later calls return the same list even if the fields change. A
	 * non-empty assetFile takes precedence over fileName.
	 */
	public ArrayList<String> loadItems(Activity activity) {
		if (cachedItems == null) {
			if (!assetFile.equals("")) {
				cachedItems = EncryptedFiles
						.readEncryptedAssetLines(assetFile, activity);
			} else {
				cachedItems = EncryptedFiles.readEncryptedList(activity, fileName);
			}
		}
		return cachedItems;
	}
}
