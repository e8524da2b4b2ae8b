/*
 * Builds list rows for a question-and-answer feed from one Bundle per row, and a null entry yields
 * an empty-state row instead. getView reuses a holder of child views per row and starts
 * asynchronous avatar and company-logo loads that are guarded by position tags. It lays out the
 * question and, when a reply exists, the answer as spannable text whose name parts are clickable
 * spans. Every tap first checks for a logged-in user: with a user ID it raises a navigation event
 * through EventCenter, and without one it opens the bottom popup built by showView. The three show
 * switches and the shared isTextClickAreaLink field are read both while rows are bound and later
 * inside the click handlers.
 */
package com.zenbetra.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drateto.util.AppInfo;
import com.drateto.util.AsyncImageLoader;
import com.drateto.util.PhoneInfo;
import com.drateto.util.Utility;
import com.zenbetra.R;
import com.zenbetra.widget.CustomClickSpan;

import java.util.Vector;

public class AdapterQA extends BaseAdapter {

	/**
	 * A single loader serves every row; clearImageCache empties it through clear.
	 */
	private AsyncImageLoader asyncImageLoader	= new AsyncImageLoader();

	/**
	 * Values returned by getItemViewType: NO_DATA for a null bundle and NORMAL otherwise.
	 */
	private final int NORMAL					= 1;
	private final int NO_DATA					= 2;

	private FragmentActivity activity			= null;
	private Fragment fragment					= null;

	/**
	 * The constructor and setItem copy the caller's elements into this list one by one, so later
	 * adds or removes on the caller's vector do not change it. The Bundle objects themselves are
	 * shared, and the click handlers write keys into them.
	 */
	private Vector<Bundle> item					= new Vector<Bundle>();

	/**
	 * getView reads these switches while binding, and the click handlers read them again when a
	 * tap happens. Changing one therefore also changes what later taps on rows already on screen
	 * put into the bundle.
	 */
	private boolean isShowReply					= true;
	private boolean isShowHot					= true;
	private boolean isShowCert					= false;
	/**
	 * One flag serves all rows. Each touch on a detail text resets it, an ACTION_UP over a
	 * CustomClickSpan sets it, and the detail-text click listeners skip opening the question while
	 * it is true.
	 */
	private boolean isTextClickAreaLink;

	/**
	 * Popup widgets, replaced each time showView runs.
	 */
	private Button confirmButton;
	private Button cancleButton;
	private View popupWindowView;
	private PopupWindow popupWindow;

	public AdapterQA(FragmentActivity activity, Fragment fragment, Vector<Bundle> item) {
		this.activity = activity;
		this.fragment = fragment;

		this.item.clear();
		for (int i = 0; i < item.size(); i++)
			this.item.addElement(item.get(i));
	}

	/**
	 * Null entries are counted too, and each one becomes an empty-state row.
	 */
	public int getCount() {
		return item.size();
	}

