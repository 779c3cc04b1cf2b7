/*
 * Static SQL helpers for the purchases table; each method works on an SQLiteDatabase the caller
 * has already opened. Rows are soft-deleted by setting archived to 1, so the list queries filter
 * on archived = 0, while price statistics and history also read archived rows. Cost is never
 * stored: queries compute price * amounts under the alias cost. Methods returning a Cursor leave
 * closing it to the caller; the others close their cursors before returning.
 */
package com.meltevio.mybasket.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltevio.lib.Log;
import com.meltevio.lib.db.BaseDbHelper;
import com.meltevio.mybasket.Purchase;

import java.util.ArrayList;

public class PurchaseHelper extends BaseDbHelper {

    // name table
    public static final String TABLE    = "purchases";

    // fields names
    public static final String ID       = "_id"; 
    public static final String NAME     = "name";
    public static final String SHOP_NAME = "shop_name";
    public static final String PRICE    = "price";
    /**
     * Holds the quantity; the column itself is named amounts.
     */
    public static final String AMOUNT   = "amounts"; // count unit of the product
    /**
     * Stored as integer 0 or 1; Java booleans put through ContentValues land as 1 and 0.
     */
    public static final String IN_BASKET = "in_basket";
    public static final String PURCHASE_DATE = "purchase_date";
    public static final String ARCHIVED = "archived";
    // not field, fiction: price * amounts 
    public static final String COST     = "cost"; 

    // SQL query to create a new table
    public static final String CREATE_TABLE = "create table " + TABLE + " ( "
            + ID + " integer primary key autoincrement, "
            + NAME + " TEXT, "
            + SHOP_NAME + " TEXT, "
            + PRICE + " REAL, "
            + AMOUNT + " REAL DEFAULT 1, "
            + IN_BASKET + " INTEGER DEFAULT 0, "
            + PURCHASE_DATE + " DATE, "
            + ARCHIVED + " INTEGER DEFAULT 0"
            + ");";

    /**
     * Inserts only name, price, amounts and in_basket; shop_name and purchase_date stay NULL and
     * archived takes its default 0. The new row id is written back into item.Id and returned, and
     * SQLiteDatabase.insert gives -1 on failure.
     */
    public static long AddPurchase(Purchase item, SQLiteDatabase db)
    {
        // prepared for new line
        ContentValues newRow = new ContentValues();
        newRow.put(NAME, item.Name);
        newRow.put(PRICE, item.Price);
        newRow.put(AMOUNT, item.Amount);
        newRow.put(IN_BASKET, item.InBasket);
        Log.d(newRow);
        item.Id = db.insert(TABLE, null, newRow); // add a new string
        return item.Id;
    }

    public static void UpdatePurchase(Purchase item, SQLiteDatabase db)
    {
    	// The id is a long, so the WHERE clause is built by concatenation; as the primary key it
    	// matches at most one row.
    	String where = ID + " = " + item.Id;

    	// prepared a new string
    	ContentValues newRow = new ContentValues();
        newRow.put(NAME, item.Name);
        newRow.put(PRICE, item.Price);
        newRow.put(AMOUNT, item.Amount);
        newRow.put(IN_BASKET, item.InBasket);
        Log.d(newRow);

        db.update(TABLE, newRow, where, null);
    }

    public static void UpdateInBasketPurchase(long id, boolean isChecked, SQLiteDatabase db)
    {
    	// Changes only in_basket, leaving the other columns as they are.
    	String where = ID + " = " + id;

    	// prepared a new string
    	ContentValues newRow = new ContentValues();
        newRow.put(IN_BASKET, isChecked);
        Log.d(newRow);

        db.update(TABLE, newRow, where, null);
    }

    /**
     * Reads one row by id with cost computed in SQL: price 2.5 and amounts 4 give cost 10.0.
     * Returns null when no row has that id, and archived rows are still found.
     */
    public static Purchase GetPurchase(long id, SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { ID, NAME, SHOP_NAME, IN_BASKET, PRICE, AMOUNT, PRICE + " * " + AMOUNT + " as " + COST };

        // formulate the list of conditions WHERE
        String where = ID + " = " + id;

        // execute a query and get Cursor
        Log.d("GetPurchase: Select * from " + TABLE + " where " + where);
        Cursor myResult = db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null);

