/*
 * Tests PurchaseHelper's queries directly against a writable database from DbOpenHelper. add() is
 * shared with the activity tests so all of them store rows the same way. rows() flattens a cursor
 * into text lines so that a whole result compares in one assert.
 */
package com.meltevio.mybasket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltevio.mybasket.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest
{
	SQLiteDatabase db;

	@Before
	public void setUp()
	{
		db = new DbOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	// stores a purchase as the edit screen does
	public static long add(SQLiteDatabase db, String name, float price, float amount, boolean inBasket)
	{
		Purchase p = new Purchase();
		p.Name = name;
		p.Price = price;
		p.Amount = amount;
		p.InBasket = inBasket;
		return PurchaseHelper.AddPurchase(p, db);
	}

	// one line a row: the given columns, joined by spaces
	String rows(Cursor cursor, String... columns)
	{
		String rows = "";
		while (cursor.moveToNext())
		{
			for (String column : columns)
				rows += cursor.getString(cursor.getColumnIndex(column)) + " ";
			rows += "\n";
		}
		// The cursor is closed here, so each cursor passed in is used up.
		cursor.close();
		return rows;
	}

	@Test
	public void openHelperCreatesThePurchasesTable()
	{
		assertEquals("_id INTEGER \nname TEXT \nshop_name TEXT \nprice REAL \namounts REAL \n"
				+ "in_basket INTEGER \npurchase_date DATE \narchived INTEGER \n",
				rows(db.rawQuery("PRAGMA table_info(purchases)", null), "name", "type"));
	}

	@Test
	public void countAndExistLeaveArchivedRowsOut()
	{
		add(db, "Milk", 2, 1, true);
		add(db, "Eggs", 3, 1, true);
		add(db, "Bread", 1, 1, false);
		PurchaseHelper.HidePurchasesInBasket(db);
		add(db, "Tea", 0, 1, false);

		// Milk and Eggs were in the basket and got archived; Bread, outside the basket, and Tea
		// stay, so the count is 2. IsExist matches names exactly, so bread is not found.
		assertEquals(2, PurchaseHelper.GetCount(db));
		assertTrue(PurchaseHelper.IsExist("Bread", db));
		assertTrue(PurchaseHelper.IsExist("Tea", db));
		assertFalse(PurchaseHelper.IsExist("Milk", db));
		assertFalse(PurchaseHelper.IsExist("bread", db));
	}

	@Test
	public void historyHoldsEveryRowOfThatNameArchivedOnesToo()
	{
		add(db, "Milk", 2, 1, true);
		PurchaseHelper.HidePurchasesInBasket(db);
		add(db, "Milk", 3, 2, false);
		add(db, "Bread", 1, 1, false);

		Cursor history = PurchaseHelper.GetPurchasesHistory("Milk", db);
		assertEquals(4, history.getColumnCount());
		assertEquals(2, history.getCount());
		float spent = 0;
		while (history.moveToNext())
			spent += history.getFloat(1) * history.getFloat(2);
		// Columns 1 and 2 multiply per row: 2 × 1 + 3 × 2 = 8, with the archived row included.
		assertEquals(8f, spent, 0);
	}

	@Test
	public void purchasesAreTheUnarchivedOnesWithTheBasketLast()
	{
		add(db, "Old", 9, 1, true);
		PurchaseHelper.HidePurchasesInBasket(db);
		add(db, "Milk", 2, 3, true);
		add(db, "Bread", 1.5f, 2, false);
		add(db, "Eggs", 4, 1, false);

		// cost is price × amount: Bread 1.5 × 2 = 3, Eggs 4, and Milk 2 × 3 = 6, with the basket
		// row last; passing true leaves the basket out.
		assertEquals("Bread 3 \nEggs 4 \nMilk 6 \n",
				rows(PurchaseHelper.GetPurchases(false, db), "name", "cost"));
		assertEquals("Bread 3 \nEggs 4 \n",
				rows(PurchaseHelper.GetPurchases(true, db), "name", "cost"));
	}
}
