/*
 * Shows one question with its answer, and lets the user reload it, grade and favorite the answer,
 * and share it to two microblog services. onAttach copies the fragment arguments into item and
 * takes four request objects from them. onResume styles the title bar and calls setData, which
 * builds every view from item. Request callbacks and observer notifications update item and post
 * codes to handler; its callback reruns setData, setScroeView or setFavoriteView, shows a toast,
 * or hides the progress bar. The observer registration made in onAttach is removed in onDetach.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.util.AppInfo;
import com.drateto.util.AsyncImageLoader;
import com.drateto.util.AsyncImageLoader.ImageCallback;
import com.drateto.util.DratetoLog;
import com.drateto.util.PhoneInfo;
import com.drateto.util.QQAccessTokenKeeper;
import com.drateto.util.SinaAccessTokenKeeper;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.TestTabActivity;
import com.zenbetra.fragment.EventCenter;
import com.zenbetra.fragment.IObserver;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ResponseData;
import com.zenbetra.fragment.Subject.SubjectType;
import com.zenbetra.fragment.ViewHolderQuestionQuery;
import com.zenbetra.widget.CustomClickSpan;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Implements IObserver so that AppInfo.subject can report praise and favorite changes, each keyed
 * by a subject id, to this screen.
 */
public class QuestionContent extends Fragment implements IObserver {
	/**
	 * Set in onAttach. It is cast to FragmentActivity for EventCenter, and its getParent() is cast
	 * to TestTabActivity in onResume, so the host must meet both types.
	 */
	private Activity activity;
	/**
	 * Overlay shown before each request and hidden by handler message 7 when the response arrives.
	 */
	private RelativeLayout progressBar;
	/**
	 * The view tagged ViewTitle inside view_title. It is found in onCreateView, so onResume
	 * depends on onCreateView having run first.
	 */
	private View title;
	private View layout;

	/**
	 * Holds the shown question's fields. Click listeners read it when they are clicked, not when
	 * they are built, so they see the bundle that a reload or status change put here.
	 */
	private Bundle item = new Bundle();
	/**
	 * Cleared in onDestroyView, once the views its callbacks paint are gone.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	/**
	 * Taken from the arguments. 1709 reloads the question, 1601 grades the answer, 1604 adds a
	 * favorite and 1605 removes one.
	 */
	private IRequest r1709, r1601, r1604, r1605;

	/**
	 * Share text built by setData in the answered branch only. Until that branch runs it stays
	 * empty, and the share screens receive it under the "Message" key.
	 */
	private String shortMessage = "";

