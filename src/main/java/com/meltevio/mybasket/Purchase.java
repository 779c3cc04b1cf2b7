/*
 * One shopping-list row as plain public fields, with cost formatting shared through static
 * currency text.
 */
package com.meltevio.mybasket;

import java.util.Date;

public class Purchase {

	public long Id;
	public String Name;
	public String ShopName;
	public float Price;
	public float Amount = 1;
	public float Cost;
	public Date DatePurchase;
	public boolean InBasket;
	public boolean Archived;

	public static String prefCurrency = "";
	public static String sufCurrency = "";

	public String GetCostString(){ 
		return GetCostString(this.Cost);
	}
	
	public static String GetCostString(float cost){
		// Two decimals between prefix and suffix: cost 3.5 with prefix "$" gives "$3.50".
		return prefCurrency + String.format("%.2f", cost) + sufCurrency;
	}
	
	public void setInBasket(boolean in_basket) {
		this.InBasket = in_basket;
	}
}
