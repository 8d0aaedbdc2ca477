/*
 * Handles a tap in a ringtone choice dialog: it records the chosen index on the preference and
 * plays a preview of that entry's URI through the preference's MediaPlayer.
 */
package com.seltevex.kmb.mobile.engine;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.IOException;

class RingtoneClickListener implements DialogInterface.OnClickListener
{
    final ProRingtonePreference   preference;
    final CharSequence[] entryValues;

    RingtoneClickListener(ProRingtonePreference preference, CharSequence[] entryValues)
    {
        this.preference = preference;
        this.entryValues = entryValues;
    }

    @Override
    public void onClick(DialogInterface dialog, int item)
    {
        preference.selectedIndex = item;

        String uriString = entryValues[item].toString();
        // Choosing the "NULL" entry only records the index; the player is left as it is.
        if (uriString.equals("NULL") == false)
        {
            Uri uri = Uri.parse(entryValues[item].toString());

            try
            {
                // stop then reset returns the MediaPlayer to its idle state, the only state where
                // setDataSource is allowed; prepare loads synchronously before start.
                preference.player.stop();
                preference.player.reset();
                preference.player.setDataSource(preference.getContext(), uri);
                preference.player.prepare();
                preference.player.start();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
