/*
 * Suggestion adapter that shows product names from the purchases table, filtered by the typed
 * text. It opens its own DbHelper in the constructor and keeps it until close() is called.
 */
package com.meltevio.mybasket;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.meltevio.lib.Log;
import com.meltevio.mybasket.db.DbHelper;
import com.meltevio.mybasket.db.PurchaseHelper;

public class ProductNameAdapter extends CursorAdapter {

    private DbHelper db = null;

    public ProductNameAdapter(Context context, Cursor c) {
        super(context, c);

        db = new DbHelper(context);
        db.open();
    }

    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView)view).setText(createItem(cursor));
    }
    
    /**
     * A filter provider set on the adapter takes over; otherwise a null constraint becomes an
     * empty string, which makes GetProductNames return every distinct name.
     */
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        } else {
            String args = "";
            if(constraint != null)
                args = constraint.toString();

            Log.d("call dbAdapter.GetProductNames(" + args + ")");
            
            return PurchaseHelper.GetProductNames(args, db.db);
        }
    }

    
    private String createItem(Cursor cursor) {
        // Column 0 is the product name, which GetProductNames returns under the alias _id.
        return cursor.getString(0);
    }
    
    // the text that a chosen suggestion puts in the field: the name, not the cursor
    @Override
    public CharSequence convertToString(Cursor cursor) {
        return createItem(cursor);
    }

    public void close(){
    	db.close();
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = (TextView)LayoutInflater.from(context).inflate(R.layout.simple_dropdown_line, parent, false);

        view.setText(createItem(cursor));
		
        return view;
	}
}