        Purchase purchase = null;
        if(myResult.moveToFirst()) {
        	purchase = new Purchase();
        	//get basic data from the Cursor
        	purchase.Id = myResult.getLong(myResult.getColumnIndex(ID));
        	purchase.Name = myResult.getString(myResult.getColumnIndex(NAME));
        	purchase.Price = myResult.getFloat(myResult.getColumnIndex(PRICE));
        	purchase.Amount = myResult.getFloat(myResult.getColumnIndex(AMOUNT));
        	purchase.Cost = myResult.getFloat(myResult.getColumnIndex(COST));
        	purchase.ShopName = myResult.getString(myResult.getColumnIndex(SHOP_NAME));
        	// in_basket becomes true for any stored value above 0.
        	purchase.InBasket = (myResult.getInt(myResult.getColumnIndex(IN_BASKET)) > 0);
        }
        myResult.close();
        return purchase;
    }

    /**
     * Counts rows that are not archived; count() always yields one row, so an empty table returns
     * 0.
     */
    public static int GetCount(SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { "count(" + ID + ")" };

        // formulate the list of conditions WHERE
        String where = ARCHIVED + " = 0";

        // execute a query and get the Sursor
        Cursor myResult = db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null);

        int count = 0;
        if(myResult.moveToFirst()) {
        	//get basic data from the Cursor
        	count = myResult.getInt(0);
        }
        myResult.close();
        return count;
    }

    /**
     * Removes the row outright, unlike the archiving methods below.
     */
    public static void DeletePurchase(long id, SQLiteDatabase db)
    {
        db.delete(TABLE, ID + "=" + id, null);
    }

    /**
     * Clears the current list in two steps. Rows without a price (NULL or 0), archived or not, are
     * deleted first. Every remaining active row is then archived, so its price stays for the
     * statistics and history.
     */
    public static void DeleteAllPurchases(SQLiteDatabase db)
    {
    	ContentValues updRow = new ContentValues();
    	updRow.put(ARCHIVED, 1);
    	Log.d(updRow);
    	db.delete(TABLE, "price is null OR price = 0", null);
        db.update(TABLE, updRow, ARCHIVED + "= 0", null);
    }

    /**
     * Archives only active rows already in the basket, so items still to buy stay on the list.
     */
    public static void HidePurchasesInBasket(SQLiteDatabase db)
    {
    	ContentValues updRow = new ContentValues();
    	updRow.put(ARCHIVED, 1);
    	Log.d(updRow);
        db.update(TABLE, updRow, IN_BASKET + " = 1 AND " + ARCHIVED + "= 0", null);
    }

    /**
     * Returns active rows, optionally only those not yet in the basket, with the same columns as
     * GetPurchase. Sorting by in_basket then _id puts items still to buy first, each group in
     * insert order. The cursor stays open for the caller.
     */
    public static Cursor GetPurchases(boolean onlyNotInBasket, SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { ID, NAME, SHOP_NAME, IN_BASKET, PRICE, AMOUNT, PRICE + " * " + AMOUNT + " as " + COST };

        // formulate the list of conditions WHERE
        String where = ARCHIVED + " = 0";

        // if you need only the buy shopping list
        if (onlyNotInBasket)
        	where += " and " + IN_BASKET + " = 0";

        // execute a query and get Cursor
        return db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 null,
                                 null,
                                 null,
                                 IN_BASKET + ", " + ID,
                                 null);
    }

    public static ArrayList<Purchase> GetListPurchases(boolean onlyNotInBasket, SQLiteDatabase db)
    {
    	ArrayList<Purchase> list = new ArrayList<Purchase>();

    	Log.d("GetListPurchases");
        // Each row is copied into a new Purchase and the cursor is closed before returning, so the
        // list no longer depends on the database.
        Cursor cursor = GetPurchases(onlyNotInBasket, db);
        // while an iterate Cursor
        while (cursor.moveToNext()) {
        	Purchase purchase = new Purchase();
        	//get basic data from the Cursor
        	purchase.Id = cursor.getLong(cursor.getColumnIndex(ID));
        	purchase.Name = cursor.getString(cursor.getColumnIndex(NAME));
        	purchase.Price = cursor.getFloat(cursor.getColumnIndex(PRICE));
        	purchase.Amount = cursor.getFloat(cursor.getColumnIndex(AMOUNT));
        	purchase.Cost = cursor.getFloat(cursor.getColumnIndex(COST));
        	purchase.ShopName = cursor.getString(cursor.getColumnIndex(SHOP_NAME));
        	purchase.InBasket = (cursor.getInt(cursor.getColumnIndex(IN_BASKET)) > 0);

        	list.add(purchase);
        }

        cursor.close();
        return list;
    }

    /**
     * Totals price * amounts over active rows in the basket: 2 x 1.5 plus 1 x 3 gives 6.0.
     */
    public static float GetSummaryPurchases(SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { "SUM(" + PRICE + " * " + AMOUNT + ")" };

        // formulate the list of conditions WHERE
        String where = ARCHIVED + " = 0 and " + IN_BASKET + " = 1";

        // execute a query and get the Sursor
        Cursor myResult = db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 null,
                                 null,
                                 null,
                                 null,
                                 null);
        // Stays 0 when the cursor has no row.
        float res = 0;
        if(myResult.moveToFirst()){
        	res = myResult.getFloat(0);
        }
        myResult.close();
        return res;
    }

    public static float GetMinPrice(String name, SQLiteDatabase db)
    {
    	return GetPrice(name, "MIN", db);
    }
    
    public static float GetMaxPrice(String name, SQLiteDatabase db)
    {
    	return GetPrice(name, "MAX", db);
    }

    public static float GetAvgPrice(String name, SQLiteDatabase db)
    {
    	return GetPrice(name, "AVG", db);
    }
    
    /**
     * Applies the aggregate named by method (MIN, MAX or AVG from the wrappers) to price over
     * every row with exactly this name, archived ones included. Zero and NULL prices drop out, so
     * prices 2, 0 and 4 yield 2, 4 and 3.
     */
    private static float GetPrice(String name, String method, SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { method + "(" + PRICE + ")" };

        // formulate the list of conditions WHERE
        String where = NAME + " = ? and " + PRICE + "<>0";

        // execute a query and get the Sursor
        Log.d("GetPrice: " + method + "(" + PRICE + ")" + "; " + where);
        // The name is bound as a parameter, so quotes in it need no escaping.
        Cursor myResult = db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 new String[] { name },
                                 null,
                                 null,
                                 null,
                                 null);
        float res = 0;
        if(myResult.moveToFirst()){
        	res = myResult.getFloat(0);
        }
        myResult.close();
        return res;
    }

    /**
     * True when at least one active row has exactly this name; archived rows do not count.
     */
    public static boolean IsExist(String name, SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { "count(" + ID + " )" };

        // formulate the list of conditions WHERE
        String where = ARCHIVED + " = 0 and " + NAME + " = ?";

        // execute a query and get the Sursor
        Log.d("IsExist: Select count(" + ID + " ) from " + TABLE + " where " + where);
        Cursor myResult = db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 new String[] { name },
                                 null,
                                 null,
                                 null,
                                 null);
        boolean res = false;
        if(myResult.moveToFirst()){
        	res = myResult.getFloat(0) > 0;
        }
        myResult.close();
        return res;
    }

    /**
     * Returns shop, price, amounts and date of every row with this name, archived ones included,
     * newest purchase_date first. DISTINCT merges rows that are identical in all four columns, and
     * the caller closes the cursor.
     */
    public static Cursor GetPurchasesHistory(String name, SQLiteDatabase db)
    {
    	// column names to pickup
        String[] result_columns = new String[] { SHOP_NAME, PRICE, AMOUNT, PURCHASE_DATE};

        // formulate the list of conditions WHERE
        String where = NAME + " = ?";

        // execute a query and get the Sursor
        return db.query(true,
        		                 TABLE,
                                 result_columns,
                                 where,
                                 new String[] { name },
                                 null,
                                 null,
                                 PURCHASE_DATE + " DESC",
                                 null);
    }

    /**
     * Drops and recreates the table, so every row, archived or not, is removed and the new table
     * follows CREATE_TABLE.
     */
    public static void ClearPurchases(SQLiteDatabase db)
    {
    	db.execSQL("DROP TABLE " + PurchaseHelper.TABLE);
    	db.execSQL(PurchaseHelper.CREATE_TABLE);
    }

    /**
     * Returns distinct product names for suggestions, from archived rows too, under the alias _id
     * that CursorAdapter needs. Matching is a case-insensitive substring: "Mil" becomes "%mil%"
     * and matches Milk. like must not be null, since isEmpty is called on it.
     */
    @SuppressLint("DefaultLocale")
    public static Cursor GetProductNames(String like, SQLiteDatabase db){

    	Log.d("GetProductNames(" + like + ")");
    	
    	// column names to pickup
        String[] result_columns = new String[] { NAME + " as _id" };

        Cursor myResult;

        // execute a query and get Cursor
        String where = "lower(" + NAME + ") LIKE ?";
        String[] whereArgs = new String[] { "%" + like.toLowerCase() + "%" };
        // An empty string skips the filter and returns every distinct name.
        if(like.isEmpty()){
			where = null;
            myResult = db.query(true,
            		            TABLE,
								result_columns,
								where,
								null,
								null,
								null,
								null,
								null);
        } else {
	        myResult = db.query(true,
	        		            TABLE,
	                            result_columns,
	                            where,
	                            whereArgs,
	                            null,
	                            null,
	                            null,
	                            null);
        }
        return myResult;
    }
}
