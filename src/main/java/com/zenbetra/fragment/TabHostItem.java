/*
 * Acts as one tab's page: on its first view creation it reads its arguments, copies the menu
 * arrays and any optional extras into a new bundle, and passes the first event name with that
 * bundle to EventCenter.doEvent, targeting R.id.realtabcontent. The arguments take one of three
 * shapes, checked in the order Group, Child, Single. The isEventDispatched flag limits the
 * dispatch to once per view, and onDestroyView clears the flag again for tabs flagged "Menu".
 */
package com.zenbetra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.R;

import java.util.Vector;

public class TabHostItem extends Fragment {

	/**
	 * Cast in onAttach, so the hosting activity must be a FragmentActivity.
	 */
	private FragmentActivity activity;
	private View layout;
	private String[] group;
	/**
	 * Each entry here is appended on every dispatch, and index 0 stays the first array added since
	 * the fragment was created.
	 */
	private Vector<String[]> child = new Vector<String[]>();
	/**
	 * Each entry runs in step with child, one event array per group in group order; get(0)[0] is
	 * the event that gets dispatched.
	 */
	private Vector<String[]> childEvent = new Vector<String[]>();
	
	// Set once the content event has been dispatched for the current view
	private boolean isEventDispatched = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new layout is inflated on every call, but content is dispatched only while the flag is
		// clear.
		layout = inflater.inflate(R.layout.activity_style_tabhost_main, container, false);
		if (!isEventDispatched) {
			// The flag is set before dispatching, so the dispatch runs only once for this view.
			isEventDispatched = true;
			Bundle bundle = new Bundle();
			// getArguments() must be non-null here; TabHost always passes a bundle when adding a
			// tab.
			if (this.getArguments().containsKey("Group")) {
				group = this.getArguments().getStringArray("Group");
				bundle.putStringArray("Group", group);
	            // With groups {"A","B"}, child receives the arrays under "A" and "B", and
	            // childEvent receives those under "A_EVENT" and "B_EVENT". The bundle gets "Group"
	            // plus all six keys, including "A_KEY" and "B_KEY", which are forwarded but not
	            // kept in the vectors.
	            for (int index = 0; index < group.length; index++) {
	                child.addElement(this.getArguments().getStringArray(group[index]));
	                bundle.putStringArray(group[index], this.getArguments().getStringArray(group[index]));
	                childEvent.addElement(this.getArguments().getStringArray(group[index] + "_EVENT"));
	                bundle.putStringArray(group[index] + "_EVENT", this.getArguments().getStringArray(group[index] + "_EVENT"));
	                bundle.putStringArray(group[index] + "_KEY", this.getArguments().getStringArray(group[index] + "_KEY"));
	            }
			} else if (this.getArguments().containsKey("Child")) {
				// The single-list shape adds exactly one child array and one event array, and
				// forwards the three "Child" keys unchanged.
				child.addElement(this.getArguments().getStringArray("Child"));
                bundle.putStringArray("Child", this.getArguments().getStringArray("Child"));
                childEvent.addElement(this.getArguments().getStringArray("ChildEvent"));
                bundle.putStringArray("ChildEvent", this.getArguments().getStringArray("ChildEvent"));
                bundle.putStringArray("ChildKey", this.getArguments().getStringArray("ChildKey"));
			} else if (this.getArguments().containsKey("Single")) {
				// Wrapping the name in a one-element array lets the shared dispatch read it as
				// childEvent.get(0)[0].
				String[] event = { this.getArguments().getString("Single") };
				childEvent.addElement(event);
			}
			// When none of the three shape keys is present, childEvent stays empty, nothing is
			// dispatched, and only the bare layout is returned.
			if (!childEvent.isEmpty()) {
				
				// Each optional extra is copied only if its key is present, keeping its type as
				// boolean, int or String, so keys that are absent stay absent instead of becoming
				// default values.
				if (this.getArguments().containsKey("SubjectID")) {
					String subjectID = this.getArguments().getString("SubjectID");
					bundle.putString("SubjectID", subjectID);
				}
				if (this.getArguments().containsKey("First")) {
					boolean first = this.getArguments().getBoolean("First");
					bundle.putBoolean("First", first);
				}
				if (this.getArguments().containsKey("CompanyID")) {
					String companyID = this.getArguments().getString("CompanyID");
					bundle.putString("CompanyID", companyID);
				}
				if (this.getArguments().containsKey("StockID")) {
					String stockID = this.getArguments().getString("StockID");
					bundle.putString("StockID", stockID);
				}
				if (this.getArguments().containsKey("CompanyShortName")) {
					String companyShortName = this.getArguments().getString("CompanyShortName");
					bundle.putString("CompanyShortName", companyShortName);
				}
				if (this.getArguments().containsKey("InvestorID")) {
					String investorID = this.getArguments().getString("InvestorID");
					bundle.putString("InvestorID", investorID);
				}
				if (this.getArguments().containsKey("InvestorNickName")) {
					String investorNickName = this.getArguments().getString("InvestorNickName");
					bundle.putString("InvestorNickName", investorNickName);
				}
				if (this.getArguments().containsKey("Message")) {
					String message = this.getArguments().getString("Message");
					bundle.putString("Message", message);
				}
				if (this.getArguments().containsKey("NoAnswer")) {
					boolean noAnswer = this.getArguments().getBoolean("NoAnswer");
					bundle.putBoolean("NoAnswer", noAnswer);
				}
				if (this.getArguments().containsKey("InvestorImageUrl")) {
					String investorImageUrl = this.getArguments().getString("InvestorImageUrl");
					bundle.putString("InvestorImageUrl", investorImageUrl);
				}
				if (this.getArguments().containsKey("CertStatus")) {
					int certStatus = this.getArguments().getInt("CertStatus");
					bundle.putInt("CertStatus", certStatus);
				}
				if (this.getArguments().containsKey("InvestorNickName")) {
					String investorNickName = this.getArguments().getString("InvestorNickName");
					bundle.putString("InvestorNickName", investorNickName);
				}
				if (this.getArguments().containsKey("CompanyShortName")) {
					String companyShortName = this.getArguments().getString("CompanyShortName");
					bundle.putString("CompanyShortName", companyShortName);
				}
				if (this.getArguments().containsKey("QuestionTime")) {
					String questionTime = this.getArguments().getString("QuestionTime");
					bundle.putString("QuestionTime", questionTime);
				}
				if (this.getArguments().containsKey("QuestionContent")) {
					String questionContent = this.getArguments().getString("QuestionContent");
					bundle.putString("QuestionContent", questionContent);
				}
				if (this.getArguments().containsKey("ReplyContent")) {
					String replyContent = this.getArguments().getString("ReplyContent");
					bundle.putString("ReplyContent", replyContent);
				}
				if (this.getArguments().containsKey("CompanyImageUrl")) {
					String companyImageUrl = this.getArguments().getString("CompanyImageUrl");
					bundle.putString("CompanyImageUrl", companyImageUrl);
				}
				if (this.getArguments().containsKey("ReplyTime")) {
					String replyTime = this.getArguments().getString("ReplyTime");
					bundle.putString("ReplyTime", replyTime);
				}
				if (this.getArguments().containsKey("ReplyIsGraded")) {
					boolean replyIsGraded = this.getArguments().getBoolean("ReplyIsGraded");
					bundle.putBoolean("ReplyIsGraded", replyIsGraded);
				}
				if (this.getArguments().containsKey("ReplyIsAddFavor")) {
					boolean replyIsAddFavor = this.getArguments().getBoolean("ReplyIsAddFavor");
					bundle.putBoolean("ReplyIsAddFavor", replyIsAddFavor);
				}
				if (this.getArguments().containsKey("Source")) {
					String source = this.getArguments().getString("Source");
					bundle.putString("Source", source);
				}
				if (this.getArguments().containsKey("InvestorType")) {
					String investorType = this.getArguments().getString("InvestorType");
					bundle.putString("InvestorType", investorType);
				}
				if (this.getArguments().containsKey("ShowCert")) {
					boolean showCert = this.getArguments().getBoolean("ShowCert");
					bundle.putBoolean("ShowCert", showCert);
				}
				
				// This dispatches the first event of the first group, the first "ChildEvent"
				// entry, or the Single name. For the Home tab, that is element 0 of the array
				// under groups[0] + "_EVENT".
				EventCenter.doEvent(this.activity, this.activity.getSupportFragmentManager(), R.id.realtabcontent,
						childEvent.get(0)[0], bundle, this);
			}
		}
		return layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroyView() {
		// getBoolean with default false treats a missing "Menu" key as not a menu tab.
		super.onDestroyView();
		// Menu tabs dispatch their content event again when the view is recreated
		if (this.getArguments().getBoolean("Menu", false)) {
			// Items without "Menu" keep isEventDispatched set, so a recreated view comes back empty without
			// dispatching.
			isEventDispatched = false;
		}
	}
	
}
