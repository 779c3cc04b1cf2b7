package com.meltevio.mybasket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the purchases database through DbOpenHelper; db is set by open().
 */
public class DbHelper
{
	public SQLiteDatabase db;

	private DbOpenHelper dbOpenHelper;

	public DbHelper(Context context)
	{
		dbOpenHelper = new DbOpenHelper(context);
	}

	public void open()
	{
		db = dbOpenHelper.getWritableDatabase();
	}

	public void close()
	{
		dbOpenHelper.close();
	}
}
