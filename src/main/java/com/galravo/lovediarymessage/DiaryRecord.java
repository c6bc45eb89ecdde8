package com.galravo.lovediarymessage;

import java.util.Calendar;

public class DiaryRecord {
	public int recordId;			 //record id
	public String title;			 //note title
	public String description;		 //note content
	/**
	 * date and timestamp describe the same moment in two forms.
	 */
	public Calendar date;			 //date and time in calendar format
	public long timestamp;			 //date and time as a number
	public int categoryId;			 //category id
	/**
	 * Resource name resolved later with getIdentifier, e.g. "drawable/smile_1".
	 */
	public String smile;			 //smile resource
	
}
