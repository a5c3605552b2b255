package com.pelvilix.widget.suggestion;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.pelvilix.utls.CheckUtils;

import java.util.List;

/**
 * Base adapter for a sectioned list with a pinned header. It is also the list's scroll listener,
 * so that an AmazingListView can move its header on each scroll.
 */
public abstract class AmazingAdapter<T> extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {
	public static final String TAG = AmazingAdapter.class.getSimpleName();

	/**
	 * 
	 * Pinned header state: don't show the header.
	 */
	public static final int PINNED_HEADER_GONE = 0;

	/**
	 * 
	 * Pinned header state: show the header at the top of the list.
	 */
	public static final int PINNED_HEADER_VISIBLE = 1;

	/**
	 * 
	 * Pinned header state: show the header. If the header extends beyond the
	 * bottom of the first shown element, push it up and clip it by the
	 * necessary amount.
	 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Computes the state of the pinned header for the given position.
	 * 
	 * @return {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
	 *         {@link #PINNED_HEADER_PUSHED_UP}
	 */
	public int getPinnedHeaderState(int position) {
		// A negative position or an empty adapter never shows a header.
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		// The header is pushed up when the next section starts right after this position
		int section = getSectionForPosition(position);
		// Per the contract below, this returns -1 when there is no next section, so the last
		// section's header is never pushed up.
		int nextSectionPosition = getPositionForSection(section + 1);
		// Only the last row of a section pushes the header up. For example, if section 2 starts at
		// row 10, row 9 returns PUSHED_UP.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	/**
	 * Configures the pinned header view. Unlike
	 * {@link #bindSectionHeader(View, int, boolean)}, this one is not invoked by
	 * {@link #getView(int, View, ViewGroup)}; it is invoked by
	 * {@link AmazingListView} while scrolling. Its invocation may occur in rapid
	 * succession, so it should always run as efficiently as possible.
	 * 
	 * @param header
	 *            The View with which to transform
	 * @param position
	 *            The position of the list that this header should represent.
	 * @param alpha
	 *            Read-only param of the transparency of the header.
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * Returns the index of the section that contains the given position.
	 * 
	 * This method should run efficiently, since it is called on every
	 * {@link #getView(int, View, ViewGroup)} and while scrolling.
	 */
	@Override
	public abstract int getSectionForPosition(int position);

	/**
	 * Tell the caller what position this section is represented. There could be
	 * multiple values (e.g. if you have an entire "R" section). You may return
	 * which one you'd like, but let's hope it is the first one ;).
	 * 
	 * If the section index does not exist, just return -1.
	 */
	@Override
	public abstract int getPositionForSection(int section);

	@Override
	public abstract Object[] getSections();

	/**
	 * {@inheritDoc}
	 * 
	 * Lets an {@link AmazingListView} reposition its pinned header for the
	 * first visible item.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount){
		// Only AmazingListView has a pinned header to reposition. Any other AbsListView is
		// ignored.
		if (view instanceof AmazingListView) {
			((AmazingListView) view).configureHeaderView(firstVisibleItem);
		}
	}



	/**
	 * Do nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Gets the row from {@link #getAmazingView(int, View, ViewGroup)} and lets
	 * {@link #bindSectionHeader(View, int, boolean)} show the section header
	 * only on the first row of each section.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		int section = getSectionForPosition(position);
		// The header shows only on the row that getPositionForSection reports for its section. If
		// that method returned some row other than the first, the header would appear mid-section.
		boolean displaySectionHeaders = getPositionForSection(section) == position;
		bindSectionHeader(res, position, displaySectionHeaders);
		return res;
	}

	/**
	 * This is how you put your data into your own list-row style. It is highly
	 * recommended that you design this list-row with the following
	 * suggestions.
	 * <ol>
	 * <li>Have this style be a RelativeLayout</li>
	 * <li>Preferably add as a first element a TextView (in your list-row style)
	 * that is the section header</li>
	 * <li>In that section header, include {@code margin*}</li>
	 * <li>If you do not follow the second suggestion, know that your pinned
	 * header will be in front of your views</li>
	 * </ol>
	 * This method is much similar to
	 * {@link #getView(int, View, ViewGroup)}, in that there will be no
	 * additional configuration pertaining to the section header. See
	 * {@link #getView(int, View, ViewGroup)} for implementation details.
	 * 
	 * @param parent
	 *            This is basically the ListView.
	 * 
	 * @see #getView(int, View, ViewGroup)
	 */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Hook to bind data to the appropriate section header. If
	 * displaySectionHeaders is true, the section header should be visible; else
	 * you should make the section header gone.
	 */
	protected abstract void bindSectionHeader(View view, int position,
			boolean displaySectionHeaders);


	/**
	 * Sections as pairs of a key string and that section's items. isExist walks this list.
	 */
	public abstract List<Pair<String,List<T>>> getData();
	
	/**
	 * Returns false when the data or the city is empty. Matching is exact and case-sensitive
	 * against SimpleCity.cityName.
	 */
	public boolean isExist(String city){
		if(CheckUtils.isEmpty(getData()) || CheckUtils.isEmpty(city)){
			return false;
		}
		for(Pair<String, List<T>> pair : getData()){
			// Sections whose item list CheckUtils reports as empty are skipped rather than ending
			// the search.
			if(CheckUtils.isEmpty(pair.second)){
				continue;
			}
			for(T t : pair.second){
				if(t instanceof SimpleCity){
					SimpleCity sc = (SimpleCity)t;
					if(city.equals(sc.cityName)){
						return true;
					}
				}else {
					// The first item that is not a SimpleCity ends the whole search with false.
					// Adapters of other item types therefore never report a match.
					return false;
				}
			}
		}
		return false;
	}

}
