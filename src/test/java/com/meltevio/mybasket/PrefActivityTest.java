/*
 * Checks the settings screen from the list's side. setUp stores Milk at 4 × 3 in the basket, so
 * the list shows $12.00, then opens settings from the menu and builds PrefActivity. tap() clicks a
 * preference row by key, and dialog() and message() read the latest alert. Settings are read back
 * from the MyBasaket preferences file, and edit() opens the edit screen on id 1.
 */
package com.meltevio.mybasket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevio.lib.iab.IabResult;
import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;
import com.meltevio.mybasket.db.PurchaseHelperTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest
{
	DbHelper db;
	OrdersActivity orders;
	PrefActivity pref;

	@Before
	public void setUp()
	{
		OrdersActivity.HideInBasket = false;
		db = new DbHelper(RuntimeEnvironment.getApplication());
		db.open();
		PurchaseHelperTest.add(db.db, "Milk", 4, 3, true);
		orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		shadowOf(orders).clickMenuItem(R.id.menu_settings);
		// Confirms the menu asked for settings with the request code that makes the list reload
		// its currency.
		assertEquals(Constants.RequestCode_Preferences, shadowOf(orders).getNextStartedActivityForResult().requestCode);
		pref = Robolectric.buildActivity(PrefActivity.class).setup().get();
	}

	// a tap on a row of the settings list, as a user makes it
	void tap(String key)
	{
		ListView list = pref.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	String message()
	{
		return shadowOf(dialog()).getMessage().toString();
	}

	EditPurchaseActivity edit()
	{
		Intent intent = new Intent(orders, EditPurchaseActivity.class).putExtra("id", 1L);
		return Robolectric.buildActivity(EditPurchaseActivity.class, intent).setup().get();
	}

	@Test
	public void chosenCurrencyShowsInTheListAndOnTheEditScreen()
	{
		assertEquals("$12.00", ((TextView) orders.findViewById(R.id.textSummary)).getText().toString());
		tap("btnChooseCurrency");
		shadowOf(dialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the currency dialog is stored as currency_id 1.
		assertEquals(1, pref.getSharedPreferences("MyBasaket", 0).getInt("currency_id", -1));

		// Even a cancelled result from settings makes the list reload its currency, turning $12.00
		// into 12.00 €.
		shadowOf(orders).receiveResult(new Intent(orders, PrefActivity.class), PrefActivity.RESULT_CANCELED, null);
		assertEquals("12.00 €", ((TextView) orders.findViewById(R.id.textSummary)).getText().toString());
		EditPurchaseActivity edit = edit();
		assertEquals("12.00 €", ((TextView) edit.findViewById(R.id.textSummaryField)).getText().toString());
		assertEquals("4.00 €", ((TextView) edit.findViewById(R.id.editMinPrice)).getText().toString());
	}

	@Test
	public void clearingTheDatabaseAsksFirst()
	{
		tap("btnTruncateDB");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining leaves the Milk row in place.
		assertEquals(1, PurchaseHelper.GetCount(db.db));

		tap("btnTruncateDB");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming empties the table, history included, and a toast reports it.
		assertEquals(0, PurchaseHelper.GetPurchasesHistory("Milk", db.db).getCount());
		assertEquals(pref.getString(R.string.preferences_btn_truncate_db_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hideAdsIsRefusedWhileBillingAnswersUnpaid()
	{
		// Billing setup fails here and says so in a dialog as soon as settings open.
		assertTrue(message().contains("Problem setting up in-app billing"));
		tap("btnHideAds");
		assertTrue(message().contains("Error purchasing: "));
		assertFalse(((CheckBoxPreference) pref.findPreference("btnHideAds")).isChecked());
		assertFalse(pref.getSharedPreferences("MyBasaket", 0).getBoolean("hide_ads", false));
		assertFalse(OrdersActivity.mProVersion);
		// Nothing is marked paid, so the edit screen still carries its ad view.
		assertTrue(edit().findViewById(R.id.adView) != null);
	}

	// The one place where billing says paid: the purchase is reported by this test.
	@Test
	public void paidHideAdsLocksTheBoxAndDropsTheAd()
	{
		// The listener is called directly with an OK result; a purchase whose payload
		// verifyDeveloperPayload rejects is refused, and nothing changes.
		pref.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"),
				new com.meltevio.lib.iab.Purchase("hide_ads", "forged"));
		assertTrue(message().contains("Authenticity verification failed"));
		assertFalse(OrdersActivity.mProVersion);

		// A purchase with the payload it accepts checks and locks the box, sets the static flag,
		// stores hide_ads and removes the ad view.
		pref.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "OK"),
				new com.meltevio.lib.iab.Purchase("hide_ads", ""));
		CheckBoxPreference box = (CheckBoxPreference) pref.findPreference("btnHideAds");
		assertTrue(box.isChecked());
		assertFalse(box.isEnabled());
		assertTrue(OrdersActivity.mProVersion);
		SharedPreferences settings = pref.getSharedPreferences("MyBasaket", 0);
		assertTrue(settings.getBoolean("hide_ads", false));
		assertNull(edit().findViewById(R.id.adView));

		// Clearing the static flag and building a fresh list shows that the flag is restored from
		// the stored preference, and a new settings screen keeps the box locked.
		OrdersActivity.mProVersion = false;
		Robolectric.buildActivity(OrdersActivity.class).setup();
		assertTrue(OrdersActivity.mProVersion);
		assertFalse(Robolectric.buildActivity(PrefActivity.class).setup().get().findPreference("btnHideAds").isEnabled());
	}

	@Test
	public void analyticsHearsScreensAndTheHideAdsTap()
	{
		// The tap sends one ui_action event; the edit screen is started and stopped, while the
		// list and settings are only started.
		tap("btnHideAds");
		Robolectric.buildActivity(EditPurchaseActivity.class, new Intent().putExtra("id", 1L)).setup().stop();
		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			logged += item.msg + "\n";
		// Expected order: list start, settings start, the tap's event, then the edit screen's
		// start and stop.
		assertEquals("activityStart OrdersActivity\nactivityStart PrefActivity\n"
				+ "send {category=ui_action, action=BuyPRO, label=Show, value=null}\n"
				+ "activityStart EditPurchaseActivity\nactivityStop EditPurchaseActivity\n", logged);
	}
}
