/*
 * Adapter for a list of rows, each a map of string fields, showing a title, HTML content and an
 * image read from app assets. Rows reuse inflated views through a ViewHolder stored as each view's
 * tag, and image sizes are scaled to the screen only when a row is first inflated. The
 * isSuggestion flag picks which id field and asset name pattern each row uses.
 */
package com.galravo.promo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.lovediarymessage.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class PromoListAdapter extends BaseAdapter {
	List<HashMap<String, String>> items;
	LayoutInflater inflater;
	ViewHolder holder;
	private boolean isSuggestion;
	/**
	 * With one entry, position % 1 is always 0, so every row gets a white background.
	 */
	private int[] colors = new int[] { Color.parseColor("#ffffff"), };

	public PromoListAdapter() {
	}

	public PromoListAdapter(Activity activity,
			List<HashMap<String, String>> items, boolean isSuggestion) {
		this.items = items;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isSuggestion = isSuggestion;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is offered; callers read the items list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: inflate it, build the holder and tag it; otherwise
		// reuse the holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mylist_result, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.txtTitle);
			holder.descriptionView = (TextView) convertView
					.findViewById(R.id.txtDescript);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.list_image);
			// setImageSize reads the holder field, so it must follow the holder assignment above.
			setImageSize();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(items.get(position).get("title"));
		holder.descriptionView.setText(Html.fromHtml(items.get(position).get(
				"content")));
		Drawable projectImage;
		InputStream imageStream;
		try {
			// The asset name comes from the row's id field, e.g. goiy_id "7" opens "goi_y_7.jpg";
			// a missing field makes the text "null".
			if (isSuggestion) {
				imageStream = convertView
						.getContext().getAssets()
						.open("goi_y_" + items.get(position).get("goiy_id") + ".jpg");
			} else {
				imageStream = convertView
						.getContext().getAssets()
						.open("story_" + items.get(position).get("truyenngan_id") + ".jpg");
			}
			projectImage = Drawable.createFromStream(imageStream, null);
			imageStream.close();
			holder.imageView.setImageDrawable(projectImage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);
		return convertView;
	}

	/**
	 * Resize image
	 */
	private void setImageSize() {
		ViewGroup.LayoutParams imageViewParam = holder.imageView.getLayoutParams();
		// Scales from a 600 by 1024 reference to the screen and divides by density.
		int width = (int) (imageViewParam.width
				* PromoUtils.screenWidth / 600 / PromoUtils.density);
		int height = (int) (imageViewParam.height
				* PromoUtils.screenHeight / 1024 / PromoUtils.density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		holder.imageView.setLayoutParams(params);
	}

	static class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView descriptionView;
	}
}
