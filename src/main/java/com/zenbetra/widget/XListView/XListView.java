/*
 * A list that turns vertical drags into a growing header, which starts a refresh when released,
 * and an upward-pull counter, which starts a load-more when released. The header's visible size is
 * the height of headerContent's layout params. The pullRefreshing and pullLoading flags block
 * repeat calls until the owner calls stopRefresh or stopLoadMore.
 */
package com.zenbetra.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetra.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. Pulling the header down past
 * its height and letting go refreshes; a tap on the footer, or pulling up at the end, loads more.
 * The owner calls stopRefresh / stopLoadMore when its data has arrived.
 */
public class XListView extends ListView {
	/**
	 * The header grows by drag distance divided by this value. A 90 px drag adds 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private View headerView;
	private View headerContent;
	private ImageView headerArrow;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private View footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;

	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	/**
	 * This stays true from release until stopRefresh. While it is true, touches neither resize the
	 * header nor start another refresh.
	 */
	private boolean pullRefreshing;
	private boolean pullLoading;
	/**
	 * The value -1 means no previous point is known. The first move after it gives a delta of 0.
	 */
	private float lastY = -1;
	/**
	 * This accumulates upward finger travel while the last item is visible. It is reset on every
	 * down and release.
	 */
	private float pullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		// The header is added as not selectable, so taps on it are not reported as item clicks.
		addHeaderView(headerView, null, false);
		// The header starts collapsed to height 0. Any drag only ever changes headerContent's
		// height.
		setHeaderHeight(0);

		footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// Taps on the footer go through the same guard as pulls, so a tap during a load does
		// nothing.
		footerContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		// The footer row stays in the list but its content is hidden until setPullLoadEnable shows
		// it.
		footerContent.setVisibility(View.GONE);
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
	}

	public void disablePullRefreash() {
		refreshListener = null;
		// Collapsing here hides a header that was mid-pull when refreshing is turned off.
		setHeaderHeight(0);
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
		// This clears a load left in progress, so a listener set again can load right away.
		pullLoading = false;
		footerContent.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void disablePullLoad() {
		loadMoreListener = null;
		footerContent.setVisibility(View.GONE);
	}

	/** Ends a refresh; a non-empty time is shown as the last update. */
	public void stopRefresh(String time) {
		pullRefreshing = false;
		// This hides the header that the release step held open at readyHeight.
		setHeaderHeight(0);
		headerArrow.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		if (time != null && time.length() > 0) {
			headerTime.setText(time);
		}
	}

	public void stopLoadMore() {
		pullLoading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void setHeaderHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Upward drags can compute negative heights, and this clamps them to a collapsed header.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	private int readyHeight() {
		// The release threshold is 60 dp in pixels, which is 120 px at density 2.
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void startLoadMore() {
		// The pullLoading guard drops extra taps and pulls while a load is running. With no
		// listener nothing happens.
		if (loadMoreListener != null && !pullLoading) {
			pullLoading = true;
			footerHint.setText(R.string.xlistview_header_hint_loading);
			footerProgress.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// A new gesture starts from this point with no upward pull counted.
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// This covers moves that arrive without a preceding down seen by this view.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header branch runs when the top item is visible and the finger moves down, or
			// when a header is already open. The second case lets an upward move shrink it again.
			if (refreshListener != null && !pullRefreshing && getFirstVisiblePosition() == 0
					&& (headerContent.getLayoutParams().height > 0 || deltaY > 0)) {
				// The height comes from adding the scaled delta to the current height. For
				// example, 100 px plus a 36 px move gives 100 + 20 = 120 px.
				int height = headerContent.getLayoutParams().height + (int) (deltaY / OFFSET_RADIO);
				setHeaderHeight(height);
				headerHint.setText(height > readyHeight() ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeping the first row selected pins the list to its top while the header grows,
				// instead of letting it scroll.
				setSelection(0);
			} else if (loadMoreListener != null && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the travel. Two moves of -50 and
				// -80 give a pullUp of 130.
				pullUp -= deltaY;
				footerHint.setText(pullUp > readyHeight() ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every action other than down and move ends the gesture, including up and cancel.
		default:
			lastY = -1;
			if (refreshListener != null && !pullRefreshing && headerContent.getLayoutParams().height > 0) {
				// Releasing past the threshold starts a refresh, while a shorter pull collapses
				// the header again.
				if (headerContent.getLayoutParams().height > readyHeight()) {
					pullRefreshing = true;
					// The header is held open at the threshold height as the loading area until
					// stopRefresh collapses it.
					setHeaderHeight(readyHeight());
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					refreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (pullUp > readyHeight()) {
				startLoadMore();
			}
			pullUp = 0;
			break;
		}
		// The event is always passed on, so normal scrolling and item clicks still happen
		// alongside the pull handling.
		return super.onTouchEvent(ev);
	}
}
