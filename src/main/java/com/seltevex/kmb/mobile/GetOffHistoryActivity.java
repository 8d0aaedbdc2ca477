/*
 * Shows the saved alighting-reminder entries, kept as a JSON array in the private file
 * BusHistory.txt, and lets the user open, edit, pin and switch reminders for them. onResume loads
 * the file and onPause writes it back, so changes made in between live only in the history field
 * until one of the two saves runs. The list shows the array in reverse, so list position p is
 * array index length-1-p. Editing goes through GetOffSettingActivity and onActivityResult, which
 * rewrites the entry, re-registers its AlarmManager alarm under alarmKey and moves the entry when
 * its pinned flag changes. A plain tap, or checking a switch on an entry with no time, stores the
 * entry in the KMB preferences, starts ReminderActivity and sends a network request whose reply is
 * handled in onResult.
 */
package com.seltevex.kmb.mobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.seltevex.kmb.mobile.engine.AlarmReceiver;
import com.seltevex.kmb.mobile.engine.ApiConfig;
import com.seltevex.kmb.mobile.engine.DeviceIdentity;
import com.seltevex.kmb.mobile.engine.NetworkTask;
import com.seltevex.kmb.mobile.engine.UpdateListener;
import com.seltevex.kmb.mobile.engine.UpdateTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOffHistoryActivity extends KmbActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, UpdateListener
{
	/**
	 * Entries in array order, each an object with BusNo, BusBound, ShopCode, seq, stop and
	 * destination names, remindMe (HH:mm or empty), on, top and repeat; the last element is shown
	 * first.
	 */
	JSONArray history;
	/**
	 * Pinned flag of the entry last opened for editing in onItemClick; onActivityResult compares
	 * it with the returned flag to decide whether to move the entry.
	 */
	private boolean wasTop = false;
	private ListView listView;
	private View emptyView;
	/**
	 * Its tag is a Boolean edit-mode flag: true means a row tap opens the settings screen instead
	 * of the reminder.
	 */
	Button editButton;

	/**
	 * Put on a switch while code unchecks it, so that change does not run this activity's
	 * onCheckedChanged.
	 */
	private CompoundButton.OnCheckedChangeListener reminderSwitchListener = new HistoryCheckedChangeListener(this);
	/**
	 * Receives one message per switch change, with the tag as what and the final checked state as
	 * obj.
	 */
	private Handler updateHandler = new HistoryUpdateHandler(this);

	/**
	 * Replaces history with the file's contents and sets the empty view and edit button to match.
	 * If the file is missing or is not a JSON array, the catch keeps the previous history and
	 * shows the empty view. On an empty or failed load the tag is set to true before
	 * editButtonClick flips it to false, so edit mode is left with the button reading edit.
	 */
	public void loadHistory()
	{
		try
		{
			BufferedInputStream is = new BufferedInputStream(openFileInput("BusHistory.txt"));
			int length = is.available();
			byte[] data = new byte[length];
			is.read(data);
			is.close();
			history = new JSONArray(new String(data));
			if (history.length() == 0)
			{
				emptyView.setVisibility(View.VISIBLE);
				editButton.setEnabled(false);
				editButton.setTag(true);
				editButtonClick(editButton);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
				editButton.setEnabled(true);
			}
		}
		catch (Exception e)
		{
			emptyView.setVisibility(View.VISIBLE);
			editButton.setEnabled(false);
			editButton.setTag(true);
			editButtonClick(editButton);
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path so the list redraws from whatever history now holds.
			listView.invalidateViews();
		}
		Log.v("KMB", "reloadHistoryList " + history.toString());
	}

	/**
	 * Handles the reply to the request started from onItemClick or onCheckedChanged. The body is a
	 * JSON object whose response array holds items with alert, prefix and rsamid; only the first
	 * item is stored, as the loop breaks after one pass, and an empty array leaves the blanked
	 * preferences as they were. A reply that is not such JSON is only logged.
	 */
	@Override
	public void onResult(UpdateTask data)
	{
		int i;
		JSONObject item;
		byte[] reply = data.getData();
		try
		{
			JSONArray eta = new JSONObject(new String(reply)).getJSONArray("response");
			String text = (String) data.extra;
			for (i = 0; i < (eta.length()); i++)
			{
				item = eta.getJSONObject(i);
				Log.v("111111111 4", "" + item.toString());
				SharedPreferences db = getSharedPreferences("KMB", MODE_PRIVATE);
				SharedPreferences.Editor editor = db.edit();
				editor.putString("REMINDER_EXTRA", item.getString("alert"));
				editor.putString("REMINDER_PREFIX", item.getString("prefix"));
				editor.putString("REMINDER_RSAMID", item.getString("rsamid"));

				Log.v("KMB", "selectItem.getString(\"alert\") " + item.getString("alert"));
				editor.commit();
				break;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onFinished()
	{
	}

	/**
	 * Applies the settings returned by GetOffSettingActivity to the entry that was opened; any
	 * other result code only redraws the list. The entry is updated, its alarm cancelled and, if
	 * on, set again, then the entry is moved if its pinned flag changed and the array is saved. An
	 * exception at any step skips the rest, saving included.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("KMB", "onActivityResult requestCode " + requestCode);
		if (resultCode == RESULT_OK)
		{
			try
			{
				// The request code is the list position passed to startActivityForResult. It
				// becomes the array index. The alarm is keyed by the entry itself (alarmKey).
				requestCode = history.length() - 1 - requestCode;
				// o is the object held inside history, so the puts below change the array in
				// place.
				JSONObject o = history.getJSONObject(requestCode);
				// Taken before the puts, but BusNo, BusBound and ShopCode are not changed here, so
				// it equals the key the earlier alarm was set with.
				int alarmKey = alarmKey(o);
				boolean newTop = data.getBooleanExtra("top", false);
				o.put("on", data.getBooleanExtra("on", false));
				o.put("top", newTop);
				o.put("remindMe", data.getStringExtra("remind"));
				String[] repeat = data.getStringArrayExtra("repeat");
				JSONArray repeatArray = new JSONArray();
				for (int z = 0; z < repeat.length; z++)
				{
					repeatArray.put(repeat[z]);
				}
				o.put("repeat", repeatArray);

				// A plain intent with the same component and request code matches the earlier
				// PendingIntent for cancel; extras do not take part in that match.
				Intent intent = new Intent(this, AlarmReceiver.class);
				PendingIntent sender = PendingIntent.getBroadcast(this, alarmKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// Cancels any alarm already registered for this entry before a new one is set, so
				// toggling or editing never leaves two alarms.
				am.cancel(sender);
				if (o.getBoolean("on"))
				{
					String time = o.getString("remindMe");
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					// remindMe is read as HH:mm: characters 0-1 are the hour and 3-4 the minute,
					// so 07:45 gives 7 and 45.
					int remindHour = Integer.parseInt(time.substring(0, 2));
					int remindMinute = Integer.parseInt(time.substring(3, 5));
					Log.v("KMB", "current time " + remindHour + ":" + remindMinute);
					SimpleDateFormat formatter = new java.text.SimpleDateFormat("HH:mm");
					// Both times are parsed with the same HH:mm format, so they fall on one day
					// and compare by time of day only.
					Date current = formatter.parse(String.format("%02d:%02d", hour, minute));
					Date alarm = formatter.parse(time);

					Log.v("KMB", "Date time " + alarm.getTime() + "  " + current.getTime());

					formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
					intent = new Intent(this, AlarmReceiver.class);
					Bundle b = new Bundle();
					b.putInt("requestCode", alarmKey);
					b.putString("BusNo", o.getString("BusNo"));
					b.putString("StopNameCHI", o.getString("StopNameCHI"));
					b.putString("StopNameCN", o.getString("StopNameCN"));
					b.putString("StopName", o.getString("StopName"));
					b.putString("BusBound", o.getString("BusBound"));
					b.putString("seq", o.getString("seq"));
					b.putString("ShopCode", o.getString("ShopCode"));
					try
					{
						JSONArray rarray = o.getJSONArray("repeat");
						String[] pp = new String[rarray.length()];
						for (int z = 0; z < rarray.length(); z++)
						{
							pp[z] = rarray.getString(z);
						}
						b.putStringArray("repeat", pp);
					}
					catch (Exception e)
					{
						b.putStringArray("repeat", new String[0]);
					}

					intent.putExtras(b);
					Log.v("KMB", "formatter new " + String.format("%04d-%02d-%02d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), remindHour, remindMinute));
					// Today's date at the reminder time; moved to tomorrow if that time has already passed
					Date alarmDate = formatter.parse(String.format("%04d-%02d-%02d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), remindHour, remindMinute));
					// Example: at 18:40 a reminder of 07:15 parses earlier, so the alarm moves
					// 86400000 ms, one day, to 07:15 tomorrow; a reminder equal to the current
					// minute stays today.
					if (alarm.getTime() < current.getTime())
					{
						alarmDate = new Date(alarmDate.getTime() + 86400000);
					}
					Log.v("KMB", "alarmDate " + alarmDate.toString());
					// Rebuilt with the same request code, so FLAG_UPDATE_CURRENT puts the new
					// extras on this entry's PendingIntent.
					sender = PendingIntent.getBroadcast(this, alarmKey, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), sender);
				}
				if (wasTop != newTop)
				{
					// Pinning removes the entry and appends it at the end of the array, which the
					// reversed list shows at the top.
					if (newTop)
					{
						JSONArray temp = new JSONArray();
						for (int j = 0; j < history.length(); j++)
						{
							JSONObject k = history.getJSONObject(j);
							if (j != requestCode)
								temp.put(k);
						}
						temp.put(o);
						history = temp;
					}
					else if (!newTop)
					{
						// Unpinning removes the entry and places it just before the run of pinned
						// entries at the end of the array, so it shows first among unpinned rows.
						JSONArray temp = new JSONArray();
						for (int j = 0; j < history.length(); j++)
						{
							JSONObject k = history.getJSONObject(j);
							if (j != requestCode)
								temp.put(k);
						}
						boolean inserted = false;
						JSONArray temp2 = new JSONArray();
						// Walks from the end; pinned entries are copied as they are, and the entry
						// is written before the first unpinned one met. Example: with A, B
						// unpinned and C, D pinned, temp2 becomes D, C, o, B, A.
						for (int j = temp.length() - 1; j >= 0; j--)
						{
							JSONObject k = temp.getJSONObject(j);
							if (!k.getBoolean("top"))
							{
								if (!inserted)
								{
									temp2.put(o);
									inserted = true;
								}
								temp2.put(k);
							}
							else
							{
								temp2.put(k);
							}
						}
						// If every other entry is pinned or none is left, the entry goes last in
						// temp2, which is index 0 after the reversal.
						if (!inserted)
						{
							temp2.put(o);
						}
						// Reverses temp2 back into array order, giving A, B, o, C, D in the
						// example.
						history = new JSONArray();
						for (int j = temp2.length() - 1; j >= 0; j--)
						{
							JSONObject k = temp2.getJSONObject(j);
							history.put(k);
						}
					}
				}
				// Saved right away instead of waiting for onPause.
				saveHistory();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		listView.invalidateViews();
	}

	/**
	 * Handles a switch change where the switch tag is the entry's array index. Checking an entry
	 * with no time redirects to the reminder screen and reports false; checking one with a time
	 * sets its alarm only if that time is more than 30 minutes after now today, otherwise it
	 * resets the switch and reports false. Unchecking cancels the alarm. Every path, even after a
	 * caught exception, ends by messaging updateHandler.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			if (isChecked)
			{
				JSONObject o = history.getJSONObject((Integer) buttonView.getTag());
				String time = o.getString("remindMe");
				Log.v("KMB", "time " + time);
				// An empty remindMe means no time was set, so instead of an alarm the same
				// preparation as a row tap in onItemClick runs.
				if (time.length() == 0)
				{
					String country;
					String language;
					Intent intent = new Intent();
					intent.setClass(this, ReminderActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("fromList", true);
					intent.putExtras(b);
					SharedPreferences db = getSharedPreferences("KMB", MODE_PRIVATE);
					SharedPreferences.Editor editor = db.edit();

					editor.putString("REMINDER_BUSNO", o.getString("BusNo"));
					editor.putString("REMINDER_BUSBOUND", o.getString("BusBound"));
					editor.putString("REMINDER_BUSSEQ", o.getString("seq"));
					// Blanked here and filled by onResult when the reply arrives, so they hold
					// nothing from an earlier entry.
					editor.putString("REMINDER_EXTRA", "");
					editor.putString("REMINDER_PREFIX", "");
					editor.putString("REMINDER_RSAMID", "");
					editor.commit();

					UpdateTask networkTask = new UpdateTask();
					country = getResources().getConfiguration().locale.getCountry();
					language = getResources().getConfiguration().locale.getLanguage();
					String identity = DeviceIdentity.getDeviceId(MainHomeActivity.instance);
					String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					String locale = "en";
					String versionName;
					try
					{
						versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					}
					catch (PackageManager.NameNotFoundException e)
					{
						versionName = "0";
					}
					// zh with TW or HK maps to zh-tw, zh with CN to zh-cn, and every other locale
					// to en.
					if (country.equals("TW") && language.equals("zh"))
					{
						locale = "zh-tw";
					}
					else if (country.equals("HK") && language.equals("zh"))
					{
						locale = "zh-tw";
					}
					else if (country.equals("CN") && language.equals("zh"))
					{
						locale = "zh-cn";
					}
					// Format arguments in order: locale, app version, URL-encoded Android_ plus
					// device model, device id, ShopCode, BusNo, BusBound.
					networkTask.url = String.format(ApiConfig.alightBusStopAdUrl, locale, versionName, URLEncoder.encode("Android_" + Build.MODEL), identity, o.getString("ShopCode"), o.getString("BusNo"), o.getString("BusBound"));
					// onResult casts extra back to String.
					networkTask.extra = o.getString("ShopCode");
					Log.v("KMB", "networkPack.url " + networkTask.url);

					new NetworkTask(this, networkTask).execute();

					startActivity(intent);
					// Switches the home screen to its first tab through its static instance.
					MainHomeActivity.instance.onClick(MainHomeActivity.instance.tabButton1);
					// Reported as unchecked, since no alarm was set.
					isChecked = false;
				}
				else if (time.length() > 0)
				{
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					int remindHour = Integer.parseInt(time.substring(0, 2));
					int remindMinute = Integer.parseInt(time.substring(3, 5));
					Log.v("KMB", "current time " + remindHour + ":" + remindMinute);
					SimpleDateFormat formatter = new java.text.SimpleDateFormat("HH:mm");
					Date current = formatter.parse(String.format("%02d:%02d", hour, minute));
					Date alarm = formatter.parse(time);

					Log.v("KMB", "Date time " + alarm.getTime() + "  " + current.getTime());

					// A time already passed today is refused here rather than moved to tomorrow as
					// in onActivityResult.
					if (alarm.getTime() < current.getTime())
					{
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setMessage("請設定有效的提示日期").setCancelable(false).setNegativeButton("OK", new CancelPromptClickListener(this));
						dialog.create().show();
						try
						{
							// Unchecked with reminderSwitchListener attached so this method is not
							// re-entered, then this activity is put back as the listener.
							buttonView.setOnCheckedChangeListener(reminderSwitchListener);
							buttonView.setChecked(false);
							buttonView.setOnCheckedChangeListener(this);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						isChecked = false;
					}
					else
					{
						// The reminder must be more than 30 minutes ahead
						if (alarm.getTime() > (current.getTime() + 1800000))
						{
							formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
							Log.v("KMB", "formatter new " + String.format("%04d-%02d-%02d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), remindHour, remindMinute));
							// Example: at 10:00 a time of 10:31 reaches here and 10:30 does not,
							// being exactly 1800000 ms later; the alarm is dated today at that
							// time.
							Date alarmDate = formatter.parse(String.format("%04d-%02d-%02d %02d:%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), remindHour, remindMinute));

							Intent intent = new Intent(this, AlarmReceiver.class);
							Bundle b = new Bundle();
							b.putInt("requestCode", alarmKey(o));
							b.putString("BusNo", o.getString("BusNo"));
							b.putString("StopNameCHI", o.getString("StopNameCHI"));
							b.putString("StopNameCN", o.getString("StopNameCN"));
							b.putString("StopName", o.getString("StopName"));
							b.putString("BusBound", o.getString("BusBound"));
							b.putString("seq", o.getString("seq"));
							b.putString("ShopCode", o.getString("ShopCode"));
							try
							{
								JSONArray rarray = o.getJSONArray("repeat");
								String[] pp = new String[rarray.length()];
								for (int z = 0; z < rarray.length(); z++)
								{
									pp[z] = rarray.getString(z);
								}
								b.putStringArray("repeat", pp);
							}
							catch (Exception e)
							{
								b.putStringArray("repeat", new String[0]);
							}

							intent.putExtras(b);
							// Keyed by alarmKey, the same code onActivityResult and the unchecked
							// branch use, so they can replace or cancel this alarm.
							PendingIntent sender = PendingIntent.getBroadcast(this, alarmKey(o), intent, PendingIntent.FLAG_UPDATE_CURRENT);
							AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
							am.set(AlarmManager.RTC_WAKEUP, alarmDate.getTime(), sender);

							AlertDialog.Builder dialog = new AlertDialog.Builder(this);
							dialog.setMessage("九巴仔提提你 - 閣下必須關閉提示才可以重新設定時間").setCancelable(false).setNegativeButton("OK", new CancelPromptClickListener(this));
							dialog.create().show();
						}
						else
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(this);
							dialog.setMessage("提示日期必須是當前時間30分鐘後才有效").setCancelable(false).setNegativeButton("OK", new CancelAlertClickListener(this));
							dialog.create().show();
							try
							{
								buttonView.setOnCheckedChangeListener(reminderSwitchListener);
								buttonView.setChecked(false);
								buttonView.setOnCheckedChangeListener(this);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							isChecked = false;
						}
					}
				}
			}
			else
			{
				// Unchecking cancels the alarm registered for the entry under the tag.
				Intent intent = new Intent(this, AlarmReceiver.class);
				// The tag indexes history directly, with no list-position reversal.
				PendingIntent sender = PendingIntent.getBroadcast(this, alarmKey(history.getJSONObject((Integer) buttonView.getTag())), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(sender);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// what is the tag index and obj the final state, which is false whenever a check was
		// refused or redirected.
		updateHandler.sendMessage(updateHandler.obtainMessage((Integer) buttonView.getTag(), 0, 0, isChecked));
		Log.v("KMB", "onCheckedChanged " + buttonView.getTag());
	}

	/**
	 * The alarm request code of a history entry: it stays the same when entries are deleted or
	 * re-ordered. An entry is one bus, bound and stop.
	 */
	static int alarmKey(JSONObject entry) throws JSONException
	{
		// String.hashCode may be negative, which still works as a request code; two entries with
		// the same bus, bound and stop share one alarm.
		return (entry.getString("BusNo") + "|" + entry.getString("BusBound") + "|" + entry.getString("ShopCode")).hashCode();
	}

	/**
	 * Overwrites BusHistory.txt with the whole array; a write failure is only logged and history
	 * in memory is kept.
	 */
	public void saveHistory()
	{
		String historyText = history.toString();
		try
		{
			FileOutputStream fos = openFileOutput("BusHistory.txt", Activity.MODE_PRIVATE);
			fos.write(historyText.getBytes());
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.v("KMB", "saveHistoryList " + historyText);
	}

	/**
	 * history starts empty so the adapter and loadHistory's final log have an array before
	 * onResume reads the file; the false tag starts the screen outside edit mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_getoff_history_layout);
		history = new JSONArray();
		emptyView = findViewById(R.id.noRecordView);
		editButton = (Button) findViewById(R.id.editButton);
		editButton.setTag(false);
		listView = (ListView) findViewById(R.id.getOffHistoryListView);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new HistoryListAdapter(this));
	}

	/**
	 * Flips edit mode in the button tag and the label between done and edit, then redraws the
	 * rows; loadHistory and onItemClick also call it to leave edit mode.
	 */
	public void editButtonClick(View v)
	{
		Button button = (Button) v;
		final Resources res = getResources();
		if (!(Boolean) button.getTag())
		{
			button.setText(res.getString(R.string.done));
			button.setTag(true);
		}
		else
		{
			button.setText(res.getString(R.string.edit));
			button.setTag(false);
		}
		listView.invalidateViews();
	}

	/**
	 * In edit mode, opens GetOffSettingActivity with the entry's fields, using the list position
	 * as request code, then leaves edit mode. Otherwise it prepares the reminder as
	 * onCheckedChanged does for an entry without a time, starts ReminderActivity, switches the
	 * home tab and logs an analytics event. Exceptions in either branch are swallowed.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		Log.v("KMB", "onItemClick");
		if ((Boolean) editButton.getTag())
		{
			try
			{
				// Position 0 is the last array element; with 5 entries, position 1 is index 3.
				JSONObject o = history.getJSONObject(history.length() - 1 - position);
				String stationName;
				String directName;
				String country;
				String language;
				country = getResources().getConfiguration().locale.getCountry();
				language = getResources().getConfiguration().locale.getLanguage();
				// zh with TW or HK uses the CHI names, zh with CN the CN names, and any other
				// locale the plain names.
				if (country.equals("TW") && language.equals("zh"))
				{
					stationName = o.getString("StopNameCHI");
					directName = o.getString("GoToNameCHI");
				}
				else if (country.equals("HK") && language.equals("zh"))
				{
					stationName = o.getString("StopNameCHI");
					directName = o.getString("GoToNameCHI");
				}
				else if (country.equals("CN") && language.equals("zh"))
				{
					stationName = o.getString("StopNameCN");
					directName = o.getString("GoToNameCN");
				}
				else
				{
					stationName = o.getString("StopName");
					directName = o.getString("GoToName");
				}

				Intent intent = new Intent();
				intent.putExtra("busNo", o.getString("BusNo"));
				intent.putExtra("stationName", stationName);
				intent.putExtra("directName", directName);
				intent.putExtra("remind", o.getString("remindMe"));
				intent.putExtra("top", o.getBoolean("top"));
				intent.putExtra("on", o.getBoolean("on"));
				// Kept so onActivityResult can tell whether the pinned flag changed.
				wasTop = o.getBoolean("top");

				try
				{
					JSONArray rarray = o.getJSONArray("repeat");
					String[] pp = new String[rarray.length()];
					for (int z = 0; z < rarray.length(); z++)
					{
						pp[z] = rarray.getString(z);
					}
					intent.putExtra("repeat", pp);
				}
				catch (Exception e)
				{
					intent.putExtra("repeat", new String[0]);
				}

				intent.setClass(this, GetOffSettingActivity.class);
				// onActivityResult turns this position back into the array index.
				startActivityForResult(intent, position);
			}
			catch (Exception e)
			{
			}
			// Runs whether or not the settings screen was started, so edit mode always ends after
			// a tap.
			editButtonClick(editButton);
		}
		else
		{
			try
			{
				// Same position-to-index reversal as in edit mode.
				JSONObject o = history.getJSONObject(history.length() - 1 - position);
				Intent intent = new Intent();
				intent.setClass(this, ReminderActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("fromList", true);
				intent.putExtras(b);
				SharedPreferences db = getSharedPreferences("KMB", MODE_PRIVATE);
				SharedPreferences.Editor editor = db.edit();

				editor.putString("REMINDER_BUSNO", o.getString("BusNo"));
				editor.putString("REMINDER_BUSBOUND", o.getString("BusBound"));
				editor.putString("REMINDER_BUSSEQ", o.getString("seq"));
				editor.putString("REMINDER_EXTRA", "");
				editor.putString("REMINDER_PREFIX", "");
				editor.putString("REMINDER_RSAMID", "");
				editor.commit();

				UpdateTask networkTask = new UpdateTask();
				String country = getResources().getConfiguration().locale.getCountry();
				String language = getResources().getConfiguration().locale.getLanguage();
				String locale = "en";
				String identity = DeviceIdentity.getDeviceId(MainHomeActivity.instance);
				String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				String versionName;
				try
				{
					versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					versionName = "0";
				}
				if (country.equals("TW") && language.equals("zh"))
				{
					locale = "zh-tw";
				}
				else if (country.equals("HK") && language.equals("zh"))
				{
					locale = "zh-tw";
				}
				else if (country.equals("CN") && language.equals("zh"))
				{
					locale = "zh-cn";
				}
				networkTask.url = String.format(ApiConfig.alightBusStopAdUrl, locale, versionName, URLEncoder.encode("Android_" + Build.MODEL), identity, o.getString("ShopCode"), o.getString("BusNo"), o.getString("BusBound"));
				networkTask.extra = o.getString("ShopCode");
				Log.v("KMB", "networkPack.url " + networkTask.url);
				new NetworkTask(this, networkTask).execute();

				startActivity(intent);
				MainHomeActivity.instance.onClick(MainHomeActivity.instance.tabButton1);
				String logname = o.getString("BusNo") + " & " + o.getString("BusBound") + " & " + o.getString("StopNameCHI");
				// The event label joins bus number, bound and Chinese stop name with " & ".
				MainHomeActivity.analytics.trackEvent("落車提示設定", "落車提示設定", logname, -1);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Writes the in-memory history, including changes not yet saved, each time the screen is
		// left.
		saveHistory();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads from the file each time the screen returns, replacing history.
		loadHistory();
	}

	/**
	 * Asks for confirmation before a delete; the tapped view goes to ConfirmDeleteClickListener,
	 * which handles the OK button.
	 */
	public void showDeleteDialog(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.AlightingAlert).setMessage(getResources().getString(R.string.AlightingAlertDeletePrompt)).setCancelable(false).setPositiveButton(getString(R.string.ok), new ConfirmDeleteClickListener(this, v)).setNegativeButton(getString(R.string.cancel), new EmptyDialogClickListener(this));
		builder.create().show();
	}
}
