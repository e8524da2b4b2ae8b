/*
 * Backs a list of Bundle rows, one row per entry, where a null entry shows an empty-state view and
 * any other entry is drawn in the layout chosen by the current ListType. getView inflates or
 * reuses a row and caches its child views in a ViewHolderStatistics. It then starts an
 * asynchronous logo load keyed by position and fills the texts from the Bundle. Search types also
 * get a follow button driven by FocusManager, which writes the new state back into the row's
 * Bundle. A row click passes a Bundle built from the row to EventCenter.doEvent.
 */
package com.zenbetra.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.AsyncImageLoader;
import com.drateto.util.FocusManager;
import com.drateto.util.Utility;
import com.zenbetra.R;

import java.util.Vector;

public class AdapterList extends BaseAdapter {

	/**
	 * Supplies the layout inflater, resources and the stored "Id" lookup, and hosts the fragment
	 * manager passed to EventCenter.
	 */
	private FragmentActivity activity;

	/**
	 * The adapter's own copy of the rows; entries are shared Bundles, so writes to "IsFollowed"
	 * reach the caller's Bundle objects.
	 */
	private Vector<Bundle> item;
	
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	
	/**
	 * Picks the layout, the text fields and the click target for every row at once; the view type
	 * reflects it.
	 */
	private ListType listType;
	
	/**
	 * View type numbers: 0 for a null row, and 1 plus the ListType ordinal for real rows, e.g.
	 * INVESTOR_SEARCH (ordinal 3) gives type 4.
	 */
	final int NORMAL = 1, NO_DATA = 0;
	
    private Fragment fragment;
	
