/*
 * Exercises the shopping-list screen end to end under Robolectric. Each test seeds rows through
 * its own DbHelper on the database the activity opens, builds the activity, then drives it with
 * clicks and menu items. It then checks the list rows, the basket total and the stored rows.
 * Screens the list starts for a result are built from the recorded intent and driven, and their
 * result is fed back so the list refreshes as onActivityResult does. Totals assume the default
 * currency.
 */
package com.meltevio.mybasket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDebug;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;
import com.meltevio.mybasket.db.PurchaseHelperTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest
{
	DbHelper db;
	OrdersActivity activity;

	@Before
	public void setUp()
	{
		// HideInBasket is static and outlives an activity, so a test that toggled it would
		// otherwise hide rows in the next one.
		OrdersActivity.HideInBasket = false;
		db = new DbHelper(RuntimeEnvironment.getApplication());
		db.open();
	}

	long add(String name, float price, float amount, boolean inBasket)
	{
		return PurchaseHelperTest.add(db.db, name, price, amount, inBasket);
	}

	void start()
	{
		activity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
	}

	ListView list()
	{
		// Idling the main looper first runs pending posts, so the list has laid out its rows
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) activity.findViewById(R.id.listPurchases);
	}

	String name(int row)
	{
		return ((TextView) list().getChildAt(row).findViewById(R.id.itemPurchaseName)).getText().toString();
	}

	String total()
	{
		return ((TextView) activity.findViewById(R.id.textSummary)).getText().toString();
	}

	// opens the edit screen that the list asked for, and checks how it was asked
	EditPurchaseActivity edit(int requestCode)
	{
		// Takes the next activity the list started for a result; asserting its request code checks
		// that the new and edit paths are told apart.
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		return Robolectric.buildActivity(EditPurchaseActivity.class, asked.intent).setup().get();
	}

	void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The edit screen must have finished itself after save or delete; its result code is then
	 * handed to the list, which refreshes.
	 */
	void backFrom(Activity screen)
	{
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(new Intent(activity, screen.getClass()),
				shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void listShowsWhatIsNotArchivedAndTheBasketTotal()
	{
		add("Old", 9, 1, true);
		PurchaseHelper.HidePurchasesInBasket(db.db);
		add("Milk", 2, 3, true);
		add("Bread", 1.5f, 1, false);
		add("Eggs", 4, 0.5f, true);
		start();

		// Old was archived before the others were added, so three rows show. Bread, not in the
		// basket, comes first.
		assertEquals(3, list().getChildCount());
		assertEquals("Bread", name(0));
		assertEquals("Milk", name(1));
		assertEquals("$8.00", total());

		// With the support action bar, the options menu lives on the Toolbar view, so its items
		// are looked up there.
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		for (int id : new int[] { R.id.menu_new_purchase, R.id.menu_hide_in_basket, R.id.menu_remove_bought,
				R.id.menu_clear_list, R.id.menu_settings })
			assertNotNull(menu.findItem(id));
		assertTrue(menu.findItem(R.id.menu_hide_in_basket).isCheckable());
	}

	@Test
	public void tickingStoresTheItemAndRefreshesTheTotal()
	{
		long milk = add("Milk", 2, 3, false);
		add("Bread", 1.5f, 1, false);
		start();
		// Counted after start, so the activity's own connection is in the baseline.
		int openDatabases = SQLiteDebug.getDatabaseInfo().dbStats.size();

		((CheckBox) list().getChildAt(0).findViewById(R.id.itemPurchaseChecked)).performClick();
		assertTrue(PurchaseHelper.GetPurchase(milk, db.db).InBasket);
		assertEquals("$6.00", total());

		((CheckBox) list().getChildAt(0).findViewById(R.id.itemPurchaseChecked)).performClick();
		assertFalse(PurchaseHelper.GetPurchase(milk, db.db).InBasket);
		assertEquals("$0.00", total());
		// each tick closes the connection that it opened
		assertEquals(openDatabases, SQLiteDebug.getDatabaseInfo().dbStats.size());
	}

	@Test
	public void whileHidingTheBasketATickedItemLeavesTheList()
	{
		add("Milk", 2, 3, false);
		add("Bread", 1.5f, 1, false);
		add("Eggs", 4, 1, true);
		start();
		assertEquals(3, list().getChildCount());

		// Hiding reloads the list with Eggs, already in the basket, left out.
		shadowOf(activity).clickMenuItem(R.id.menu_hide_in_basket);
		assertTrue(OrdersActivity.HideInBasket);
		assertEquals(2, list().getChildCount());

		((CheckBox) list().getChildAt(0).findViewById(R.id.itemPurchaseChecked)).performClick();
		assertEquals(1, list().getChildCount());
		assertEquals("Bread", name(0));
		assertEquals("$10.00", total());
	}

	@Test
	public void newPurchaseIsSavedAndShownOnReturn()
	{
		add("Milk", 2, 1, false);
		start();

		shadowOf(activity).clickMenuItem(R.id.menu_new_purchase);
		EditPurchaseActivity edit = edit(Constants.RequestCode_NewPurchase);
		// The ad view is present because no ads purchase is recorded in this test.
		assertNotNull(edit.findViewById(R.id.adView));
		type(edit, R.id.editProductCaption, "Tea");
		type(edit, R.id.editProductPrice, "3");
		type(edit, R.id.editProductAmount, "2");
		shadowOf(edit).clickMenuItem(R.id.menu_edit_save);
		// The new Tea row shows after Milk and alone makes the total, 3 × 2 = $6.00, so a saved
		// new purchase lands in the basket.
		backFrom(edit);

		assertEquals(2, list().getChildCount());
		assertEquals("Tea", name(1));
		assertEquals("$6.00", total());
	}

	@Test
	public void captionOffersKnownProductNames() throws Exception
	{
		add("Milk", 2, 1, false);
		add("milk shake", 3, 1, false);
		add("Bread", 1, 1, false);
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_new_purchase);
		EditPurchaseActivity edit = edit(Constants.RequestCode_NewPurchase);

		AutoCompleteTextView caption = (AutoCompleteTextView) edit.findViewById(R.id.editProductCaption);
		caption.setText("MIL");
		// Suggestions are filtered off the main thread, so the test polls, up to 100 × 20 ms,
		// until both Milk entries match; the match ignores case, since milk shake matches MIL and
		// Bread does not.
		for (int i = 0; i < 100 && caption.getAdapter().getCount() != 2; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, caption.getAdapter().getCount());
		caption.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		caption.setListSelection(0);
		// Picking the first suggestion replaces the typed MIL with the stored name.
		caption.performCompletion();
		assertEquals("Milk", caption.getText().toString());
	}

	@Test
	public void editingFillsTheFieldsRecomputesTheCostAndSaves()
	{
		add("Milk", 2, 1, true);
		PurchaseHelper.HidePurchasesInBasket(db.db);
		add("Milk", 0, 1, false);
		add("Bread", 1, 1, false);
		long milk = add("Milk", 4, 2, false);
		add("Tea", 5, 1, false);
		start();

		// Row 2 is the Milk at 4 × 2, the third unarchived row inserted.
		shadowOf(list()).performItemClick(2);
		EditPurchaseActivity edit = edit(Constants.RequestCode_EditPurchase);
		assertEquals("Milk", text(edit, R.id.editProductCaption));
		assertEquals("4.0", text(edit, R.id.editProductPrice));
		assertEquals("2.0", text(edit, R.id.editProductAmount));
		assertEquals("$8.00", text(edit, R.id.textSummaryField));
		// Price stats for Milk include the archived row: min 2, max 4, avg (2 + 4) / 2 = 3, so the
		// zero-priced Milk row is not counted.
		assertEquals("$2.00", text(edit, R.id.editMinPrice));
		assertEquals("$4.00", text(edit, R.id.editMaxPrice));
		assertEquals("$3.00", text(edit, R.id.editAvgPrice));

		// An empty price counts as 0, giving $0.00.
		type(edit, R.id.editProductPrice, "");
		assertEquals("$0.00", text(edit, R.id.textSummaryField));
		type(edit, R.id.editProductPrice, "2.5");
		// With amount x the cost is $2.50, so an amount that does not parse counts as 1.
		type(edit, R.id.editProductAmount, "x");
		assertEquals("$2.50", text(edit, R.id.textSummaryField));
		type(edit, R.id.editProductAmount, "3");
		assertEquals("$7.50", text(edit, R.id.textSummaryField));
		type(edit, R.id.editProductCaption, "Milk 1L");
		shadowOf(edit).clickMenuItem(R.id.menu_edit_save);
		backFrom(edit);

		Purchase saved = PurchaseHelper.GetPurchase(milk, db.db);
		assertEquals("Milk 1L", saved.Name);
		assertEquals(7.5f, saved.Price * saved.Amount, 0);
		// Saving an edited purchase also puts it in the basket, so the total becomes its 2.5 × 3 =
		// $7.50.
		assertTrue(saved.InBasket);
		assertEquals("$7.50", total());
	}

	@Test
	public void deletingAsksFirst()
	{
		add("Milk", 2, 1, false);
		long bread = add("Bread", 1, 1, false);
		start();

		shadowOf(list()).performItemClick(1);
		EditPurchaseActivity edit = edit(Constants.RequestCode_EditPurchase);
		shadowOf(edit).clickMenuItem(R.id.menu_edit_remove);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button keeps the screen open and the row stored.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(edit.isFinishing());
		assertNotNull(PurchaseHelper.GetPurchase(bread, db.db));

		shadowOf(edit).clickMenuItem(R.id.menu_edit_remove);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		backFrom(edit);
		assertNull(PurchaseHelper.GetPurchase(bread, db.db));
		assertEquals(1, list().getChildCount());
	}

	@Test
	public void removingBoughtItemsArchivesTheBasket()
	{
		add("Milk", 2, 1, true);
		add("Bread", 1, 1, false);
		add("Eggs", 3, 1, true);
		start();

		shadowOf(activity).clickMenuItem(R.id.menu_remove_bought);
		assertEquals(1, list().getChildCount());
		assertEquals("Bread", name(0));
		assertEquals("$0.00", total());
		assertEquals(1, PurchaseHelper.GetCount(db.db));
		// Archived rows stay in the history: Milk's minimum price is still 2 after it left the
		// list.
		assertEquals(2f, PurchaseHelper.GetMinPrice("Milk", db.db), 0);
	}

	@Test
	public void clearingTheListDeletesUnpricedRowsAndArchivesTheRest()
	{
		add("Milk", 2, 1, true);
		add("Bread", 0, 1, false);
		add("Eggs", 3, 1, false);
		start();

		// Bread, priced 0, is deleted; Eggs, not in the basket, is archived into history; Milk
		// also leaves the list.
		shadowOf(activity).clickMenuItem(R.id.menu_clear_list);
		assertEquals(0, list().getChildCount());
		assertEquals(0, PurchaseHelper.GetCount(db.db));
		assertEquals(1, PurchaseHelper.GetPurchasesHistory("Eggs", db.db).getCount());
		assertEquals(0, PurchaseHelper.GetPurchasesHistory("Bread", db.db).getCount());
	}
}
