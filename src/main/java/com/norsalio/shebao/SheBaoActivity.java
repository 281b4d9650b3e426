/*
 * Main screen that shows the ad banner, sets up the update alarm and sends six entry buttons to a
 * category list. onClick checks connectivity first. When online, it turns the pressed button's id
 * into a title and an action key, passed to CateListActivity as extras. onKeyDown catches Back and
 * asks for confirmation before releasing the ad SDK and finishing.
 */
package com.norsalio.shebao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.waps.AdView;
import com.waps.AppConnect;

public class SheBaoActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before findViewById below, otherwise the ad container lookup
		// returns null.
		setContentView(R.layout.main);
		
    	// set the icon in the status bar for notification
		AppConnect.getInstance(this).setPushIcon(R.drawable.news_notification);
		
		// display WAPS advertise
		LinearLayout AdLayout = findViewById(R.id.AdLinearLayout);
		AdView adView = new AdView(this, AdLayout);
		adView.DisplayAd(30);
		
		// schedule repeating alarm
        UpdateService.schedule(this);
	}
	
	@Override
	public void onClick(View v) {
		// Offline presses only show an informational dialog and start no activity.
		if (!ToolBox.isNetworkAvailable(this)) {
        	ToolBox.getPDialog(this,R.string.netinfo_title,R.string.netinfo_content,R.string.netinfo_ok).show();	
        } else {
        	String title, action;
    		switch (v.getId()) {
    		case R.id.enter1:
    			title = getResources().getString(R.string.enter_item1);
    			action = "get_pesion";
    			break;
    		case R.id.enter2:
    			title = getResources().getString(R.string.enter_item2);
    			action = "get_medical";
    			break;
    		case R.id.enter3:
    			title = getResources().getString(R.string.enter_item3);
    			action = "get_unemployment";
    			break;
    		case R.id.enter4:
    			title = getResources().getString(R.string.enter_item4);
    			action = "get_maternity";
    			break;
    		case R.id.enter5:
    			title = getResources().getString(R.string.enter_item5);
    			action = "get_birth";
    			break;
    		case R.id.enter6:
    			title = getResources().getString(R.string.enter_item6);
    			action = "get_housingfund";
    			break;
    		// Unknown ids fall back to an empty title and the first action, so the intent always
    		// carries both extras.
    		default:
    			title = "";
    			action = "get_pesion";
    			break;
    		}
    		Intent i = new Intent(this, CateListActivity.class);
    		i.putExtra("Title", title);
    		i.putExtra("action", action);
    		startActivity(i);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bEvent=false;
		// Back is consumed (returns true) even if the user cancels, so the activity closes only
		// through the dialog's positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener DlgListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (id == DialogInterface.BUTTON_POSITIVE){
						AppConnect.getInstance(SheBaoActivity.this).finalize();
						SheBaoActivity.this.finish();
					}
				}
			};
			ToolBox.getPNDialog(this,DlgListener,R.string.str_exit_title,R.string.str_exit_content,R.string.str_exit_btnok,R.string.str_exit_btncancel).show();
			bEvent = true;
		}else {
			bEvent = super.onKeyDown(keyCode, event);
		}
		return bEvent;
	}
}
