/*
 * Static helpers that build alert dialogs from string resource ids and test whether any network is
 * connected. The dialog builders only create the dialog, so callers must call show() themselves.
 */
package com.norsalio.shebao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ToolBox {
	/**
	 * Both buttons share one listener, which tells them apart by the button id argument, e.g.
	 * DialogInterface.BUTTON_POSITIVE.
	 */
	public static AlertDialog getPNDialog(Context context, DialogInterface.OnClickListener dlgListener, int title, int msg, int btnok, int btncancel) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
			.setTitle(title).setMessage(msg).setPositiveButton(btnok, dlgListener).setNegativeButton(btncancel, dlgListener);
		return alertBuilder.create();
	}
	
	public static AlertDialog getPDialog(Context context, DialogInterface.OnClickListener dlgListener, int title, int msg, int btnok) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
			.setTitle(title).setMessage(msg).setPositiveButton(btnok, dlgListener);
		return alertBuilder.create();
	}
	
	/**
	 * Self-contained variant whose single button only dismisses the dialog, for messages that need
	 * no callback.
	 */
	public static AlertDialog getPDialog(Context context, int title, int msg, int btnok) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context)
		.setTitle(title).setMessage(msg);
		DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		            dialog.dismiss();
		       }
		  };
		alertBuilder.setPositiveButton(btnok, dlgListener);
		
    	return alertBuilder.create();
	}
	
	// check the network condition; true : available; false : not available!
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
         
        // A missing connectivity service is treated as offline.
        if (connectivity == null)
            return false;
        else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
             
            if (info != null) {
                // Returns true as soon as any interface reports CONNECTED. Connecting or suspended
                // states count as unavailable, and a null or empty list yields false.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }   
            return false;
        }
    }
}