	public AdapterList(FragmentActivity activity, Fragment fragment, Vector<Bundle> item
			, ListType listType) {
		// Copies the given rows into a new Vector, so later adds or removes on the caller's Vector
		// do not change this adapter.
		this.item = new Vector<Bundle>();
		this.activity = activity;
		this.fragment = fragment;
		this.listType = listType;
		this.item.clear();
		for(int i = 0 ; i < item.size() ; i++)
			this.item.addElement(item.get(i));
	
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Each list type inflates its own layout, so each recycles apart: after setListType a row is
		// never handed a view, and a holder, built for another type.
		return NORMAL + ListType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry maps to the empty view; a non-null row maps to the number of the current
		// list type.
		return item.get(position) == null ? NO_DATA : NORMAL + listType.ordinal();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (getItemViewType(position) == NO_DATA) {

			// The empty view is inflated on every call and never reused or given a holder.
			convertView = activity.getLayoutInflater().inflate(
					R.layout.listview_empty_view, parent, false);

		} else {

			final Bundle bundle = item.get(position);
			
			final ViewHolderStatistics holder;
			
			// Reuses the cached holder only when the recycled view carries one.
			if (convertView != null && convertView.getTag() instanceof ViewHolderStatistics) {

				// Search rows are always inflated anew
				if(listType == ListType.COMPANY_SEARCH) {
					
					holder = new ViewHolderStatistics();
					
					convertView = activity.getLayoutInflater().inflate(R.layout.search_company_listview_item, parent, false);
					
					holder.textTitle1 = ((TextView) convertView.findViewWithTag("TextTitle1"));
					holder.textTitle2 = ((TextView) convertView.findViewWithTag("TextTitle2"));
					holder.imageLogo = ((ImageView) convertView.findViewWithTag("ImageLogo"));
					
				} else if(listType == ListType.INVESTOR_SEARCH) {
					
					holder = new ViewHolderStatistics();
					
					convertView = activity.getLayoutInflater().inflate(R.layout.search_investor_listview_item, parent, false);
					
					holder.imageVip = ((ImageView) convertView.findViewWithTag("ImageVip"));
					holder.textTitle = ((TextView) convertView.findViewWithTag("NickName"));
					holder.imageLogo = ((ImageView) convertView.findViewWithTag("ImageLogo"));
					
				} else
					
					holder = ((ViewHolderStatistics) convertView.getTag());
				
				// Retags the logo with this position so a late image callback for an earlier
				// position no longer matches and is dropped.
				holder.imageLogo.setTag("ImageLogo"+String.valueOf(position));
				
			} else {

				// Fresh inflation path: fills only the holder fields that the chosen layout has;
				// the others stay null and are not touched later for that type.
				holder = new ViewHolderStatistics();
				
				if(listType == ListType.COMPANY_LIST) {
					
					convertView = activity.getLayoutInflater().inflate(R.layout.question_statistics_listview_item, parent, false);

					holder.textTitle1 = ((TextView) convertView.findViewWithTag("TextTitle1"));
					holder.textTitle2 = ((TextView) convertView.findViewWithTag("TextTitle2"));
					
				} else if(listType == ListType.INVESTOR_LIST || listType == ListType.INVESTOR_ASK_COUNT
						|| listType == ListType.INVESTOR_FOLLOW_COUNT) {
					
					convertView = activity.getLayoutInflater().inflate(R.layout.investor_statistics_listview_item, parent, false);
					
					holder.imageVip = ((ImageView) convertView.findViewWithTag("ImageVip"));
					holder.textTitle = ((TextView) convertView.findViewWithTag("TextTitle"));
					holder.textDetail1 = ((TextView) convertView.findViewWithTag("TextDetail1"));
					holder.textDetail2 = ((TextView) convertView.findViewWithTag("TextDetail2"));
					
				} else if(listType == ListType.COMPANY_SEARCH) {
					
					convertView = activity.getLayoutInflater().inflate(R.layout.search_company_listview_item, parent, false);

					holder.textTitle1 = ((TextView) convertView.findViewWithTag("TextTitle1"));
					holder.textTitle2 = ((TextView) convertView.findViewWithTag("TextTitle2"));
					
				} else if(listType == ListType.INVESTOR_SEARCH) {
					
					convertView = activity.getLayoutInflater().inflate(R.layout.search_investor_listview_item, parent, false);
					
					holder.imageVip = ((ImageView) convertView.findViewWithTag("ImageVip"));
					holder.textTitle = ((TextView) convertView.findViewWithTag("NickName"));
					
				}
				
				// Must run before the retag on the next line, because the lookup relies on the
				// layout's original "ImageLogo" tag.
				holder.imageLogo = ((ImageView) convertView.findViewWithTag("ImageLogo"));
				holder.imageLogo.setTag("ImageLogo"+String.valueOf(position));

				// Stores the holder on the view so a later call for a recycled view of this type
				// can skip the lookups.
				convertView.setTag(holder);
				
			}

			// Clears any logo left over from the row this view last showed, so nothing stale
			// appears while the new one loads.
			holder.imageLogo.setImageDrawable(null);
			
			if(listType == ListType.COMPANY_LIST || listType == ListType.COMPANY_SEARCH) {
				
				// Loads the company logo in COMPANY mode; the last argument is the tag the
				// callback receives back.
				asyncImageLoader.loadDrawable(bundle.getString("CompanyImageUrl"),AsyncImageLoader.COMPANY,
						new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable drawable, String viewTag) {
						
						// Sets the drawable only if the view still carries the tag of the position
						// that asked for it.
						if(viewTag.equals(holder.imageLogo.getTag()))
							holder.imageLogo.setImageDrawable(drawable);
					}
				}, "ImageLogo"+String.valueOf(position));
				
				holder.textTitle1.setText(bundle.getString("StockID"));
				holder.textTitle1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				holder.textTitle2.setText(bundle.getString("CompanyShortName"));
				holder.textTitle2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				
			} else if(listType == ListType.INVESTOR_LIST || listType == ListType.INVESTOR_ASK_COUNT
					|| listType == ListType.INVESTOR_FOLLOW_COUNT || listType == ListType.INVESTOR_SEARCH) {
				
				// Uses loader mode MY when the row is the signed-in user, matched against the
				// stored "Id", and mode USER otherwise. InvestorID must be present or this throws.
				int type = bundle.getString("InvestorID").equals(Utility.getKVMapData(activity, "Id"))? AsyncImageLoader.MY : AsyncImageLoader.USER;
				
				asyncImageLoader.loadDrawable(bundle.getString("InvestorImageUrl"),type,
						new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable drawable, String viewTag) {
						
						if(viewTag.equals(holder.imageLogo.getTag()))
							holder.imageLogo.setImageDrawable(drawable);
					}
				}, "ImageLogo"+String.valueOf(position));
				
				// Any InvestorType other than "0" shows the badge; the key must be present or
				// equals throws.
				if(!bundle.getString("InvestorType").equals("0")) {
					
					holder.imageVip.setImageResource(R.drawable.investor_v);
					holder.imageVip.setVisibility(View.VISIBLE);
					
				} else
					holder.imageVip.setVisibility(View.INVISIBLE);
				
				holder.textTitle.setText(bundle.getString("InvestorNickName"));
				holder.textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				
				if(listType == ListType.INVESTOR_LIST || listType == ListType.INVESTOR_ASK_COUNT
						|| listType == ListType.INVESTOR_FOLLOW_COUNT) {
					
					// Each detail line is a label from resources followed by the raw count string
					// from the Bundle.
					holder.textDetail1.setText(activity.getResources().getString(R.string.question_number) + bundle.getString("AskCount"));
					holder.textDetail2.setText(activity.getResources().getString(R.string.interset_number) + bundle.getString("BeFollowedCount"));
					
				}
				
				// Colors are set on every bind because recycled views keep the colors of their
				// last row; the detail matching the list type, asks or followers, gets the blue.
				if(listType == ListType.INVESTOR_FOLLOW_COUNT) {
					holder.textDetail1.setTextColor(Color.BLACK);
					holder.textDetail2.setTextColor(0xFF0037B5);
				} else if(listType == ListType.INVESTOR_ASK_COUNT) {
					holder.textDetail1.setTextColor(0xFF0037B5);
					holder.textDetail2.setTextColor(Color.BLACK);
				} else if(listType == ListType.INVESTOR_LIST) {
					holder.textDetail1.setTextColor(Color.BLACK);
					holder.textDetail2.setTextColor(Color.BLACK);
				}
				
			}
			
			if(listType == ListType.COMPANY_SEARCH || listType == ListType.INVESTOR_SEARCH) {
				
				// A new FocusManager is made for every bind of a search row.
				final FocusManager focusManager = new FocusManager(activity);
				
				final Button addFocusButton = (Button) convertView.findViewWithTag("AddFocuse");
				final LinearLayout progressBarLinearLayout = (LinearLayout) convertView.findViewById(R.id.add_focus_progress_bar);
				
				final boolean isCompanyType;
				
				if(listType == ListType.COMPANY_SEARCH)
					isCompanyType = true;
				 else
					isCompanyType = false;

				// Reads the follow state case-insensitively; a missing "IsFollowed" key throws
				// here.
				if(bundle.getString("IsFollowed").equalsIgnoreCase("true")) {
					addFocusButton.setText(R.string.cancel_focuse);
					addFocusButton.setBackgroundResource(R.drawable.gray_button);
				} else {
					addFocusButton.setText(R.string.add_focuse);
					addFocusButton.setBackgroundResource(R.drawable.yellow_button);
				}
				
				// Company search rows follow by CompanyID, investor search rows by InvestorID.
				final String focusID;
				
				if(isCompanyType)
					focusID = bundle.getString("CompanyID");
				else
					focusID = bundle.getString("InvestorID");

				// Hides the button on the signed-in user's own investor row; company rows always
				// show it.
				if(!isCompanyType && focusID.equals(Utility.getKVMapData(activity, "Id")))
					addFocusButton.setVisibility(View.INVISIBLE);
				else
					addFocusButton.setVisibility(View.VISIBLE);
				
				// Resets the progress bar, which a recycled view may still be showing from an
				// earlier click.
				progressBarLinearLayout.setVisibility(View.GONE);
				
				// The listener is replaced on each bind, so it always acts on the Bundle and id of
				// the row now shown.
				addFocusButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {					
							
						// Swaps the button for the progress bar until FocusManager reports back.
						progressBarLinearLayout.setVisibility(View.VISIBLE);
						addFocusButton.setVisibility(View.GONE);
						
						// Checks the Bundle at click time rather than at bind time, so a second
						// click after a success takes the opposite action.
						if(bundle.getString("IsFollowed").equalsIgnoreCase("true")) {
							
							focusManager.unregisterFocus(isCompanyType, focusID, "", new FocusManager.FocusActionListener() {
								@Override
								public void notifyFocusStatus(int type, final String id) {
									// Ignores reports for other ids; for this id the button comes
									// back whether or not the request succeeded.
									if(focusID.equals(id)) {
										progressBarLinearLayout.setVisibility(View.GONE);
										addFocusButton.setVisibility(View.VISIBLE);
										if(type == FocusManager.DEL_FOCUS_SUCCESS) {
											
											// Only on success are the shared subject, the Bundle
											// and the button label changed; on failure the row
											// keeps its earlier state.
											AppInfo.subject.doStatus(isCompanyType ? Subject.SubjectType.COMPANY : Subject.SubjectType.USER, id
													, false);
											bundle.putString("IsFollowed", "false");											
											addFocusButton.setText(R.string.add_focuse);
											addFocusButton.setBackgroundResource(R.drawable.yellow_button);
										} 
									}
								}
							});
							
						} else {
							
							focusManager.registerFocus(isCompanyType, focusID, "", new FocusManager.FocusActionListener() {
								
								@Override
								public void notifyFocusStatus(int type, final String id) {
									// Same id check as the unfollow path; the button is restored
									// before the success test.
									if(focusID.equals(id)) {
										progressBarLinearLayout.setVisibility(View.GONE);
										addFocusButton.setVisibility(View.VISIBLE);
										if(type == FocusManager.ADD_FOCUS_SUCCESS) {
											
											AppInfo.subject.doStatus(isCompanyType ? Subject.SubjectType.COMPANY : Subject.SubjectType.USER, id
													, true);
											
											bundle.putString("IsFollowed", "true");											
											addFocusButton.setText(R.string.cancel_focuse);
											addFocusButton.setBackgroundResource(R.drawable.gray_button);
											
										} 
										
									}
								}
							});
							
						}
						
					}
				});		
				
			}
						
			// Row click builds a new Bundle holding only the fields the next screen needs and
			// hands it to EventCenter with the container id.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(listType == ListType.COMPANY_LIST || listType == ListType.COMPANY_SEARCH) {
						
						Bundle tempBundle = new Bundle();
						// Company rows ask for a "changeCompanyMenu" event with "First" set to
						// true.
						tempBundle.putBoolean("First", true);
						tempBundle.putString("StockID", bundle.getString("StockID"));
						tempBundle.putString("CompanyID", bundle.getString("CompanyID"));
						tempBundle.putString("CompanyShortName", bundle.getString("CompanyShortName"));
						
						EventCenter.doEvent(activity, activity.getSupportFragmentManager(), R.id.realtabcontent, "changeCompanyMenu"
								, tempBundle, fragment);
						
					}
						
					else if(listType == ListType.INVESTOR_LIST || listType == ListType.INVESTOR_ASK_COUNT
							|| listType == ListType.INVESTOR_FOLLOW_COUNT || listType == ListType.INVESTOR_SEARCH) {

						Bundle tempBundle = new Bundle();
						// Investor rows ask for a "changeSingleMenu" event naming
						// "doInvestorDetailInfo".
						tempBundle.putString("Single", "doInvestorDetailInfo");
						tempBundle.putString("InvestorNickName", bundle.getString("InvestorNickName"));
						tempBundle.putString("InvestorID", bundle.getString("InvestorID"));
						
						EventCenter.doEvent(activity, activity.getSupportFragmentManager(), R.id.realtabcontent, "changeSingleMenu"
								, tempBundle, fragment);
						
					}
					
				}
			});
			
		}
		
		return convertView;
		
	}
	
	/**
	 * Replaces the rows with a copy of the given Vector; callers must still call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setItem(Vector<Bundle> item) {

		this.item.clear();
		for (int i = 0; i < item.size(); i++)
			this.item.addElement(item.get(i));

	}

	public void clearImageCache() {
		// Clears the loader's cache.
		asyncImageLoader.clear();
	}
	
	public void setListType(ListType listType) {
		// Changes the layout and fields for all rows on the next bind; rows already on screen keep
		// their old look until redrawn.
		this.listType = listType;
	}
	
	/**
	 * The order of these values fixes the view type numbers, so reordering them changes which
	 * recycled views each type gets.
	 */
	public enum ListType {
		COMPANY_LIST, INVESTOR_LIST, COMPANY_SEARCH, INVESTOR_SEARCH
		, INVESTOR_ASK_COUNT, INVESTOR_FOLLOW_COUNT;
		
	}
	
}
