/*
 * Handles the checkboxes in GetOffSettingAdapter's rows. It tells them apart by their position tag
 * and writes their state into the adapter's intent as the "top" and "on" extras.
 */
package com.seltevex.kmb.mobile;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.CompoundButton;

// reminder switch on / off 
class RemindCheckListener implements CompoundButton.OnCheckedChangeListener {

	final GetOffSettingAdapter adapter;
	final CheckBox checkBox;
	
	RemindCheckListener(GetOffSettingAdapter adapter , CheckBox checkBox) {
		this.adapter = adapter;
		this.checkBox = checkBox;
	}

	
	
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		int buttonTag = ((Integer) button.getTag()).intValue();

		if (buttonTag == 1)
		{
			
			adapter.intent.putExtra("top", isChecked);
		}
		else if (buttonTag == 2)
		{						
			// Turning the reminder on needs a non-empty "remind" extra. If it is empty, an alert
			// is shown and the box is unchecked again, which re-enters this method with isChecked
			// false.
			if(isChecked == true && adapter.intent.getStringExtra("remind").length() > 0){

			}else if(isChecked == true && adapter.intent.getStringExtra("remind").length() == 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						adapter.activity);	

				builder.setMessage("請設定有效的提示日期").setCancelable(
						false).setNegativeButton("OK", new RemindDialogCancelListener(this));

				AlertDialog alert = builder.create();
				alert.show();

				checkBox.setChecked(false);

			}
			// Reads the checkbox rather than isChecked, so after a rejected switch-on the "on"
			// extra is stored as false.
			adapter.intent.putExtra("on", checkBox.isChecked());
			
			MainHomeActivity.analytics.trackEvent("get off setting","start remind me" , "", -1);
		}		
	}

	
}
