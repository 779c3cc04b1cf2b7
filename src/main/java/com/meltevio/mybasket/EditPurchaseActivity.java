/*
 * Screen for creating or editing one purchase, opened with an intent carrying an id and a "new"
 * flag. It opens its own database connection in onCreate and fills the fields from the stored
 * purchase. It recomputes the cost live as price or amount change, and shows the minimum, maximum
 * and average price recorded under the same name. Save inserts when the id is 0 and updates
 * otherwise, and Delete asks for confirmation; both return RESULT_OK and finish. The database and
 * the name adapter are closed in onDestroy.
 */
package com.meltevio.mybasket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;

public class EditPurchaseActivity extends ActionBarActivity
{
	EditText caption;

	EditText price;

	EditText amount;

	TextView cost;

	CheckBox in_basket;
	
	/**
	 * Working copy that RefreshCost and Save fill from the fields before it is stored.
	 */
	Purchase purchase;
	
	SimpleCursorAdapter scAdapter;

	ProductNameAdapter nameAdapter;
	
	/**
	 * Opened in onCreate and closed in onDestroy; its db field is passed to every PurchaseHelper
	 * call.
	 */
	DbHelper db;

	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_purchase);

		db = new DbHelper(this);
		// Must be open before GetPurchase and the price statistics below read through db.db.
		db.open();

		caption = (EditText) findViewById(R.id.editProductCaption);
		// Used as the caption's autocomplete adapter and closed in onDestroy.
		nameAdapter = new ProductNameAdapter(this, null);
		((AutoCompleteTextView) caption).setAdapter(nameAdapter);

		price = (EditText) findViewById(R.id.editProductPrice);

		amount = (EditText) findViewById(R.id.editProductAmount);

		cost = (TextView) findViewById(R.id.textSummaryField);

		in_basket = (CheckBox) findViewById(R.id.checkPurchaseInBasket);
		
		adView = (AdView) this.findViewById(R.id.adView);

		// get data
		Intent intent = this.getIntent();
		// A missing id reads as 0, and a missing flag means an existing purchase.
		long id = intent.getLongExtra("id", 0);
		boolean is_new = intent.getBooleanExtra("new", false);

		if ( is_new )
		{
			// Save later inserts this object only if its Id is 0.
			purchase = new Purchase();
			// Name is set explicitly so the caption and the name-based price statistics below have
			// a value.
			purchase.Name = "";
		}
		else
			purchase = PurchaseHelper.GetPurchase(id, db.db);

		caption.setText(purchase.Name);
		price.setText(String.valueOf(purchase.Price));
		amount.setText(String.valueOf(purchase.Amount));
		
		// Editing the price or the amount ticks the in-basket box and recomputes the cost.
		price.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				in_basket.setChecked(true);
				RefreshCost();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
		});
		
		amount.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
				in_basket.setChecked(true);
				RefreshCost();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
		});
		
		// The setText calls above ran before the watchers were attached, so loading does not tick
		// the box, and the stored InBasket value shown here stays as saved.
		in_basket.setChecked(purchase.InBasket);
		
		// Selecting everything on focus lets a typed value replace the old one.
		price.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			public void onFocusChange(View v, boolean hasFocus)
			{
				if ( hasFocus )
					price.selectAll();			
			}
		});
		
		amount.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			public void onFocusChange(View v, boolean hasFocus)
			{
				if ( hasFocus )
					amount.selectAll();			
			}
		});

		caption.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			public void onFocusChange(View v, boolean hasFocus)
			{
				if ( hasFocus )
					caption.selectAll();			
			}
		});
		
		// Initial computation, so the cost shows before any edit.
		RefreshCost();

		TextView editMinPrice = (TextView) findViewById(R.id.editMinPrice);
		// Statistics use the name the purchase had when the screen opened, not later edits to the
		// caption.
		editMinPrice.setText(Purchase.GetCostString(PurchaseHelper.GetMinPrice(purchase.Name, db.db)));

		TextView editMaxPrice = (TextView) findViewById(R.id.editMaxPrice);
		editMaxPrice.setText(Purchase.GetCostString(PurchaseHelper.GetMaxPrice(purchase.Name, db.db)));

		TextView editAvgPrice = (TextView) findViewById(R.id.editAvgPrice);
		editAvgPrice.setText(Purchase.GetCostString(PurchaseHelper.GetAvgPrice(purchase.Name, db.db)));

		// Pro users get the ad view removed from its parent layout; everyone else loads an ad.
		if ( OrdersActivity.mProVersion )
		{
			((LinearLayout)adView.getParent()).removeView(adView);
		}
		else
		{
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}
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
		// Releases the adapter and the connection opened in onCreate.
		nameAdapter.close();
		db.close();
	}

	/**
	 * Parses price and amount into the purchase, using price 0 and amount 1 when a field is empty
	 * or not a number, and shows price times amount. For example, price "2.5" with an empty amount
	 * gives 2.5 × 1 = 2.5.
	 */
	private void RefreshCost()
	{
		try
		{
			purchase.Price = Float.parseFloat(price.getText().toString());
		}
		catch ( Exception e )
		{
			purchase.Price = 0;
		}

		try
		{
			purchase.Amount = Float.parseFloat(amount.getText().toString());
		}
		catch ( Exception e )
		{
			purchase.Amount = 1f;
		}
		
		purchase.Cost = purchase.Price * purchase.Amount;

		cost.setText(purchase.GetCostString());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_edit_purchase, menu);
		return true;
	}
	
	/**
	 * Copies the fields into purchase with the same fallbacks as RefreshCost (price 0, amount 1),
	 * keeps the checkbox state, stores the purchase and returns RESULT_OK to the caller.
	 */
	public void Save()
	{
		purchase.Name = caption.getText().toString();
		
		if ( !TextUtils.isEmpty(price.getText()) )
		{
			try
			{
				purchase.Price = Float.parseFloat(price.getText().toString());
			}
			catch ( NumberFormatException e )
			{
				purchase.Price = 0;
			}
		}
		else
			purchase.Price = 0;
		
		if ( !TextUtils.isEmpty(amount.getText()) )
		{
			try
			{
				purchase.Amount = Float.parseFloat(amount.getText().toString());
			}
			catch ( NumberFormatException e )
			{
				purchase.Amount = 1f;
			}
		}
		else
			purchase.Amount = 1f;

		purchase.InBasket = in_basket.isChecked();
		
		// An Id of 0 marks a purchase that has not been stored yet.
		if ( purchase.Id == 0 )
			PurchaseHelper.AddPurchase(purchase, db.db);
		else
			PurchaseHelper.UpdatePurchase(purchase, db.db);

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The purchase is deleted and the screen finishes only when the user confirms with Yes; No
	 * just closes the dialog.
	 */
	public void Delete()
	{		
		new AlertDialog.Builder(this)
				.setTitle(
						R.string.preferences_btn_truncate_db_title)
				.setMessage(
						R.string.preferences_btn_truncate_db_alert_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog,
									int which)
							{
								PurchaseHelper.DeletePurchase(purchase.Id, db.db);

								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}

						}).setNegativeButton("No", null).show();
	}
	
	/**
	 * Save and remove are handled here, and all other items fall through to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.menu_edit_save:
	            Save();
	            return true;
	        case R.id.menu_edit_remove:
	        	Delete();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	} 
}
