/*
 * Shows the unarchived purchases and the cost of what is in the basket, backed by a DbHelper
 * opened in onCreate and closed in onDestroy. Refresh builds a fresh adapter from PurchaseHelper,
 * filtered by HideInBasket, and RefreshSummary re-reads the total. Menu actions change the
 * database and then call Refresh. Screens it starts for a result bring control back to
 * onActivityResult, which always refreshes. The static flags and Purchase's currency fields are
 * shared with other screens.
 */
package com.meltevio.mybasket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;

// the shopping list, the start of the app
public class OrdersActivity extends ActionBarActivity
{
	// ads are hidden once "hide_ads" is bought
	public static boolean mProVersion = false;

	// the list shows only what is not yet in the basket
	public static boolean HideInBasket = false;

	// the in-app billing key: none is made, it stays empty
	public static String base64EncodedPublicKey = "";

	DbHelper db;

	ListView listPurchases;

	TextView textSummary;

	PurchaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orders);

		db = new DbHelper(this);
		db.open();

		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, 0);
		// The ads flag is re-read from preferences on every creation, so it survives a restart.
		mProVersion = settings.getBoolean(Constants.SKU_HIDE_ADS, false);

		listPurchases = (ListView) findViewById(R.id.listPurchases);
		textSummary = (TextView) findViewById(R.id.textSummary);

		listPurchases.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(OrdersActivity.this, EditPurchaseActivity.class);
				// The row's database Id, not its list position, goes in the id extra.
				intent.putExtra("id", adapter.getProduct(position).Id);
				startActivityForResult(intent, Constants.RequestCode_EditPurchase);
			}
		});

		// Currency must load before Refresh, since the summary text is formatted with Purchase's
		// prefix and suffix.
		LoadCurrency();
		Refresh();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		db.close();
	}

	// the prefix and suffix of the currency chosen in the settings
	void LoadCurrency()
	{
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, 0);
		// The stored index picks an entry from CurrencySetting.GetList; 0 is used when none is
		// stored.
		CurrencySetting currency = CurrencySetting.GetList(this).get(settings.getInt("currency_id", 0));
		Purchase.prefCurrency = currency.Prefix;
		Purchase.sufCurrency = currency.Suffix;
	}

	void Refresh()
	{
		// A new adapter is built on each refresh, so rows reappear in query order.
		adapter = new PurchaseAdapter(this, PurchaseHelper.GetListPurchases(HideInBasket, db.db));
		// Row ticks change the basket without a reload; this listener keeps the summary in step.
		adapter.setOnDataChangedEventListener(new PurchaseAdapter.OnDataChangedEventListener()
		{
			public void onChange()
			{
				RefreshSummary();
			}
		});
		listPurchases.setAdapter(adapter);
		RefreshSummary();
	}

	void RefreshSummary()
	{
		// The summary counts basket rows only: Milk at 2 × 3 and Eggs at 4 × 0.5 in the basket,
		// with Bread out, give $8.00.
		textSummary.setText(Purchase.GetCostString(PurchaseHelper.GetSummaryPurchases(db.db)));
	}

	public static boolean verifyDeveloperPayload(com.meltevio.lib.iab.Purchase p)
	{
		// PrefActivity starts the purchase flow with an empty payload
		return "".equals(p.getDeveloperPayload());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_orders, menu);
		// The check mark mirrors the static flag, which outlives this activity.
		menu.findItem(R.id.menu_hide_in_basket).setChecked(HideInBasket);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_new_purchase:
				Intent intent = new Intent(this, EditPurchaseActivity.class);
				intent.putExtra("new", true);
				startActivityForResult(intent, Constants.RequestCode_NewPurchase);
				return true;
			case R.id.menu_settings:
				startActivityForResult(new Intent(this, PrefActivity.class), Constants.RequestCode_Preferences);
				return true;
			case R.id.menu_hide_in_basket:
				HideInBasket = !HideInBasket;
				item.setChecked(HideInBasket);
				Refresh();
				return true;
			case R.id.menu_remove_bought:
				PurchaseHelper.HidePurchasesInBasket(db.db);
				Refresh();
				return true;
			case R.id.menu_clear_list:
				PurchaseHelper.DeleteAllPurchases(db.db);
				Refresh();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Currency reloads only after settings, whatever their result code; every return refreshes
		// the list.
		if ( requestCode == Constants.RequestCode_Preferences )
			LoadCurrency();
		Refresh();
	}
}
