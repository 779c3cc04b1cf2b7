/*
 * List adapter over an in-memory list of Purchase objects passed in by the caller. Each row shows
 * the name, the cost once the item is in the basket, and a checkbox. Toggling the box writes
 * in_basket to the database at once, refreshes the list and notifies the optional listener. When
 * OrdersActivity.HideInBasket is set, it also drops the item from the list.
 */
package com.meltevio.mybasket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;

import java.util.ArrayList;

public class PurchaseAdapter extends BaseAdapter {

	Context ctx;
	LayoutInflater lInflater;
	ArrayList<Purchase> objects;
	OnDataChangedEventListener mListener;

	public void setOnDataChangedEventListener(OnDataChangedEventListener eventListener) {
		mListener = eventListener;
	}

	PurchaseAdapter(Context context, ArrayList<Purchase> purchases) {
		ctx = context;
		objects = purchases;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// кол-во элементов
	@Override
	public int getCount() {
		return objects.size();
	}

	// элемент по позиции
	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	// id по позиции
	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the database id stays in Purchase.Id.
		return position;
	}

	// пункт списка
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		if (view == null) {
			view = lInflater.inflate(R.layout.item_purchase, parent, false);
		}
		// Заполняем новый View даными из source
		Purchase p = getProduct(position);

		((TextView) view.findViewById(R.id.itemPurchaseName)).setText(p.Name);

		// Items not yet in the basket show 0.0 instead of their cost.
		if(p.InBasket)
			((TextView) view.findViewById(R.id.itemPurchasePrice)).setText(p.Cost + "");
		else
			((TextView) view.findViewById(R.id.itemPurchasePrice)).setText("0.0");


		CheckBox cbBuy = (CheckBox) view.findViewById(R.id.itemPurchaseChecked);
		cbBuy.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The position comes from the tag rather than the getView argument, because the
				// row view is reused for other positions.
				Purchase p = getProduct((Integer) buttonView.getTag());
				// Opens and closes its own connection for each toggle.
				DbHelper db = new DbHelper(ctx);
				db.open();
				p.setInBasket(isChecked);
				PurchaseHelper.UpdateInBasketPurchase(p.Id, p.InBasket, db.db);
				db.close();
				notifyDataSetChanged();

				if(mListener != null)
					mListener.onChange();

				if(OrdersActivity.HideInBasket){
				    objects.remove(p);
				    notifyDataSetChanged();
				}
			}
		});
		// The tag must be set before setChecked, since the listener reads its position from the
		// tag.
		cbBuy.setTag(position);
		cbBuy.setChecked(p.InBasket);

		return view;
	}

	// товар по позиции
	Purchase getProduct(int position) {
		return ((Purchase) getItem(position));
	}

	// содержимое корзины
	ArrayList<Purchase> getBox() {
		// Builds a new list holding the same Purchase objects that are in the basket.
		ArrayList<Purchase> box = new ArrayList<Purchase>();
		for (Purchase p : objects) {
			// если в корзине
			if (p.InBasket)
		    	box.add(p);
		}
		return box;
	}

	// Определение интерфейса для события изменения данных
	public interface OnDataChangedEventListener {
		public void onChange();
	}
}
