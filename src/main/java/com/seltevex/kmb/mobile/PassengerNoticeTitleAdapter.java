package com.seltevex.kmb.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Lists notice titles from activity.noticeTitles. The row count is that array's length, so the array
 * must be filled first.
 */
class PassengerNoticeTitleAdapter extends BaseAdapter
{
    final PassengerNoticeListResponseCallback owner;
    PassengerNoticeTitleAdapter(PassengerNoticeListResponseCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public int getCount()
    {
        return this.owner.activity.noticeTitles.length;
    }

    @Override
    public Object getItem(int pos)
    {
        return null;
    }

    @Override
    public long getItemId(int pos)
    {
        return 0;
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent)
    {
        // A recycled row gets its title set again. Appending "" turns a null title into "null".
        if (inView == null)
        {
            LayoutInflater inflater = owner.activity.getLayoutInflater();
            inView = owner.activity.inflateListItem(inflater);
        }
        ((TextView)inView.findViewById(R.id.tvPassengerNoticeTitle)).setText(owner.activity.noticeTitles[pos] + "");
        return inView;
    }
}
