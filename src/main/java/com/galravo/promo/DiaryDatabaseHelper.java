/*
 * Opens the SQLite database "Data" at schema version 3 and creates one Diary table when the file
 * is first made. openReadable must run before the public database field is used, and close
 * releases that handle before the helper closes. onUpgrade does nothing, so a version change keeps
 * the existing schema.
 */
package com.galravo.promo;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiaryDatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    public SQLiteDatabase database;

    public DiaryDatabaseHelper(Context context) {
        super(context, "Data", null, 3);
        this.context = context;
    }

	public void openReadable () throws SQLException {
		this.database = this.getReadableDatabase();
	}

	@Override public synchronized void close () {
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
 @Override
 public void onCreate(SQLiteDatabase db) {
     // id is INTEGER PRIMARY KEY, so SQLite fills it from the row id when an insert leaves it out.
     String sql = "CREATE TABLE Diary (date NUMERIC, smile TEXT, title TEXT, content TEXT, " +
     		"id INTEGER PRIMARY KEY, categoryid NUMERIC);" ;
     db.execSQL(sql);
     
 }
 
 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 }
}
