/*
 * Supplies nine smile images to an AdapterView, resolving the drawable names with getIdentifier at
 * display time. getItem returns the name string, for example "drawable/smile_3" for position 2.
 * This is the same type-qualified form that RecordsAdapter passes to getIdentifier.
 */
package com.galravo.lovediarymessage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/*
 * Custom adapter to show smiles
 */
class SmileAdapter extends BaseAdapter{
	
	private String[] smileResources = { "drawable/smile_1","drawable/smile_2", "drawable/smile_3" ,
			"drawable/smile_4","drawable/smile_5", "drawable/smile_6" ,
			 "drawable/smile_7","drawable/smile_8", "drawable/smile_9"};
	private Context context;

	public SmileAdapter(Context ctx) {
		this.context = ctx;		
	}
	
	@Override
	public int getCount() {		
		return smileResources.length;
	}

	@Override
	public Object getItem(int position) {		
		return smileResources[position];
	}

	@Override
	public long getItemId(int position) {
		
		// Every item shares id 0, so callers must use the position or getItem to tell selections
		// apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Padding is set only on new views; recycled views keep what they already have.
			imageView.setPadding(8, 8, 8, 8);
						
		} else {
			imageView = (ImageView) convertView;
		}

		// The names carry the "drawable/" type prefix, which is why getIdentifier is called with a
		// null type.
		int resID = context.getResources().getIdentifier(smileResources[position], null, context.getPackageName());
		imageView.setImageResource(resID);

		return imageView;
	}
}
