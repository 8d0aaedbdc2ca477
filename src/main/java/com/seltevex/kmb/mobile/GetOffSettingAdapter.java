/*
 * Feeds a fixed five-row list on the get-off settings screen. Row 0 is a header filled from the
 * activity's own launching intent. Rows 1 to 4 are setting rows built from the intent passed to
 * this adapter. Rows 1 and 2 show checkboxes whose state comes from the boolean extras "top" and
 * "on", and RemindCheckListener writes changes back into that same intent. Row 3 shows the
 * "remind" string extra, and row 4 summarises the activity's selected weekdays.
 */
package com.seltevex.kmb.mobile;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class GetOffSettingAdapter extends BaseAdapter {

	
	final Intent intent;
	final GetOffSettingActivity activity;
	
	GetOffSettingAdapter(GetOffSettingActivity activity , Intent intent ){
		super();
		this.activity = activity;
		this.intent = intent;
	}
	
	
	
	/**
	 * Five rows means one header plus the four setting positions that getView handles.
	 */
	public int getCount() {
		return 5;
	}

	
	
	/**
	 * No backing data objects exist, because every row is built in getView from the intents and
	 * the activity, so item and id lookups return placeholders.
	 */
	public Object getItem(int position) {
		return null;
	}

	
	
	public long getItemId(int position) {
		return 0;
	}

	
	
	/**
	 * Every call inflates a new view and ignores convertView, so a new checkbox listener is
	 * attached each time a row is drawn.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		//use another layout if section
		if (position == 0) {
			
			
			
			
			v = activity.getLayoutInflater().inflate(R.layout.getoff_setting_section_listitem, null);
			
			// Get extra from intent
			Intent myIntent = activity.getIntent();
			
			String busNo = myIntent.getStringExtra("busNo");
			String stationName =myIntent.getStringExtra("stationName");
			String directName = myIntent.getStringExtra("directName");
			
			TextView busNoLabel = (TextView) v.findViewById(R.id.busNoLabel);
			TextView directLabel  = (TextView) v.findViewById(R.id.directLabel);
			TextView stationLabel = (TextView) v.findViewById(R.id.stationLabel);
			
			busNoLabel.setText(busNo);
			directLabel.setText(stationName);
			stationLabel.setText(directName);
			
			
			
			
			
		}else
		{
			v = activity.getLayoutInflater().inflate(R.layout.getoff_setting_list_listitem, null);

			// Create label

			TextView titleLabel = (TextView) v.findViewById(R.id.titleLabel);
			TextView valueTextView = (TextView) v.findViewById(R.id.valueTextView);
			ImageView pinImageView = (ImageView) v.findViewById(R.id.pinIconView);

			ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);

			CheckBox getOffOnOffCheckBox = (CheckBox) v.findViewById(R.id.onOffCheckBox);
			// The position tag is how RemindCheckListener tells the rows apart: tag 1 updates
			// "top" and tag 2 updates "on".
			getOffOnOffCheckBox.setTag(position);

			// The listener is attached before the setChecked calls below. Restoring a saved true
			// value therefore fires onCheckedChanged and rewrites the same extra, and for row 2
			// with an empty "remind" it raises the reminder-date dialog.
			getOffOnOffCheckBox.setOnCheckedChangeListener(new RemindCheckListener(this,getOffOnOffCheckBox));
			
			
			if (position == 1) {

				titleLabel.setText("");
				valueTextView.setText("");
				imageView1.setVisibility(View.INVISIBLE);
				
				
				// Defaults to unchecked when the intent has no "top" extra.
				getOffOnOffCheckBox.setChecked(intent.getBooleanExtra("top", false));

			}
			else if (position == 2) {

				titleLabel.setText(activity.getResources().getString(R.string.remind_me));
				valueTextView.setText("");

				pinImageView.setVisibility(View.INVISIBLE);
				imageView1.setVisibility(View.INVISIBLE);

				getOffOnOffCheckBox.setChecked(intent.getBooleanExtra("on", false));
			}
			else if (position == 3) {

				String remind = intent.getStringExtra("remind");


				titleLabel.setText(activity.getResources().getString(R.string.time));
				valueTextView.setText(remind);


				getOffOnOffCheckBox.setVisibility(View.INVISIBLE);
				pinImageView.setVisibility(View.INVISIBLE);
			}
			else if (position == 4) {

				String desc = "";

				titleLabel.setText(activity.getResources().getString(R.string.repeat));
				// selectedDays holds indices into shortDayNames. An empty list shows the "never"
				// text. A partial list such as [1, 3] shows shortDayNames[1] + ", " +
				// shortDayNames[3] in stored order.
				if (activity.selectedDays.size() == 7) {	// all weekdays
					valueTextView.setText(activity.getResources().getString(R.string.EveryDay));
				}else if (activity.selectedDays.size() == 0) {
					valueTextView.setText(activity.getResources().getString(R.string.never));
				}else {
					for (int index = 0; index < activity.selectedDays.size(); index++) {          
						desc += activity.shortDayNames[(Integer) activity.selectedDays.get(index)];            
						// The separator is skipped after the last entry so the text has no
						// trailing comma.
						if (index < (activity.selectedDays.size() - 1))               
						{                    
							desc += ", ";               
						}
						
					}
					valueTextView.setText(desc);
				}


				getOffOnOffCheckBox.setVisibility(View.INVISIBLE);
				pinImageView.setVisibility(View.INVISIBLE);

			}
		}

		return v;
	}

	

	
}