	/**
	 * Only events whose id equals item's SubjectID change item. Other questions' events are
	 * dropped. The redraw is posted to handler rather than run here, so it happens on the
	 * handler's looper thread.
	 */
	@Override
	public void statusChange(SubjectType type, String id, boolean isStatus) {
		if (type == SubjectType.PRAISE) {
			if (item.getString("SubjectID").equals(id)) {
				item.putBoolean("ReplyIsGraded", isStatus);
				// Message 1 redraws just the score icon and listener, not the whole content.
				handler.sendEmptyMessage(1);
			}
		} else if (type == SubjectType.FAVORITE) {
			if (item.getString("SubjectID").equals(id)) {
				item.putBoolean("ReplyIsAddFavor", isStatus);
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Reload notifications from the subject do nothing here; this screen refreshes only through
	 * its own title-bar button.
	 */
	@Override
	public void reload() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// A copy: a reload clears item, and the arguments must still hold the question when the
		// screen is restored.
		item = new Bundle(getArguments());
		// Each cast assumes the arguments carry a Serializable IRequest under these keys; a
		// missing key leaves the field null.
		r1709 = (IRequest) getArguments().getSerializable("R1709");
		r1601 = (IRequest) getArguments().getSerializable("R1601");
		r1604 = (IRequest) getArguments().getSerializable("R1604");
		r1605 = (IRequest) getArguments().getSerializable("R1605");

		// Paired with removeObserver in onDetach, so notifications stop once the fragment leaves
		// its activity.
		AppInfo.subject.registerObserver(this, SubjectType.PRAISE);
		AppInfo.subject.registerObserver(this, SubjectType.FAVORITE);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		AppInfo.subject.removeObserver(this, SubjectType.PRAISE);
		AppInfo.subject.removeObserver(this, SubjectType.FAVORITE);
	}

	/**
	 * Screens 480 pixels wide or narrower get the small layout. For example, a 480-pixel screen
	 * uses fragment_question_content2_small and a 720-pixel screen uses the regular one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		if (PhoneInfo.widthPixels <= 480) {
			v = inflater.inflate(R.layout.fragment_question_content2_small, container, false);
		} else {
			v = inflater.inflate(R.layout.fragment_question_content2, container, false);
		}

		layout = v;
		title = layout.findViewById(R.id.view_title).findViewWithTag("ViewTitle");

		// Returning true consumes every touch that reaches the root, so taps on empty areas are
		// not passed to views behind this fragment.
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		progressBar = (RelativeLayout) v.findViewWithTag("ProgressBar");
		// The visible bar swallows touches, which blocks taps on the buttons under it while a
		// request is running.
		progressBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		asyncImageLoader.clear();
	}

	/**
	 * The title bar and the content are rebuilt on every resume. This reflects any change made to
	 * item while the fragment was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();

		((TextView) title.findViewById(R.id.text_title)).setText(activity.getResources().getString(
				R.string.question_content));

		((Button) title.findViewWithTag("btnTitleLeft")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Container id 0 is passed because going back needs no target container.
				EventCenter.doEvent((FragmentActivity) activity,
						((FragmentActivity) activity).getSupportFragmentManager(), 0, "backFragment", null,
						QuestionContent.this);
			}
		});

		//fix style of back button
		EventCenter.setButtonStyle(
				activity,
				(LinearLayout) title.findViewById(R.id.view_title_left),
				(Button) title.findViewWithTag("btnTitleLeft"), "backFragment");
		
		// The right title button becomes a 30 dp reload button. At density 2.0 it is 60 by 60
		// pixels.
		Button reload = (Button) title.findViewWithTag("btnTitleRight");
		reload.setLayoutParams(new LinearLayout.LayoutParams((int) (30.0f * PhoneInfo.density),
				(int) (30.0f * PhoneInfo.density)));
		reload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message 7 from the request callback hides the bar again.
				progressBar.setVisibility(View.VISIBLE);
				initData();
			}
		});

		// drawable stays null, so the two setCompoundDrawables calls below remove any icons from
		// the title text. Theme 1 leaves them in place.
		Drawable drawable = null;
		if (AppInfo.themeStyle == 1) {
			reload.setBackgroundResource(R.drawable.ic_bl_ref);
			title.setBackgroundResource(R.drawable.top_bg_blue);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xffffffff);
		} else if (AppInfo.themeStyle == 2) {
			reload.setBackgroundResource(R.drawable.ic_or_ref);
			title.setBackgroundResource(R.drawable.top_bg_orange);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xffffffff);
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		} else {
			reload.setBackgroundResource(R.drawable.ic_gr_ref);
			title.setBackgroundResource(R.drawable.top_bg_gray);
			((TextView) title.findViewById(R.id.text_title)).setTextColor(0xff3d3d3d);
			((TextView) title.findViewById(R.id.text_title)).setCompoundDrawables(null, null, drawable, null);
		}

		// Fills the views from item, which holds the arguments after onAttach or the last reload
		// response.
		setData();

		((TestTabActivity) activity.getParent()).setResultFragment(this);
	}

	/**
	 * Sends request 1709 for item's SubjectID. On OK, the response bundle replaces item and
	 * message 0 rebuilds the views. Otherwise the server message is shown as a toast.
	 */
	private void initData() {
		Hashtable<String, String> kv = new Hashtable<String, String>();
		kv.put("QuestionId", item.getString("SubjectID"));

		r1709.sendTelegram("1709", kv, new IResponse() {
			@Override
			public void callback(MyData response) {
				// Posted before the status check, so the bar hides on success and on error alike.
				handler.sendEmptyMessage(7);

				// check if is currect
				ResponseData data = (ResponseData) response;

				if (data.status.equalsIgnoreCase("OK")) {
					item.clear();
					item = data.data;

					// setData runs from handler, not inside this callback.
					handler.sendEmptyMessage(0);
				} else {
					// show error message
					if (AppInfo.josnError.equals(data.message))
						Utility.setExcptionMessage(activity, data.josnSource);

					// Message 5 carries the response text for the toast.
					Message msg = new Message();
					msg.what = 5;
					msg.obj = response.message;

					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Looks up views by tag on every call, then takes one of two branches. An answered question
	 * (NoAnswer false and non-empty ReplyContent) shows the company as title, with ask and answer
	 * blocks, score, favorite and share tools. Any other question shows the investor, and the
	 * answer block is gone.
	 */
	private void setData() {
		final ViewHolderQuestionQuery holder = new ViewHolderQuestionQuery();
		holder.viewAsk = layout.findViewWithTag("ViewAsk");
		holder.imageAsk = (ImageView) layout.findViewWithTag("ImageAsk");
		holder.textCert = (TextView) layout.findViewWithTag("TextCert");

		holder.textAskQuestioner = (TextView) layout.findViewWithTag("TextAskQuestioner");
		holder.textAskReplyer = (TextView) layout.findViewWithTag("TextAskReplyer");
		holder.textAskTime = (TextView) layout.findViewWithTag("TextAskTime");
		holder.textAskDetail = (TextView) layout.findViewWithTag("TextAskDetail");

		holder.viewAnswer = layout.findViewWithTag("ViewAnswer");
		holder.imageAnswer = (ImageView) layout.findViewWithTag("ImageAnswer");
		holder.textAnswerQuestioner = (TextView) layout.findViewWithTag("TextAnswerQuestioner");
		holder.textAnswerReplyer = (TextView) layout.findViewWithTag("TextAnswerReplyer");
		holder.textAnswerTime = (TextView) layout.findViewWithTag("TextAnswerTime");
		holder.textAnswerDetail = (TextView) layout.findViewWithTag("TextAnswerDetail");

		holder.imageHot = layout.findViewWithTag("ImageHot");

		// The image callbacks below compare their viewTag with these tags, so a loaded drawable is
		// set only on the view whose tag matches.
		holder.imageAsk.setTag("ImageAsk");
		holder.imageAnswer.setTag("ImageAnswer");

		// Both logo views are hidden in both branches.
		layout.findViewWithTag("ViewLogo").setVisibility(View.GONE);
		layout.findViewWithTag("ViewLogo2").setVisibility(View.GONE);

		// String.valueOf and append both turn a missing value into "null" instead of failing. For
		// example, QuestionTime "10:20" and Source "Web" give "10:20    Web".
		holder.textAskTime.setText(new StringBuilder(String.valueOf(item.getString("QuestionTime"))).append("    ")
				.append(item.getString("Source")).toString());

		// answered question shows the company, otherwise the investor
		if (!item.getBoolean("NoAnswer", false) && !item.getString("ReplyContent").equals("")) {
			((TextView) layout.findViewWithTag("TextTitleAskQuestioner")).setText(item
					.getString("CompanyShortName"));
			((ImageView) layout.findViewWithTag("ImageVip")).setVisibility(View.VISIBLE);
			((ImageView) layout.findViewWithTag("ImageVip")).setImageResource(R.drawable.compnay_v);
			// Tapping the header opens the company menu for this question's stock, with First set
			// to true.
			layout.findViewWithTag("ViewUser").setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle tempBundle = new Bundle();
					tempBundle.putBoolean("First", true);
					tempBundle.putString("StockID", item.getString("StockID"));
					tempBundle.putString("CompanyID", item.getString("CompanyID"));
					tempBundle.putString("CompanyShortName", item.getString("CompanyShortName"));

					EventCenter.doEvent((FragmentActivity) activity,
							((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent,
							"changeCompanyMenu", tempBundle, QuestionContent.this);
				}
			});
			// Paints the company image into imageAsk once it loads, passing "ImageAsk" as the tag
			// that the callback checks.
			asyncImageLoader.loadDrawable(item.getString("CompanyImageUrl"), AsyncImageLoader.COMPANY, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String viewTag) {
					if (viewTag.equals(holder.imageAsk.getTag())) {
						// 顯示圖片
						holder.imageAsk.setImageDrawable(imageDrawable);
					}
				}
			}, "ImageAsk");

			layout.findViewWithTag("ViewTool").setVisibility(View.VISIBLE);
			layout.findViewWithTag("ViewAskLogo").setVisibility(View.INVISIBLE);

			layout.findViewWithTag("ViewAskDetail").setBackgroundResource(R.drawable.answer_dialog2);

			// Builds "@nick 问 @company:  content". The investor span covers [0, len(text1)). The
			// company span starts 3 characters later, past " 问 ". For example, nick "ab" gives
			// text1 "@ab", length 3, so the company span for "@ABC" covers [6, 10).
			String text1 = "@" + item.getString("InvestorNickName");
			String text2 = "@" + item.getString("CompanyShortName");
			String text3 = item.getString("QuestionContent");
			SpannableStringBuilder sb = new SpannableStringBuilder(new StringBuilder(text1).append(" 问 ")
					.append(text2).append(":  ").append(text3).toString());

			Bundle tempBundle = new Bundle();
			tempBundle.putString("Single", "doInvestorDetailInfo");
			tempBundle.putString("InvestorNickName", item.getString("InvestorNickName"));
			tempBundle.putString("InvestorID", item.getString("InvestorID"));
			tempBundle.putString("EventType", "changeSingleMenu");
			// With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end extends it but text
			// at its start does not.
			sb.setSpan(new CustomClickSpan((FragmentActivity) activity, this, "", 0, text1.length(),
					tempBundle), 0, text1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			Bundle tempBundle2 = new Bundle();
			tempBundle2.putBoolean("First", true);
			tempBundle2.putString("StockID", item.getString("StockID"));
			tempBundle2.putString("CompanyID", item.getString("CompanyID"));
			tempBundle2.putString("CompanyShortName", item.getString("CompanyShortName"));
			tempBundle2.putString("EventType", "changeCompanyMenu");
			sb.setSpan(new CustomClickSpan((FragmentActivity) activity, this, "", text1.length() + 3,
					text1.length() + 3 + text2.length(), tempBundle2), text1.length() + 3, text1.length()
					+ 3 + text2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			holder.textAskDetail.setText(sb);

			// On ACTION_DOWN, finds the span under the finger and highlights it with setBG. On
			// ACTION_CANCEL, clears that highlight. Every event then goes to LinkMovementMethod,
			// which handles the click, and true is returned so the TextView keeps the whole
			// gesture.
			holder.textAskDetail.setMovementMethod(new LinkMovementMethod() {
				// Remembers the span highlighted on the last down, so a cancel can clear it.
				CustomClickSpan span;

				@Override
				public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
					int action = event.getAction();

					if (action == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						// Subtracting the padding and adding the scroll turns view coordinates
						// into text-layout coordinates, which getLineForVertical and
						// getOffsetForHorizontal expect.
						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);

						if (link.length != 0) {
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);

						// getSpans(off, off) returns the spans covering that character; the first
						// one found is highlighted.
						if (link.length != 0) {
							span = link[0];
							span.setBG(holder.textAskDetail);
						}
					} else if (action == MotionEvent.ACTION_CANCEL) {
						if (span != null) {
							span.clearBG(holder.textAskDetail);
						}
					}

					super.onTouchEvent(widget, buffer, event);
					return true;
				}
			});

			holder.viewAnswer.setVisibility(View.VISIBLE);
			holder.textAnswerQuestioner.setText(item.getString("InvestorNickName"));
			// Shows the company with its stock code in brackets, for example "ABC(1234)".
			holder.textAnswerReplyer.setText(String.format("%s(%s)", item.getString("CompanyShortName"),
					item.getString("StockID")));
			holder.textAnswerTime.setText(item.getString("ReplyTime"));

			// "答  " is 3 characters, so the span runs from 3 to 3 + nick length + 1 and covers the
			// "@nick" that follows. For nick "ab", that is [3, 6).
			text1 = "答  ";
			text2 = "@" + item.getString("InvestorNickName") + ":  " + item.getString("ReplyContent");
			SpannableStringBuilder sb1 = new SpannableStringBuilder(new StringBuilder(text1).append(text2)
					.toString());

			Bundle tempBundle1 = new Bundle();
			tempBundle1.putString("Single", "doInvestorDetailInfo");
			tempBundle1.putString("InvestorNickName", item.getString("InvestorNickName"));
			tempBundle1.putString("InvestorID", item.getString("InvestorID"));
			tempBundle1.putString("EventType", "changeSingleMenu");
			sb1.setSpan(new CustomClickSpan((FragmentActivity) activity, this, "", text1.length(),
					text1.length() + item.getString("InvestorNickName").length() + 1, tempBundle1),
					text1.length(), text1.length() + item.getString("InvestorNickName").length() + 1,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			holder.textAnswerDetail.setText(sb1);

			// Same touch handling as the question text, applied to the answer text.
			holder.textAnswerDetail.setMovementMethod(new LinkMovementMethod() {
				CustomClickSpan span;

				@Override
				public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
					int action = event.getAction();

					if (action == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);

						if (link.length != 0) {
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);

						if (link.length != 0) {
							span = link[0];
							span.setBG(holder.textAnswerDetail);
						}
					} else if (action == MotionEvent.ACTION_CANCEL) {
						if (span != null) {
							span.clearBG(holder.textAnswerDetail);
						}
					}

					super.onTouchEvent(widget, buffer, event);
					return true;
				}
			});

			// Score and favorite tools exist only in the answered branch, so only this branch
			// builds them.
			setScroeView();
			setFavoriteView();

			// Builds the share text from the company, the question and the reply. Both share
			// buttons send it.
			shortMessage = Utility.combineMessage(item.getString("CompanyShortName"),
					item.getString("CompanyID"), item.getString("QuestionContent"),
					item.getString("ReplyContent"));

			// One share icon bounded to 20 dp square is set on both the QQ and Sina buttons. At
			// density 1.5 that is 30 by 30 pixels.
			Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_share_n);
			drawable.setBounds(0, 0, (int) (20 * PhoneInfo.density), (int) (20 * PhoneInfo.density));
			((TextView) layout.findViewWithTag("TextQQ")).setCompoundDrawables(null, drawable, null, null);
			((TextView) layout.findViewWithTag("TextQQ")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a valid stored session, the QQ share screen opens at once. Otherwise
					// the authorize web view is started from the parent activity with request code
					// 95, which onActivityResult checks.
					OAuthV2 oAuthV2 = QQAccessTokenKeeper.readOAuth(activity);
					if (QQAccessTokenKeeper.isSessionValid(activity, oAuthV2)) {
						Bundle tempBundle = new Bundle();
						tempBundle.putString("Single", "addQQWeibo");
						tempBundle.putString("Message", shortMessage);

						EventCenter.doEvent((FragmentActivity) activity,
								((FragmentActivity) activity).getSupportFragmentManager(),
								R.id.realtabcontent, "changeSingleMenu", tempBundle, QuestionContent.this);
					} else {
						// Removing all cookies before authorizing keeps the login page from
						// reusing an earlier web session.
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						cookieManager.setAcceptCookie(true);

						OAuthV2 oAuth = new OAuthV2(AppInfo.WeiBoRedirectUri);
						oAuth.setClientId(AppInfo.QQWeiBoAppKey);
						oAuth.setClientSecret(AppInfo.QQWeiBoAppSecret);

						OAuthV2Client.getQHttpClient().shutdownConnection();

						Intent intent = new Intent(activity, OAuthV2AuthorizeWebView.class);
						intent.putExtra("oauth", oAuth);
						activity.getParent().startActivityForResult(intent, 95);
					}
				}
			});

			((TextView) layout.findViewWithTag("TextSina")).setCompoundDrawables(null, drawable, null, null);
			((TextView) layout.findViewWithTag("TextSina")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a valid Sina token, the share screen opens. Otherwise the authorize
					// dialog runs, and its listener saves the new token and then opens the share
					// screen.
					Oauth2AccessToken accessToken = SinaAccessTokenKeeper.readAccessToken(activity);
					if (accessToken.isSessionValid()) {
						Bundle tempBundle = new Bundle();
						tempBundle.putString("Single", "addSinaWeibo");
						tempBundle.putString("Message", shortMessage);

						EventCenter.doEvent((FragmentActivity) activity,
								((FragmentActivity) activity).getSupportFragmentManager(),
								R.id.realtabcontent, "changeSingleMenu", tempBundle, QuestionContent.this);
					} else {
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						cookieManager.setAcceptCookie(true);

						Weibo weibo = Weibo.getInstance(AppInfo.SinaWeiBoAppKey,
								AppInfo.WeiBoRedirectUri);
						weibo.authorize(activity, new SinaAuthDialogListener(activity));

					}
				}
			});
		} else {
			((TextView) layout.findViewWithTag("TextTitleAskQuestioner")).setText(item
					.getString("InvestorNickName"));
			((ImageView) layout.findViewWithTag("ImageVip")).setImageResource(R.drawable.investor_v);

			// InvestorType "0" hides the badge with INVISIBLE, so it keeps its space in the
			// layout.
			if (!item.getString("InvestorType").equals("0")) {
				((ImageView) layout.findViewWithTag("ImageVip")).setVisibility(View.VISIBLE);
			} else {
				((ImageView) layout.findViewWithTag("ImageVip")).setVisibility(View.INVISIBLE);
			}

			// tempBundle is item itself, so these puts also write the Single key into item before
			// it is passed on.
			layout.findViewWithTag("ViewUser").setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle tempBundle = item;
					tempBundle.putString("Single", "doInvestorDetailInfo");
					tempBundle.putString("InvestorNickName", item.getString("InvestorNickName"));
					tempBundle.putString("InvestorID", item.getString("InvestorID"));

					EventCenter.doEvent((FragmentActivity) activity,
							((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent,
							"changeSingleMenu", tempBundle, QuestionContent.this);
				}
			});

			// The investor image is loaded as USER unless the check below switches it to MY.
			int imageType = AsyncImageLoader.USER;

			// imageType becomes MY when the asking investor's ID matches the stored "Id" value.
			if (item.getString("InvestorID").equals(Utility.getKVMapData(activity, "Id"))) {
				imageType = AsyncImageLoader.MY;
			}

			asyncImageLoader.loadDrawable(item.getString("InvestorImageUrl"), imageType, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String viewTag) {
					if (viewTag.equals(holder.imageAsk.getTag())) {
						// 顯示圖片
						holder.imageAsk.setImageDrawable(imageDrawable);
					}
				}
			}, "ImageAsk");

			// The tool row keeps its space while invisible.
			layout.findViewWithTag("ViewTool").setVisibility(View.INVISIBLE);
			layout.findViewWithTag("ViewAskLogo").setVisibility(View.VISIBLE);

			// Removes the answer-dialog background that the answered branch sets.
			layout.findViewWithTag("ViewAskDetail").setBackgroundDrawable(null);

			// GONE drops the answer block from the layout entirely.
			holder.viewAnswer.setVisibility(View.GONE);

			// Builds "问 @company:  content". The company span starts at 2, just past "问 ". For
			// example, company "ABC" gives "@ABC", length 4, so the span covers [2, 6).
			String text1 = "@" + item.getString("CompanyShortName");
			String text2 = item.getString("QuestionContent");
			SpannableStringBuilder sb = new SpannableStringBuilder("问 " + text1 + ":  " + text2);

			Bundle tempBundle = new Bundle();
			tempBundle.putBoolean("First", true);
			tempBundle.putString("StockID", item.getString("StockID"));
			tempBundle.putString("CompanyID", item.getString("CompanyID"));
			tempBundle.putString("CompanyShortName", item.getString("CompanyShortName"));
			tempBundle.putString("EventType", "changeCompanyMenu");
			sb.setSpan(new CustomClickSpan((FragmentActivity) activity, this, "", 2, text1.length() + 2,
					tempBundle), 2, text1.length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			holder.textAskDetail.setText(sb);

			// Same highlight-on-down, clear-on-cancel handling for the unanswered layout.
			holder.textAskDetail.setMovementMethod(new LinkMovementMethod() {
				CustomClickSpan span;

				@Override
				public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
					int action = event.getAction();

					if (action == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);

						if (link.length != 0) {
						}
					} else if (action == MotionEvent.ACTION_DOWN) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();

						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);

						CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);

						if (link.length != 0) {
							span = link[0];
							span.setBG(holder.textAskDetail);
						}
					} else if (action == MotionEvent.ACTION_CANCEL) {
						if (span != null) {
							span.clearBG(holder.textAskDetail);
						}
					}

					super.onTouchEvent(widget, buffer, event);
					return true;
				}
			});

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only on request 95 with result OAuthV2AuthorizeWebView.RESULT_CODE. The token is saved and the share screen
		// opened only when the returned OAuthV2 status is 0; any other result is silently ignored.
		if (requestCode == 95 && resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
			// Reads the OAuthV2 back under the same "oauth" key used when the authorize intent was
			// started.
			OAuthV2 oAuthV2 = (OAuthV2) data.getExtras().getSerializable("oauth");

			if (oAuthV2.getStatus() == 0) {
				// The token is saved before the share screen opens.
				QQAccessTokenKeeper.saveOAuth(activity, oAuthV2);

				Bundle tempBundle = new Bundle();
				tempBundle.putString("Single", "addQQWeibo");
				tempBundle.putString("Message", shortMessage);

				EventCenter.doEvent((FragmentActivity) activity,
						((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent,
						"changeSingleMenu", tempBundle, QuestionContent.this);
			}

		}
	}

	/**
	 * Draws the score tool from ReplyIsGraded. A graded answer gets the pressed icon and no click
	 * listener, so it cannot be graded twice. An ungraded one gets the normal icon and a listener
	 * that sends 1601. In both cases the tool is hidden when the asker's InvestorID matches the
	 * stored "Id", compared ignoring case.
	 */
	private void setScroeView() {
		Drawable drawable;

		if (item.getBoolean("ReplyIsGraded")) {
			if (item.getString("InvestorID").equalsIgnoreCase(Utility.getKVMapData(activity, "Id"))) {
				((TextView) layout.findViewWithTag("TextScore")).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewWithTag("TextScore")).setVisibility(View.VISIBLE);
			}

			drawable = activity.getResources().getDrawable(R.drawable.ic_score_p);

			((TextView) layout.findViewWithTag("TextScore")).setOnClickListener(null);
		} else {
			if (item.getString("InvestorID").equalsIgnoreCase(Utility.getKVMapData(activity, "Id"))) {
				((TextView) layout.findViewWithTag("TextScore")).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewWithTag("TextScore")).setVisibility(View.VISIBLE);
			}

			drawable = activity.getResources().getDrawable(R.drawable.ic_score_n);

			((TextView) layout.findViewWithTag("TextScore")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressBar.setVisibility(View.VISIBLE);
					Hashtable<String, String> kv = new Hashtable<String, String>();
					kv.put("QuestionId", item.getString("SubjectID"));

					// On OK, marks the answer graded and rebuilds through message 0. It then asks
					// the subject to reload and reports PRAISE true for this SubjectID, which also
					// reaches statusChange in any registered observer.
					r1601.sendTelegram("1601", kv, new IResponse() {
						@Override
						public void callback(MyData data) {
							handler.sendEmptyMessage(7);

							if (data.status.equalsIgnoreCase("OK")) {
								item.putBoolean("ReplyIsGraded", true);
								handler.sendEmptyMessage(0);
								AppInfo.subject.doReload();
								AppInfo.subject.doStatus(SubjectType.PRAISE,
										item.getString("SubjectID"), true);
							} else
								// show error message
								if (AppInfo.josnError.equals(data.message))
									Utility.setExcptionMessage(activity, data.josnSource);

							// These lines sit outside the if/else, so the response message is
							// shown as a toast whatever the status.
							Message msg = new Message();
							msg.what = 5;
							msg.obj = data.message;
							handler.sendMessage(msg);
						}
					});
				}
			});
		}

		// Bounds the icon to 20 dp square before setting it above the text; setCompoundDrawables
		// draws nothing for a drawable without bounds.
		drawable.setBounds(0, 0, (int) (20 * PhoneInfo.density), (int) (20 * PhoneInfo.density));
		((TextView) layout.findViewWithTag("TextScore")).setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Draws the favorite tool from ReplyIsAddFavor. When the answer is favored, a tap sends 1605
	 * and on OK stores false. When it is not, a tap sends 1604 and on OK stores true. Either way
	 * it then rebuilds, asks the subject to reload and reports the new FAVORITE state.
	 */
	private void setFavoriteView() {
		Drawable drawable;

		if (item.getBoolean("ReplyIsAddFavor")) {
			drawable = activity.getResources().getDrawable(R.drawable.ic_favorite_p);

			((TextView) layout.findViewWithTag("TextFavorite")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressBar.setVisibility(View.VISIBLE);
					Hashtable<String, String> kv = new Hashtable<String, String>();
					kv.put("QuestionId", item.getString("SubjectID"));

					r1605.sendTelegram("1605", kv, new IResponse() {
						@Override
						public void callback(MyData data) {
							handler.sendEmptyMessage(7);

							if (data.status.equalsIgnoreCase("OK")) {
								
								// The stored flag becomes false, so the next setFavoriteView draws
								// the normal icon and wires the 1604 add request.
								item.putBoolean("ReplyIsAddFavor", false);
								handler.sendEmptyMessage(0);						
								AppInfo.subject.doReload();
								AppInfo.subject.doStatus(SubjectType.FAVORITE,
										item.getString("SubjectID"), false);
								
							} else
								// show error message
								if (AppInfo.josnError.equals(data.message))
									Utility.setExcptionMessage(activity, data.josnSource);

							// Like the score path, this message is posted after both branches.
							Message msg = new Message();
							msg.what = 5;
							msg.obj = data.message;
							handler.sendMessage(msg);
						}
					});
				}
			});
		} else {
			drawable = activity.getResources().getDrawable(R.drawable.ic_favorite_n);

			((TextView) layout.findViewWithTag("TextFavorite")).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					progressBar.setVisibility(View.VISIBLE);
					Hashtable<String, String> kv = new Hashtable<String, String>();
					kv.put("QuestionId", item.getString("SubjectID"));

					r1604.sendTelegram("1604", kv, new IResponse() {
						@Override
						public void callback(MyData data) {
							handler.sendEmptyMessage(7);

							if (data.status.equalsIgnoreCase("OK")) {
								
								// The stored flag becomes true, so the next redraw wires the 1605
								// remove request.
								item.putBoolean("ReplyIsAddFavor", true);
								handler.sendEmptyMessage(0);						
								AppInfo.subject.doReload();
								AppInfo.subject.doStatus(SubjectType.FAVORITE,
										item.getString("SubjectID"), true);
								
							} else
								// show error message
								if (AppInfo.josnError.equals(data.message))
									Utility.setExcptionMessage(activity, data.josnSource);

							// The server message is posted as a toast on success too.
							Message msg = new Message();
							msg.what = 5;
							msg.obj = data.message;
							handler.sendMessage(msg);
						}
					});
				}
			});
		}

		drawable.setBounds(0, 0, (int) (20 * PhoneInfo.density), (int) (20 * PhoneInfo.density));
		((TextView) layout.findViewWithTag("TextFavorite")).setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * An inner class rather than a static one, so it reads the fragment's shortMessage and
	 * activity when authorization completes.
	 */
	public class SinaAuthDialogListener implements WeiboAuthListener {
		private Context context;

		public SinaAuthDialogListener(Context context) {
			this.context = context;
		}

		@Override
		public void onComplete(Bundle values) {
			// Builds the token from the access_token and expires_in strings that the dialog
			// returns.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);

			if (accessToken.isSessionValid()) {
				// The formatted expiry time is used only in the log line.
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(
						accessToken.getExpiresTime()));

				DratetoLog.d(DratetoLog.SINA_WEIBO_LOG, "认证成功: \r\n" + "expires_in: " + expires_in
						+ "\r\n" + "有效期：" + date);
				SinaAccessTokenKeeper.keepAccessToken(context, accessToken);

				// Message 0 shows the login-success toast before the share screen opens.
				handlerSina.sendEmptyMessage(0);

				Bundle tempBundle = new Bundle();
				tempBundle.putString("Single", "addSinaWeibo");
				tempBundle.putString("Message", shortMessage);

				EventCenter.doEvent((FragmentActivity) activity,
						((FragmentActivity) activity).getSupportFragmentManager(), R.id.realtabcontent,
						"changeSingleMenu", tempBundle, QuestionContent.this);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Dialog errors and Weibo exceptions both map to message 2, the error toast.
			handlerSina.sendEmptyMessage(2);
		}

		@Override
		public void onCancel() {
			// Message 1 shows the cancelled-login toast.
			handlerSina.sendEmptyMessage(1);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			handlerSina.sendEmptyMessage(2);
		}
	}

	/**
	 * message 0: refresh content, 1: refresh score view, 2: refresh favorite view,
	 * 5: show message, 7: hide progress bar
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// The return value only decides whether Handler.handleMessage also runs. This plain
		// Handler does not override it, so true and false act the same here.
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					setData();
					break;
				case 1:
					setScroeView();
					return true;
				case 2:
					setFavoriteView();
					return true;
				case 5:
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				case 7:
					// INVISIBLE hides the bar but keeps its space in the layout.
					progressBar.setVisibility(View.INVISIBLE);
					break;
			}
			return false;
		}
	});

	/**
	 * Shows the Sina login toasts: 0 for success, 1 for cancel, 2 for error. Any other code shows
	 * nothing.
	 */
	private Handler handlerSina = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(activity, getString(R.string.sina_weibo_login_success), Toast.LENGTH_SHORT)
						.show();
			} else
				if (1 == msg.what) {
					Toast.makeText(activity, getString(R.string.cancel_sina_weibo_login), Toast.LENGTH_SHORT)
							.show();
				} else
					if (2 == msg.what) {
						Toast.makeText(activity, getString(R.string.sina_weibo_login_error), Toast.LENGTH_SHORT)
								.show();
					}

			return false;
		}
	});
}
