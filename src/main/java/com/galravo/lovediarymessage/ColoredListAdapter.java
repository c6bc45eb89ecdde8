/*
 * Adapts a list of string maps to rows through SimpleAdapter's key-to-view binding. It then paints
 * every row with the one background color in rowColors, replacing any background the row layout
 * set.
 */
package com.galravo.lovediarymessage;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ColoredListAdapter extends SimpleAdapter {
	private int[] rowColors = { 
			Color.parseColor("#fbcfcf") };

	private List<ContentEntry> entries;
	
	public ColoredListAdapter(Context context,
			List<? extends Map<String, String>> data, int resource, String[] from, int[] to) {
		
		super(context, data, resource, from, to);
		
		entries=(List<ContentEntry>)(List)data;
	}

	/*
	 * Set row color
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		// Index 0 is the only entry, so every row gets the same color whatever its position.
		view.setBackgroundColor(rowColors[0]);
		
		return view;
	}
}
