package com.meltevio.mybasket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltevio.lib.Log;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "my_purchases"; // db name 
    /**
     * onUpgrade only logs, so raising this number leaves existing tables as they were created.
     */
    private static final int DB_VERSION = 3;  //db version

    public DbOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION); // call base create behavior
    }

    // the method is invoked when the database does not exist
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(PurchaseHelper.CREATE_TABLE);
        // create all necessary tables
    }

    // method is invoked when the database is outdated
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// only logs each version step, no schema changes
    	for (int i = oldVersion; i < newVersion; i++) {
    		// For example, going from 1 to 3 logs steps 1 and 2.
    		Log.d("onUpgrade from №" + i);
    	}
    }

    //method is invoked when the version of the database is lower than that necessary
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
