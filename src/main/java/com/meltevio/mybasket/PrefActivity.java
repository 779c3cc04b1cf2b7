/*
 * Settings screen built from the pref XML that lets the user wipe the purchases table, pick a
 * currency and buy the hide_ads item. It opens a DbHelper in onCreate and closes it in onDestroy,
 * and the truncate dialog uses that connection while the activity lives. The currency choice is
 * saved as an int under currency_id, and the hide-ads flag lives in the MyBasaket preferences.
 * Billing is set up only when ads are not yet hidden and the device is not an emulator. The
 * purchase callback then updates OrdersActivity.mProVersion, the stored flag and the checkbox
 * together.
 */
package com.meltevio.mybasket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.meltevio.lib.Log;
import com.meltevio.lib.iab.IabHelper;
import com.meltevio.lib.iab.IabResult;
import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;

import java.util.List;

// settings activity
public class PrefActivity extends PreferenceActivity {

	DbHelper db;
	CheckBoxPreference checkHideAds; // link to check box hide ads on preferences window

	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.pref);

		db = new DbHelper(this);
		db.open();

		Preference btnTruncateDb = findPreference("btnTruncateDB");
		btnTruncateDb
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Asks for confirmation first; only Yes runs ClearPurchases, which drops
						// and recreates the table, so every row, archived ones included, is lost.
						new AlertDialog.Builder(PrefActivity.this)
								.setTitle(R.string.preferences_btn_truncate_db_title)
								.setMessage(R.string.preferences_btn_truncate_db_alert_msg)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												PurchaseHelper
														.ClearPurchases(db.db);
												Toast.makeText(
														PrefActivity.this,
														R.string.preferences_btn_truncate_db_complete,
														Toast.LENGTH_LONG)
														.show();
											}
										})
								.setNegativeButton("No", null).show();
						// Returning true marks the click as handled.
						return true;
					}
				});

		ListPreference btnChooseCurrency = (ListPreference) findPreference("btnChooseCurrency");
		List<CurrencySetting> curencies = CurrencySetting
				.GetList(PrefActivity.this);
		// Parallel arrays hold the shown names and their ids as strings, in GetList order; i
		// advances only after both slots are filled.
		final CharSequence[] entries = new String[curencies.size()];
		final CharSequence[] entryValues = new String[curencies.size()];
		int i = 0;
		for (CurrencySetting currency : curencies) {
			entries[i] = currency.Name;
			entryValues[i++] = String.valueOf(currency.Id);
		}
		btnChooseCurrency.setEntries(entries);
		btnChooseCurrency.setEntryValues(entryValues);
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
		// The stored currency_id is used as an index into these arrays, and 0 selects the first
		// entry when nothing is stored yet.
		btnChooseCurrency.setValueIndex(settings.getInt("currency_id", 0));
		btnChooseCurrency
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						SharedPreferences settings = getSharedPreferences(
								Constants.PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// newValue is one of the entryValues strings, so parseInt turns it back
						// into the currency id.
						editor.putInt("currency_id",
								Integer.parseInt(newValue.toString()));
						editor.commit();
						// Returning false tells the ListPreference not to save the value itself;
						// only the currency_id int is stored.
						return false;
					}
				});

		checkHideAds = (CheckBoxPreference) findPreference("btnHideAds");
		settings = getSharedPreferences("MyBasaket", 0);
		checkHideAds.setChecked(settings.getBoolean("hide_ads", false));
		// Once ads are hidden the box stays checked and disabled, so the purchase flow cannot
		// start again.
		checkHideAds.setEnabled(!checkHideAds.isChecked());

		checkHideAds
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						EasyTracker easyTracker = EasyTracker
								.getInstance(PrefActivity.this);
						easyTracker.send(MapBuilder.createEvent("ui_action",
								"BuyPRO", "Show", null).build());
						Log.d("check hide ads preference");
						// Uses request code 10001 and an empty developer payload; the result
						// arrives in mPurchaseFinishedListener.
						mHelper.launchPurchaseFlow(PrefActivity.this,
								"hide_ads", 10001,
								mPurchaseFinishedListener, "");
						// Returning false leaves the box unchecked on click; it becomes checked
						// only after a successful purchase.
						return false;
					}
				});

		// Any exception while creating or starting the helper becomes a short toast instead of
		// ending onCreate.
		if (!checkHideAds.isChecked() && !Log.isEmulator()) {
			try {
				InitIabHelper();
			} catch (Exception e) {
				Toast.makeText(this, R.string.iab_helper_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	// Google analytics
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate.
		db.close();
	}

	/**
	 * A failed result, or a payload rejected by OrdersActivity.verifyDeveloperPayload, shows an
	 * error dialog and stops. For hide_ads it sets the shared pro flag, saves it, then checks and
	 * disables the box, matching what onCreate shows on the next start.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
			new IabHelper.OnIabPurchaseFinishedListener() {

		public void onIabPurchaseFinished(IabResult result,
				com.meltevio.lib.iab.Purchase purchase) {
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			} else if (!OrdersActivity.verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			if (purchase.getSku().equals("hide_ads")) {
				OrdersActivity.mProVersion = true;
				SharedPreferences settings = getSharedPreferences("MyBasaket", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("hide_ads", OrdersActivity.mProVersion);
				editor.commit();
				checkHideAds.setChecked(OrdersActivity.mProVersion);
				checkHideAds.setEnabled(!OrdersActivity.mProVersion);
			}
		}
	};


	/**
	 * Shows the message with an Error: prefix in a dialog with a single OK button.
	 */
	void complain(String message) {
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}

	private void InitIabHelper() {
		mHelper = new IabHelper(this, OrdersActivity.base64EncodedPublicKey);
		// Setup is asynchronous; the listener reports only a failure, through complain.
		mHelper.enableDebugLogging(true);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
			}
		});
	}

}
