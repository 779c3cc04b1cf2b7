/*
 * Loads the currency choices from the bundled currencies XML resource into a list, one entry per
 * currency element, each with an integer id, a name, a prefix and a suffix taken from its
 * attributes.
 */
package com.meltevio.mybasket;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class CurrencySetting
{
	public int Id;

	public String Name;
	public String Prefix;
	public String Suffix;

	public static ArrayList<CurrencySetting> GetList(Context context)
	{
		ArrayList<CurrencySetting> currencies = new ArrayList<CurrencySetting>();
		
		XmlResourceParser xml = context.getResources().getXml(R.xml.currencies);
		// Any error, such as a non-numeric id, silently ends the loop and returns the entries read
		// so far.
		try
		{
			while(xml.getEventType()!=XmlPullParser.END_DOCUMENT){
				if(xml.getEventType()==XmlPullParser.START_TAG){
					if(xml.getName().equals("currency")){
						CurrencySetting model = new CurrencySetting();
						// Attributes are read by position, not by name, so each currency element
						// must list id, name, prefix and suffix in that order.
						model.Id = Integer.parseInt(xml.getAttributeValue(0));
						model.Name = xml.getAttributeValue(1);
						model.Prefix = xml.getAttributeValue(2);
						model.Suffix = xml.getAttributeValue(3);
						currencies.add(model);
					}
				}
				xml.next();
			}
		}
		catch ( Throwable t )
		{
			
		}
		xml.close();
		
		return currencies;
	}
}
