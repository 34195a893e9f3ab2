/*
 * ListView that draws a section title pinned above its rows for an AmazingAdapter. The header view
 * is never added as a child: this list measures, lays out and draws it itself. Each scroll
 * (through the adapter's onScroll) and each layout calls configureHeaderView, which sets its text,
 * offset and fade.
 */
package com.mivavio.fishinmobile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView for an AmazingAdapter that keeps the title of the top section pinned above the rows.
 * The next section's first row pushes the pinned title up and out.
 */
public class AmazingListView extends ListView {
	/**
	 * Not a child view, so onMeasure, onLayout and dispatchDraw must handle it here.
	 */
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private AmazingAdapter adapter;

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null)
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With any other adapter this field and the scroll listener become null, and
		// configureHeaderView does nothing.
		this.adapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// Layout can move rows without a scroll callback, so the header is placed again after
			// each layout.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Sets the pinned header for the row at the top: hidden, in place, or pushed up. */
	public void configureHeaderView(int position) {
		if (headerView == null || adapter == null)
			return;
		int section = adapter.getSectionForPosition(position);
		// An empty list or a position with no section hides the header.
		if (position < 0 || adapter.getCount() == 0 || section < 0) {
			headerVisible = false;
			return;
		}
		if (headerView instanceof TextView)
			((TextView) headerView).setText(String.valueOf(adapter.getSections()[section]));
		int y = 0;
		int alpha = 255;
		int next = position + 1;
		View firstRow = getChildAt(0);
		// A push happens when the row below the top one starts a new section and the top row's
		// bottom is above the header's bottom.
		if (next < adapter.getCount() && adapter.getPositionForSection(adapter.getSectionForPosition(next)) == next
				&& firstRow != null && firstRow.getBottom() < headerHeight) {
			y = firstRow.getBottom() - headerHeight;
			// For example, headerHeight 40 and firstRow bottom 25 give y = -15 and alpha = 255 *
			// 25 / 40 = 159. The zero check avoids dividing by zero.
			alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
		}
		adapter.configurePinnedHeader(headerView, position, alpha);
		// The header is laid out again only when its offset changed.
		if (headerView.getTop() != y)
			headerView.layout(0, y, headerWidth, headerHeight + y);
		headerVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it sits on top of them.
		if (headerVisible && headerView != null)
			drawChild(canvas, headerView, getDrawingTime());
	}
}
