/*
 * Fills a menu list from a string array, reusing row views and styling the first row as a header.
 */
package com.rentanor.educastmovil.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentanor.educastmovil.R;

public class MenuAdapter extends ArrayAdapter<Object>{
	private Activity contexto;
	private String datos[];
	private boolean isCategory;
	
	public MenuAdapter(Activity contexto, int idLayoutElemnt, String[] entrys, boolean category){
		super(contexto, idLayoutElemnt, entrys);
		this.contexto = contexto;
		datos = entrys;
		isCategory = category;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null)
		{
	    	LayoutInflater inflater = (LayoutInflater)contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	view = inflater.inflate(R.layout.menu_item, null);
		}

		TextView lblName = (TextView)view.findViewById(R.id.textMenu);
		lblName.setText(datos[position]);
		// Row 0 gets the title color and, outside category menus, a back arrow. Other rows reset
		// the color and drawable, because a reused view may still carry the header style.
		if(position < 1){
	    	lblName.setTextColor(getContext().getResources().getColor(R.color.titulo_canal));
	    	if(!isCategory)
	    		lblName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
	    }
	 	else
	 	{
	 		lblName.setTextColor(getContext().getResources().getColor(R.color.menu_item));
	     	lblName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	 	}
		return(view);
	}

	@Override
	public int getCount(){
		// The row count comes from the array passed in.
		return datos.length; 
	}
}
