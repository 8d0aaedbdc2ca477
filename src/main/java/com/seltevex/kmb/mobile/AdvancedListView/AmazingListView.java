package com.seltevex.kmb.mobile.AdvancedListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at the top pinned over the rows. With a
 * SectionedBaseAdapter the adapter gets the scroll events; it calls updateHeaderView, and the
 * pinned header is bound through the adapter's bindView(header, position, alpha). On the last row
 * of a section the header is pushed up and faded by the next section.
 */
public class AmazingListView extends ListView
{
    private View                 headerView;
    private boolean              headerVisible;
    private int                  headerWidth;
    private int                  headerHeight;
    private SectionedBaseAdapter adapter;

    public AmazingListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view)
    {
        headerView = view;
        // The pinned header covers the top edge, so a faded edge there would show through.
        if (headerView != null) setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter listAdapter)
    {
        super.setAdapter(listAdapter);
        if (listAdapter instanceof SectionedBaseAdapter)
        {
            adapter = (SectionedBaseAdapter) listAdapter;
            setOnScrollListener(adapter);
        }
    }

    /** Shows, hides or pushes up the pinned header for the first visible row. */
    public void updateHeaderView(int firstVisibleItem)
    {
        if (headerView == null || adapter == null) return;
        int position = firstVisibleItem - getHeaderViewsCount();
        if (position >= adapter.getCount())
        {
            headerVisible = false;
            return;
        }
        switch (adapter.getItemSectionType(position))
        {
            case 0:
                headerVisible = false;
                break;
            case 1:
                adapter.bindView(headerView, position, 255);
                if (headerView.getTop() != 0) headerView.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;
            case 2:
                View firstRow = getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (firstRow != null && firstRow.getBottom() < headerHeight)
                {
                    y = firstRow.getBottom() - headerHeight;
                    alpha = 255 * (headerHeight + y) / headerHeight;
                }
                adapter.bindView(headerView, position, alpha);
                if (headerView.getTop() != y) headerView.layout(0, y, headerWidth, headerHeight + y);
                headerVisible = true;
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null)
        {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null)
        {
            headerView.layout(0, 0, headerWidth, headerHeight);
            updateHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (headerVisible) drawChild(canvas, headerView, getDrawingTime());
    }
}
