/*
 * Binds diary records to rows of a list layout; each record is a HashMap keyed by "id", "title",
 * "description", "Date", "catid" and "Smile". The constructor loads the category, month and
 * weekday name arrays once. getView splits each record's Calendar into day, month name, year,
 * weekday name and a locale time, turns the category id into a name, and resolves the smile name
 * to a drawable. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.galravo.lovediarymessage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RecordsAdapter extends BaseAdapter {

	LayoutInflater inflater;
	String[] months; 
	List<HashMap<String, Object>> records;	
	
	Context context;
	String[] daysOfWeek;	
	ViewHolder holder;
	String[] categories = null;
	private int[] colors = { Color.parseColor("#ffffff") };

	public RecordsAdapter() {
	}

	/**
	 * The Activity is used only to obtain the LayoutInflater. myContext supplies the resource
	 * arrays and, later, the package name and time format.
	 */
	public RecordsAdapter(Activity context,
			List<HashMap<String, Object>> list, Context myContext) {
		// The list is kept by reference, so changes to it show only after notifyDataSetChanged.
		this.records = list;
		
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = myContext;
		categories = this.context.getResources().getStringArray(
				R.array.Category);
		months = this.context.getResources().getStringArray(R.array.MonthArray);
		daysOfWeek = this.context.getResources()
				.getStringArray(R.array.DayOfWeekArray);
		
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The "id" value must be an Integer; it is unboxed and widened to the long row id.
		return (Integer) records.get(position).get("id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated and its child views are looked up once; a recycled row reuses the
		// holder from its tag and skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.records_list_view, null);
			holder = new ViewHolder();
			
			holder.titleView = (TextView) convertView
					.findViewById(R.id.TextViewTitle);
			holder.noteView = (TextView) convertView
					.findViewById(R.id.TextViewNoteText);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.TextViewDate);
			holder.monthView = (TextView) convertView
					.findViewById(R.id.TextViewMonth);
			holder.yearView = (TextView) convertView
					.findViewById(R.id.TextViewYEAR);
			holder.dayOfWeekView = (TextView) convertView
					.findViewById(R.id.TextViewDateOfWeek);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.TextViewTime);
			holder.categoryView = (TextView) convertView
					.findViewById(R.id.TextViewNoteCategory);
			holder.smileView=(ImageView) convertView
					.findViewById(R.id.imageViewSmile);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		holder.titleView.setText(records.get(position).get("title").toString());
		
		holder.noteView.setText(records.get(position).get("description").toString());
		Calendar cal = (Calendar) records.get(position).get("Date");
		
		holder.dateView.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		// Calendar.MONTH is zero-based, so the month array must start with January; for example,
		// March gives 2.
		holder.monthView.setText(months[cal.get(Calendar.MONTH)]);
		
		holder.yearView.setText(String.valueOf(cal.get(Calendar.YEAR)));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes a
		// seven-entry array that starts with Sunday.
		holder.dayOfWeekView.setText(daysOfWeek[cal.get(Calendar.DAY_OF_WEEK)-1]);
		
		// getTimeFormat follows the device's 12- or 24-hour setting.
		DateFormat formatter = android.text.format.DateFormat.getTimeFormat(context);		
		holder.timeView.setText(formatter.format(cal.getTime()));
		
		// "catid" is used directly as an index into the Category array, so it must lie within the
		// array's bounds.
		holder.categoryView.setText(categories[(Integer) records.get(position).get("catid")]);
		
		String smileName=String.valueOf(records.get(position).get("Smile"));		
		// getIdentifier returns 0 for an unknown name, and for a record with no smile ("null").
		int resID = context.getResources().getIdentifier(smileName, null, context.getPackageName());
		holder.smileView.setImageResource(resID);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView titleView;
		TextView dateView;
		TextView monthView;
		TextView yearView;
		TextView noteView;
		TextView dayOfWeekView;
		TextView timeView;
		TextView categoryView;
		ImageView smileView;
	}
}
