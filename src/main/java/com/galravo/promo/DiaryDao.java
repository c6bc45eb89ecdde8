/*
 * Reads and writes rows of the Diary table through DiaryDatabaseHelper, opening the database in
 * each call and closing it before returning. Dates are stored as whole seconds: writes divide the
 * record's Calendar milliseconds by 1000 and reads multiply back, so sub-second parts are lost.
 */
package com.galravo.promo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.galravo.lovediarymessage.DiaryRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiaryDao {
	private DiaryDatabaseHelper dbHelper;
	public DiaryDao(Context context) {
		dbHelper = new DiaryDatabaseHelper(context);		
	}
	
	/**
	 * Bounds are in seconds, like the stored date, and both are inclusive; a negative categoryId
	 * drops the category filter. Rows come newest first.
	 */
	public List<DiaryRecord> getDiariesInRange(long fromTime, long toTime, int categoryId){
		List<DiaryRecord> diaries = new ArrayList<DiaryRecord>();
		
		
		dbHelper.openReadable();
		String sql = "select a.id,a.date,a.title, a.content, a.categoryid, a.smile from Diary a where a.date>=? and a.date<=? ";
		if (categoryId>=0){
			sql+=" and categoryid="+categoryId;
		}
		sql+=" order by a.date desc";
		Cursor cursor = dbHelper.database.rawQuery(sql, new String[]{String.valueOf(fromTime), String.valueOf(toTime)});
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
		    diaries.add(cursorToDiary(cursor));
		    cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		
		return diaries;
	}
	
	/**
	 * Column indexes follow the select lists used in this class, so a change to a select order
	 * needs the same change here.
	 */
	private DiaryRecord cursorToDiary(Cursor cursor) {
		DiaryRecord diaryRecord = new DiaryRecord();
		
		diaryRecord.recordId = cursor.getInt(0);
		diaryRecord.timestamp = cursor.getLong(1);
		diaryRecord.date = Calendar.getInstance();
		diaryRecord.date.setTimeInMillis(diaryRecord.timestamp*1000L); //convert seconds to milliseconds
		diaryRecord.title = cursor.getString(2);
		diaryRecord.description = cursor.getString(3);
		diaryRecord.categoryId = cursor.getInt(4);
		diaryRecord.smile = cursor.getString(5);
				
		return diaryRecord;
	}

	public DiaryRecord getDiary(int recordId) {
		dbHelper.openReadable();
		String sql = "select a.id,a.date,a.title, a.content, a.categoryid, a.smile from Diary a where a.id=?";
		
		Cursor cursor = dbHelper.database.rawQuery(sql, new String[]{String.valueOf(recordId)});
		cursor.moveToFirst();
		DiaryRecord diary =new DiaryRecord();
		// When no row matches, the blank DiaryRecord made above is returned rather than null.
		while(!cursor.isAfterLast()) {
			diary = cursorToDiary(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		dbHelper.close();
		return diary;
	}

	public void updateDiary(DiaryRecord record) {
		dbHelper.database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Integer division truncates, so 90,500 ms becomes 90 s; the record's own timestamp is
		// updated to match what is stored.
		record.timestamp = record.date.getTimeInMillis()/1000L;
		cv.put("date", record.timestamp);
		cv.put("title", record.title);
		cv.put("content", record.description);
		cv.put("categoryid", record.categoryId);
		cv.put("smile", record.smile);
		dbHelper.database.update("Diary", cv, "id=?", new String[]{String.valueOf(record.recordId)});
		dbHelper.close();
	}

	public void insertDiary(DiaryRecord record) {
		dbHelper.database = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		record.timestamp = record.date.getTimeInMillis()/1000L;
		cv.put("date", record.timestamp);
		cv.put("title", record.title);
		cv.put("content", record.description);
		cv.put("categoryid", record.categoryId);
		cv.put("smile", record.smile);
		// recordId is not written, so the new row's id is assigned by the table.
		dbHelper.database.insert("Diary", null, cv);
		dbHelper.close();
	}

	public void deleteDiary(DiaryRecord record) {		
		dbHelper.database = dbHelper.getWritableDatabase();
		dbHelper.database.delete("Diary", "id=?", new String[]{String.valueOf(record.recordId)});
		dbHelper.close();
	}
}
