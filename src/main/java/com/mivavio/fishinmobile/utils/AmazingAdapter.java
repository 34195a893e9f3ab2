package com.mivavio.fishinmobile.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of an AmazingListView: a list cut into sections. Each row shows its section's title
 * when it is the first row of the section (bindSectionHeader); the list keeps the title of the
 * top section pinned above the rows. When the last row scrolls into view the next page is asked
 * for once per list length (onNextPageRequested, page 2, 3, ...).
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
	private int page = 1;
	private int countAtLastRequest = -1;

	/** The row view, as getView would return it. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Shows or hides the row's own section title. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Fills the pinned header for the section of position; alpha 0-255 fades it out as it is pushed up. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/** Loads page (2 and up) and adds it to the list. */
	protected abstract void onNextPageRequested(int page);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView)
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& getCount() != countAtLastRequest) {
			countAtLastRequest = getCount();
			onNextPageRequested(++page);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
