/*
 * Base activity with helpers for its subclasses: a connectivity check, two long toasts at the
 * bottom for no-network and server-failure messages, a JSON syntax check, and a Google Analytics
 * screen-view hit. It holds no state, and each helper works independently of the others.
 */
package com.rentanor.educastmovil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends FragmentActivity{
	
	public boolean networkConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so the method returns false instead
		// of dereferencing it.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	public void toastConnection(){
		Toast message = Toast.makeText( getApplicationContext(),
                "Usted no está conectado a Internet. Verifique su conexión de datos", Toast.LENGTH_LONG);
        // The toast sits at the bottom of the screen, shifted 100 pixels up from the edge.
        message.setGravity(Gravity.BOTTOM, 0, 100);
        message.show();
	}
	
	public void toastServer(){
		Toast message = Toast.makeText( getApplicationContext(),
                "Problemas de conexión, vuelva a intenter", Toast.LENGTH_LONG);
        message.setGravity(Gravity.BOTTOM, 0, 100);
        message.show();
	}
	
	/**
	 * Tries to parse an object first and then an array, and returns true if either parser accepts
	 * the text; for example, "[1,2]" fails as an object but passes as an array.
	 */
	public boolean isJSONValid(String test) {
	    try {
	        new JSONObject(test);
	    } catch (JSONException ex) {
	        try {
	            new JSONArray(test);
	        } catch (JSONException ex1) {
	            return false;
	        }
	    }
	    return true;
	}
	
	public void sendGoogleAnalytic(String screenLabel){
    	Tracker tracker = EasyTracker.getInstance(getApplicationContext());
    	// Sets the screen-name field "&cd" on the shared tracker so that the app-view hit built on
    	// the next line carries this label.
    	tracker.set( "&cd",  screenLabel);
        tracker.send(MapBuilder.createAppView().build());
	}
	
}