	public Object getItem(int position) {
		return item.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public int getItemViewType(int position) {
		return ((item.get(position)) == null) ? NO_DATA : NORMAL;
	}

	/**
	 * Binds one row. An empty-state row is returned as inflated; a question row is filled from its
	 * bundle, and its listeners are attached again on each bind so they capture this row's bundle.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// Empty-state rows are inflated fresh every time and never reuse convertView.
		if (getItemViewType(position) == NO_DATA) {
			LayoutInflater mInflater = activity.getLayoutInflater();
			convertView = mInflater.inflate(R.layout.listview_empty_view, parent, false);
		} else {
			final Bundle bundle = (Bundle) getItem(position);
			final ViewHolderQuestionQuery query;

			// A recycled view is reused only when its tag holds a question holder; otherwise a new
			// row is inflated.
			if (convertView != null && convertView.getTag() instanceof ViewHolderQuestionQuery) {
				query = (ViewHolderQuestionQuery) convertView.getTag();
				// The image tags are rewritten with the new position so that a load still pending
				// for the old position no longer matches. For example, a row moved from position 3
				// to 10 gets "ImageAsk10", and a late callback carrying "ImageAsk3" is ignored.
				query.imageAsk.setTag("ImageAsk" + String.valueOf(position));
				query.imageAnswer.setTag("ImageAnswer" + String.valueOf(position));
			} else {
				query = new ViewHolderQuestionQuery();

				// Screens 480 pixels wide or narrower get the small layout. Both layouts need
				// every tag looked up below, because findViewWithTag returns null for a tag it
				// cannot find.
				if (PhoneInfo.widthPixels <= 480) {
					LayoutInflater mInflater = activity.getLayoutInflater();
					convertView = mInflater.inflate(R.layout.question_query_listview_item_small, parent, false);
				} else {
					LayoutInflater mInflater = activity.getLayoutInflater();
					convertView = mInflater.inflate(R.layout.question_query_listview_item, parent, false);
				}

				// Children are located by string tag rather than by id, and the holder keeps them
				// so later binds skip these searches.
				query.viewAsk = convertView.findViewWithTag("ViewAsk");

				query.imageAsk = (ImageView) convertView.findViewWithTag("ImageAsk");

				query.textCert = (TextView) convertView.findViewWithTag("TextCert");

				query.textAskQuestioner = (TextView) convertView.findViewWithTag("TextAskQuestioner");

				query.textAskReplyer = (TextView) convertView.findViewWithTag("TextAskReplyer");

				query.textAskTime = (TextView) convertView.findViewWithTag("TextAskTime");

				query.textAskDetail = (TextView) convertView.findViewWithTag("TextAskDetail");

				query.viewAnswer = convertView.findViewWithTag("ViewAnswer");

				query.imageAnswer = (ImageView) convertView.findViewWithTag("ImageAnswer");

				query.textAnswerQuestioner = (TextView) convertView.findViewWithTag("TextAnswerQuestioner");

				query.textAnswerReplyer = (TextView) convertView.findViewWithTag("TextAnswerReplyer");

				query.textAnswerTime = (TextView) convertView.findViewWithTag("TextAnswerTime");

				query.textAnswerDetail = (TextView) convertView.findViewWithTag("TextAnswerDetail");

				query.imageHot = convertView.findViewWithTag("ImageHot");

				query.imageAsk.setTag("ImageAsk" + String.valueOf(position));
				query.imageAnswer.setTag("ImageAnswer" + String.valueOf(position));

				// Storing the holder is what lets the recycle branch above find it again.
				convertView.setTag(query);
			}

			// Final copy so the touch handlers can change the whole row's background.
			final View view = convertView;

			// Clears the recycled row's old avatar so it is not shown while the new one loads.
			query.imageAsk.setImageDrawable(null);

			// The second argument is MY when the row's InvestorID equals the stored "Id" value,
			// otherwise USER. InvestorID must not be null here, or equals throws.
			asyncImageLoader.loadDrawable(bundle.getString("InvestorImageUrl"),
										  bundle.getString("InvestorID").equals((Utility.getKVMapData(activity, "Id"))) ? AsyncImageLoader.MY : AsyncImageLoader.USER,
										  new AsyncImageLoader.ImageCallback() {
												// Sets the image only while the image view still
												// carries the tag this load was started with.
												public void imageLoaded(Drawable imageDrawable, String imageViewTag) {
													if (imageViewTag.equals(query.imageAsk.getTag()))
														query.imageAsk.setImageDrawable(imageDrawable);
												}
											},
										  "ImageAsk" + String.valueOf(position));

			// For a logged-in user, tapping the avatar area opens the investor's detail; with no
			// user ID the prompt popup is shown instead.
			convertView.findViewWithTag("ViewAskLogo").setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (AppInfo.getInstance().userID != null) {
						Bundle tempBundle = new Bundle();
						tempBundle.putString("Single", "doInvestorDetailInfo");
						tempBundle.putString("InvestorNickName", bundle.getString("InvestorNickName"));
						tempBundle.putString("InvestorID", bundle.getString("InvestorID"));
						EventCenter.doEvent(activity, activity.getSupportFragmentManager(), R.id.realtabcontent, "changeSingleMenu", tempBundle, fragment);
					} else {
						showView();
					}
				}
			});

			// Any InvestorType other than "0" shows the VIP badge. InvestorType must be present,
			// or the equals call throws.
			if(!(bundle.getString("InvestorType").equals("0"))){
				((ImageView)convertView.findViewWithTag("ImageVip")).setVisibility(View.VISIBLE);
			} else {
				((ImageView)convertView.findViewWithTag("ImageVip")).setVisibility(View.INVISIBLE);
			}
			
			// Codes 0 to 4 each insert their own text into the cert template, which is then parsed
			// as HTML; any other code hides the label. Bundle.getInt gives 0 for a missing key, so
			// a row with no CertStatus shows the code-0 text.
			if (isShowCert) {
				switch (bundle.getInt("CertStatus")) {
					case 0:
						query.textCert.setVisibility(View.VISIBLE);
						query.textCert.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.cert),
																		   activity.getResources().getString(R.string.cert_00))));
						break;
					case 1:
						query.textCert.setVisibility(View.VISIBLE);
						query.textCert.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.cert),
																		   activity.getResources().getString(R.string.cert_01))));
						break;
					case 2:
						query.textCert.setVisibility(View.VISIBLE);
						query.textCert.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.cert),
																		   activity.getResources().getString(R.string.cert_02))));
						break;
					case 3:
						query.textCert.setVisibility(View.VISIBLE);
						query.textCert.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.cert),
																		   activity.getResources().getString(R.string.cert_03))));
						break;
					case 4:
						query.textCert.setVisibility(View.VISIBLE);
						query.textCert.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.cert),
																		   activity.getResources().getString(R.string.cert_04))));
						break;
					default:
						query.textCert.setVisibility(View.INVISIBLE);
				}
			} else {
				query.textCert.setVisibility(View.INVISIBLE);
			}

			// String.valueOf turns a missing time into "null" rather than throwing. The time and
			// the source are separated by three spaces.
			query.textAskTime.setText(new StringBuilder(String.valueOf(bundle.getString("QuestionTime"))).append("   ")
																		 .append(bundle.getString("Source"))
																		 .toString());

			// A reply row needs the reply switch on and a non-empty ReplyContent. ReplyContent
			// must not be null, since equals is called on it.
			if (isShowReply && !(bundle.getString("ReplyContent").equals(""))) {
				// Reply rows hide the asker's logo and use the dialog background. The else branch
				// restores both, and this matters because a recycled view keeps whatever settings
				// it last had.
				convertView.findViewWithTag("ViewAskLogo").setVisibility(View.INVISIBLE);
				convertView.findViewWithTag("ViewAskDetail1").setBackgroundResource(R.drawable.answer_dialog2);

				String name1 = new StringBuilder("@").append(bundle.getString("InvestorNickName")).toString();
				String name2 = new StringBuilder("@").append(bundle.getString("CompanyShortName")).toString();
				// The connector " 问 " is three characters, which is why the company span below
				// starts at name1.length() + 3. For nickname "Li", "@Li" covers offsets 0 to 3 and
				// "@ABC" covers 6 to 10.
				String name3 = " 问 " + name2 + ":  " + bundle.getString("QuestionContent");

				SpannableStringBuilder tempSpannableStringBuilder = new SpannableStringBuilder(name1 + name3);

				Bundle tempBundle1 = new Bundle();
				tempBundle1.putString("Single", "doInvestorDetailInfo");
				tempBundle1.putString("InvestorNickName", bundle.getString("InvestorNickName"));
				tempBundle1.putString("InvestorID", bundle.getString("InvestorID"));
				tempBundle1.putString("EventType", "changeSingleMenu");
				// The span covers "@" plus the nickname and is given the event data for the
				// investor detail screen.
				tempSpannableStringBuilder.setSpan(new CustomClickSpan(activity, fragment, "", 0, name1.length(), tempBundle1),
												   0,
												   name1.length(),
												   Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				Bundle tempBundle2 = new Bundle();
				tempBundle2.putBoolean("First", true);
				tempBundle2.putString("StockID", bundle.getString("StockID"));
				tempBundle2.putString("CompanyID", bundle.getString("CompanyID"));
				tempBundle2.putString("CompanyShortName", bundle.getString("CompanyShortName"));
				tempBundle2.putString("EventType", "changeCompanyMenu");
				tempSpannableStringBuilder.setSpan(new CustomClickSpan(activity,
																	   fragment,
																	   "",
																	   name1.length() + 3,
																	   name1.length() + 3 + name2.length(),
																	   tempBundle2),
												   name1.length() + 3,
												   name1.length() + 3 + name2.length(),
												   Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				query.textAskDetail.setText(tempSpannableStringBuilder);
				// Maps each touch on the question text to a character offset. It uses that offset
				// to choose between highlighting a span and highlighting the whole row.
				query.textAskDetail.setMovementMethod(new LinkMovementMethod() {
					CustomClickSpan span;

					public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
						// Reset on every event, so only the ACTION_UP of the current gesture can
						// leave it true.
						isTextClickAreaLink = false;

						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP) {
							// Lifting the finger clears the row press background that ACTION_DOWN
							// may have set.
							view.setBackgroundColor(0x00000000);

							int x = (int) event.getX();
							int y = (int) event.getY();

							// Converts view coordinates to layout coordinates: padding is removed
							// and scroll is added, then the line and the character offset under
							// the touch are found.
							x -= widget.getTotalPaddingLeft();
							y -= widget.getTotalPaddingTop();

							x += widget.getScrollX();
							y += widget.getScrollY();

							Layout layout = widget.getLayout();
							int line = layout.getLineForVertical(y);
							int off = layout.getOffsetForHorizontal(line, x);

							// A zero-length range at off returns the spans that contain that
							// character position.
							CustomClickSpan[] link = buffer.getSpans(off, off, CustomClickSpan.class);
							if (link.length != 0) {
								if (action == MotionEvent.ACTION_UP)
									isTextClickAreaLink = true;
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
							// A press outside any span highlights the whole row. A press on a span
							// asks that span to highlight itself and remembers it so a cancel can
							// undo the highlight.
							if (link.length == 0)
								view.setBackgroundResource(R.drawable.question_answer_1);
							else {
								span = link[0];
								span.setBG(query.textAskDetail);
							}
						} else if (action == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundColor(0x00000000);
							if (span != null)
								span.clearBG(query.textAskDetail);
						}

						// The base LinkMovementMethod still runs so it can fire the span's click
						// on release. Its result is ignored, and true is returned, so the text
						// view always treats the touch as handled.
						super.onTouchEvent(widget, buffer, event);

						return (true);
					}
				});
				// Opens the full question unless the tap ended on a span. It writes Single, plus
				// NoAnswer or ShowCert when they apply, straight into the row's bundle in the
				// adapter list, where they stay. NoAnswer and ShowCert are only ever added here,
				// never removed.
				query.textAskDetail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isTextClickAreaLink == false)
							if (AppInfo.getInstance().userID != null) {
								bundle.putString("Single", "addQuestionContent");
								if (!isShowReply)
									bundle.putBoolean("NoAnswer", true);
								if (isShowCert)
									bundle.putBoolean("ShowCert", true);
								EventCenter.doEvent(activity,
													activity.getSupportFragmentManager(),
													R.id.realtabcontent,
													"changeSingleMenu",
													bundle,
													fragment);
							} else
								showView();
					}
				});

				query.viewAnswer.setVisibility(View.VISIBLE);

				// In reply rows the asker's name line is hidden, and the answer block shows the
				// nickname instead.
				query.textAskQuestioner.setVisibility(View.GONE);

				query.imageAnswer.setImageDrawable(null);

				// Company logos use the COMPANY kind and the "ImageAnswer" tag, which follows the
				// same stale-callback rule as the avatar.
				asyncImageLoader.loadDrawable(bundle.getString("CompanyImageUrl"),
											  AsyncImageLoader.COMPANY,
											  new AsyncImageLoader.ImageCallback() {
													public void imageLoaded(Drawable imageDrawable, String imageViewTag) {
														if (imageViewTag.equals(query.imageAnswer.getTag()))
															query.imageAnswer.setImageDrawable(imageDrawable);
													}
												},
											  "ImageAnswer" + String.valueOf(position));
				// Tapping the company logo sends a logged-in user to the company screen with First
				// set; anyone else gets the popup.
				convertView.findViewWithTag("ViewLogo").setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (AppInfo.getInstance().userID != null) {
							Bundle tempBundle = new Bundle();
							tempBundle.putBoolean("First", true);
							tempBundle.putString("StockID", bundle.getString("StockID"));
							tempBundle.putString("CompanyID", bundle.getString("CompanyID"));
							tempBundle.putString("CompanyShortName", bundle.getString("CompanyShortName"));
							EventCenter.doEvent(activity,
												activity.getSupportFragmentManager(),
												R.id.realtabcontent,
												"changeCompanyMenu",
												tempBundle,
												fragment);
						} else {
							showView();
						}
					}

				});

				query.textAnswerQuestioner.setText(bundle.getString("InvestorNickName"));

				query.textAnswerReplyer.setText(String.format("%s", bundle.getString("CompanyShortName")));

				query.textAnswerTime.setText(bundle.getString("ReplyTime"));

				// "答  " is three characters, so the nickname span starts at 3 and covers "@" plus
				// the nickname. For "Li" it covers offsets 3 to 6, which leaves ":  " and the
				// reply unlinked.
				name1 = "答  ";
				name2 = new StringBuilder("@").append(bundle.getString("InvestorNickName"))
											  .append(":  ")
											  .append(bundle.getString("ReplyContent"))
											  .toString();

				SpannableStringBuilder tempSpannableStringBuilder1 = new SpannableStringBuilder(name1 + name2);

				Bundle tempBundle = new Bundle();
				tempBundle.putString("Single", "doInvestorDetailInfo");
				tempBundle.putString("InvestorNickName", bundle.getString("InvestorNickName"));
				tempBundle.putString("InvestorID", bundle.getString("InvestorID"));
				tempBundle.putString("EventType", "changeSingleMenu");
				// InvestorNickName must be present here, because its length is taken directly.
				tempSpannableStringBuilder1.setSpan(new CustomClickSpan(activity,
																	   fragment,
																	   "",
																	   name1.length(),
																	   name1.length() + bundle.getString("InvestorNickName").length() + 1,
																	   tempBundle),
												   name1.length(),
												   name1.length() + bundle.getString("InvestorNickName").length() + 1,
												   Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				query.textAnswerDetail.setText(tempSpannableStringBuilder1);
				// Same touch handling as for the question text, applied to the answer text and its
				// own span highlight.
				query.textAnswerDetail.setMovementMethod(new LinkMovementMethod() {
					CustomClickSpan span;

					public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
						isTextClickAreaLink = false;

						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP) {
							view.setBackgroundColor(0x00000000);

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
								if (action == MotionEvent.ACTION_UP)
									isTextClickAreaLink = true;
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
							if (link.length == 0)
								view.setBackgroundResource(R.drawable.question_answer_1);
							else {
								span = link[0];
								span.setBG(query.textAnswerDetail);
							}
						} else if (action == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundColor(0x00000000);
							if (span != null)
								span.clearBG(query.textAnswerDetail);
						}

						super.onTouchEvent(widget, buffer, event);

						return (true);
					}
				});
				// Tapping the answer text opens the same question screen and follows the same
				// rules as the question text.
				query.textAnswerDetail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isTextClickAreaLink == false)
							if (AppInfo.getInstance().userID != null) {
								bundle.putString("Single", "addQuestionContent");
								if (!isShowReply)
									bundle.putBoolean("NoAnswer", true);
								if (isShowCert)
									bundle.putBoolean("ShowCert", true);
								EventCenter.doEvent(activity,
													activity.getSupportFragmentManager(),
													R.id.realtabcontent,
													"changeSingleMenu",
													bundle,
													fragment);
							} else
								showView();
					}
				});

				// getBoolean returns false for a missing ReplyIsHot. The hot mark therefore shows
				// only when the hot switch is on and the key is present and true.
				if (isShowHot && bundle.getBoolean("ReplyIsHot"))
					query.imageHot.setVisibility(View.VISIBLE);
				else
					query.imageHot.setVisibility(View.INVISIBLE);
			} else {
				// Undoes the reply-row settings that a recycled view may still carry.
				convertView.findViewWithTag("ViewAskLogo").setVisibility(View.VISIBLE);
				convertView.findViewWithTag("ViewAskDetail1").setBackgroundDrawable(null);

				query.viewAnswer.setVisibility(View.GONE);

				query.textAskQuestioner.setVisibility(View.VISIBLE);

				query.textAskQuestioner.setText(bundle.getString("InvestorNickName"));

				String name1 = new StringBuilder("@" + bundle.getString("CompanyShortName")).toString();
				String name2 = bundle.getString("QuestionContent");

				// "问 " is two characters, so the company span starts at 2. For "@ABC" it covers
				// offsets 2 to 6.
				SpannableStringBuilder tempSpannableStringBuilder = new SpannableStringBuilder("问 " + name1 + ":  " + name2);

				Bundle tempBundle = new Bundle();
				tempBundle.putBoolean("First", true);
				tempBundle.putString("StockID", bundle.getString("StockID"));
				tempBundle.putString("CompanyID", bundle.getString("CompanyID"));
				tempBundle.putString("CompanyShortName", bundle.getString("CompanyShortName"));
				tempBundle.putString("EventType", "changeCompanyMenu");
				tempSpannableStringBuilder.setSpan(new CustomClickSpan(activity,
																	   fragment,
																	   "",
																	   2,
																	   2 + name1.length(),
																	   tempBundle),
												   2,
												   2 + name1.length(),
												   Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

				query.textAskDetail.setText(tempSpannableStringBuilder);
				// Third copy of the touch handler, here for the question text in a row that has no
				// reply.
				query.textAskDetail.setMovementMethod(new LinkMovementMethod() {
					CustomClickSpan span;

					public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
						isTextClickAreaLink = false;

						int action = event.getAction();
						if (action == MotionEvent.ACTION_UP) {
							view.setBackgroundColor(0x00000000);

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
								if (action == MotionEvent.ACTION_UP)
									isTextClickAreaLink = true;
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
							if (link.length == 0)
								view.setBackgroundResource(R.drawable.question_answer_1);
							else {
								span = link[0];
								span.setBG(query.textAskDetail);
							}
						} else if (action == MotionEvent.ACTION_CANCEL) {
							view.setBackgroundColor(0x00000000);
							if (span != null)
								span.clearBG(query.textAskDetail);
						}

						super.onTouchEvent(widget, buffer, event);

						return (true);
					}
				});
				query.textAskDetail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isTextClickAreaLink == false)
							if (AppInfo.getInstance().userID != null) {
								bundle.putString("Single", "addQuestionContent");
								if (!isShowReply)
									bundle.putBoolean("NoAnswer", true);
								if (isShowCert)
									bundle.putBoolean("ShowCert", true);
								EventCenter.doEvent(activity,
													activity.getSupportFragmentManager(),
													R.id.realtabcontent,
													"changeSingleMenu",
													bundle,
													fragment);
							} else
								showView();
					}
				});
			}

			// A tap elsewhere on the row opens the question the same way, but without the span
			// check. It also writes keys into the row's bundle.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (AppInfo.getInstance().userID != null) {
						bundle.putString("Single", "addQuestionContent");
						if (!isShowReply)
							bundle.putBoolean("NoAnswer", true);
						if (isShowCert)
							bundle.putBoolean("ShowCert", true);
						EventCenter.doEvent(activity,
											activity.getSupportFragmentManager(),
											R.id.realtabcontent,
											"changeSingleMenu",
											bundle,
											fragment);
					} else
						showView();
				}
			});
		}

		return convertView;
	}

	/**
	 * Replaces the list contents with the new vector's elements. This method does not call
	 * notifyDataSetChanged itself.
	 */
	public void setItem(Vector<Bundle> item) {
		this.item.clear();
		for (int i = 0; i < item.size(); i++)
			this.item.addElement(item.get(i));
	}

	/**
	 * Takes effect for rows bound after the call and for taps handled after it.
	 */
	public void setShowReply(boolean isShow) {
		isShowReply = isShow;
	}

	public void setShowHot(boolean isShow) {
		isShowHot = isShow;
	}

	public void setShowCert(boolean isShow) {
		isShowCert = isShow;
	}

	/**
	 * Builds a new prompt popup on each call: full width, a quarter of the screen height, and
	 * focusable. A background drawable is set because PopupWindow needs one to close on an outside
	 * touch. Confirm sends "backFragment" through EventCenter and then dismisses; cancel only
	 * dismisses.
	 */
	private void showView() {
		popupWindowView = activity.getLayoutInflater().inflate(R.layout.popupwindow, null);

		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, PhoneInfo.heightPixels / 4, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		confirmButton = (Button) popupWindowView.findViewById(R.id.confirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EventCenter.doEvent(activity, activity.getSupportFragmentManager(), 0, "backFragment", null, fragment);
				popupWindow.dismiss();
			}
		});

		cancleButton = (Button) popupWindowView.findViewById(R.id.cancleButton);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// showAtLocation takes its window from the given view, and Gravity.BOTTOM with zero
		// offsets places the popup at the bottom edge.
		popupWindow.showAtLocation(confirmButton, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Delegates to clear on the single loader that every row shares.
	 */
	public void clearImageCache() {
		asyncImageLoader.clear();
	}
}
