/*
 * Shows a pull-to-refresh list of entries for one question ID, fetched with telegram 1709 through
 * the IRequest given to the constructor. onAttach binds the host as ISetTitleEvent and builds
 * AdapterQA over the shared item vector, onCreateView wires the list, and every onStart sets the
 * title bar and theme background, shows the progress overlay and calls initData. The response
 * callbacks change item and the adapter's data, then post numbered messages to handler, which
 * stops refresh or load-more, toggles the load-more footer, hides the overlay and shows errors.
 * Pull-to-refresh reruns initData; load-more appends a further response to the same vector.
 */
package com.zenbetra.fragment.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drateto.parse.MyData;
import com.drateto.request.R1709;
import com.drateto.util.AppInfo;
import com.zenbetra.R;
import com.zenbetra.fragment.AdapterQA;
import com.zenbetra.fragment.IRequest;
import com.zenbetra.fragment.IResponse;
import com.zenbetra.fragment.ISetTitleEvent;
import com.zenbetra.fragment.ResponseData;
import com.zenbetra.widget.XListView.IXListViewLoadMore;
import com.zenbetra.widget.XListView.IXListViewRefreshListener;
import com.zenbetra.widget.XListView.XListView;

import java.util.Hashtable;
import java.util.Vector;

public class PushInfo extends Fragment {

    private Activity activity;
    private IRequest request;
    private ISetTitleEvent callback;
    private AdapterQA adapterQA;

    private XListView listview;
    /**
     * Rows shown by AdapterQA; the same vector is handed to the adapter in onAttach and refilled
     * by both response callbacks, so clearing it empties the list at the next
     * notifyDataSetChanged.
     */
    private Vector<Bundle> item = new Vector<Bundle>();

    /**
     * Page-size threshold: a response with fewer rows disables load-more through message 2 (7 rows
     * gives 2), while 10 or more rows enable it through message 3.
     */
    private int count = 10;
    private String qid;
    /**
     * Set only by the pull-to-refresh listener so that message 0 knows to close the refresh
     * header; loads started from onStart leave it false.
     */
    private boolean isRefresh = false;
    private View layout;
    private RelativeLayout progressBar;

    /**
     * Only the first IRequest is stored, and every telegram this fragment sends goes through it.
     */
    public PushInfo(IRequest request, IRequest request2, IRequest request3) {
        this.request = request;
    }

    /** Used when the fragment manager restores the screen; it sends 1709 as the activities do. */
    public PushInfo() {
        this(new R1709(), null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        try {
            // The cast fails at attach time when the host cannot set the title, and the rethrown
            // exception names the activity.
            callback = (ISetTitleEvent) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ISetTitleEvent");
        }
        // Built here, before onCreateView attaches it to the list; this cast also requires the
        // host to be a FragmentActivity.
        adapterQA = new AdapterQA((FragmentActivity) activity, this, item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_query, container, false);
        layout = v;
        // The title is the activity's TitlePushInfo bar, so the layout's own bar is hidden.
        v.findViewById(R.id.view_title).setVisibility(View.GONE);

        // Returning true consumes every touch on the root, so taps are not passed on to views
        // behind this fragment.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressBar = (RelativeLayout) v.findViewWithTag("ProgressBar");
        // The progress overlay consumes its touches the same way while it is visible.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        listview = (XListView) v.findViewWithTag("ListView");
        // Only refresh is enabled here; load-more is switched on later by message 3, once a full
        // page has arrived.
        listview.setPullRefreshEnable(listenerRefresh);
        listview.setAdapter(adapterQA);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Arguments are read on every start; the question ID must be present, since Hashtable.put
        // rejects a null value when initData builds its request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            qid = bundle.getString("QID");
        }

        callback.setTitleName("TitlePushInfo", activity.getResources().getString(R.string.message_notification));
        callback.setTitleLeftButon("TitlePushInfo", null, "backScreen");
        callback.setTitleRightButon("TitlePushInfo", null, null);

        // Theme 1 gives black, theme 2 orange, and any other value blue.
        if (AppInfo.themeStyle == 1)
            layout.setBackgroundResource(R.drawable.black_bg);
        else if (AppInfo.themeStyle == 2)
            layout.setBackgroundResource(R.drawable.orange_bg);
        else
            layout.setBackgroundResource(R.drawable.blue_bg);

        // Shown on each start and hidden by message 7, which initData's callback posts first,
        // whatever the status.
        progressBar.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so response callbacks reach
     * views only through these codes. Codes 0 to 3 return true; 5 to 7 return false, which lets
     * Handler fall through to its own handleMessage, a no-op here.
     */
    private Handler handler = new Handler (new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Ends a full load: closes the refresh header only if a pull started it, then redraws
            // the list.
            case 0:
                if (isRefresh) {
                    isRefresh = false;
                    listview.stopRefresh("");
                }
                adapterQA.notifyDataSetChanged();
                return true;
            case 1:
                listview.stopLoadMore();
                adapterQA.notifyDataSetChanged();
                return true;
            case 2:
                listview.disablePullLoad();
                return true;
            case 3:
                listview.setPullLoadEnable(listenerLoadMore);
                return true;
            case 5:
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                break;
            case 6:
                adapterQA.notifyDataSetChanged();
                break;
            case 7:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            }

            return false;
        }
    });

    /**
     * Sends telegram 1709 with the question ID and replaces the list on OK: hide the overlay (7),
     * clear item, then store one null element for an empty response or copy every row, redraw (0),
     * and set load-more from the row count. Any other status still posts 0, so a pending refresh
     * header closes, then toasts data.message through 5.
     */
    private void initData() {
        Hashtable<String, String> kv = new Hashtable<String, String>();
        kv.put("QuestionId", qid);

        request.sendTelegram("1709", kv, new IResponse() {
            @Override
            public void callback(MyData data) {
                handler.sendEmptyMessage(7);
                ResponseData res = (ResponseData)data;

                if(res.status.equalsIgnoreCase("OK")){
                    item.clear();
                    if (res.dataSet.size() == 0) {
                        // The list then holds a single null entry instead of being empty, and the
                        // load-more footer is left as it was.
                        item.addElement(null);
                        adapterQA.setItem(item);
                        handler.sendEmptyMessage(0);
                    } else {
                        // listview adapter
                        for (int i = 0; i < res.dataSet.size(); i++) {
                            item.addElement((Bundle) res.dataSet.get(i));
                        }
                        adapterQA.setItem(item);
                        handler.sendEmptyMessage(0);

                        if (res.dataSet.size() < count) {
                            // disable loadmore button
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                } else {
                    // show error message
                    handler.sendEmptyMessage(0);
                    // The text travels in msg.obj because sendEmptyMessage carries no payload.
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = data.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private IXListViewRefreshListener listenerRefresh = new IXListViewRefreshListener() {
        @Override
        public void onRefresh() {
            isRefresh = true;
            initData();
        }
    };

    /**
     * Registered only through message 3. Sends the same telegram and key as initData but appends
     * rows without clearing item, then posts 1 to end the footer's loading state; the overlay is
     * not touched.
     */
    private IXListViewLoadMore listenerLoadMore = new IXListViewLoadMore() {
        @Override
        public void onLoadMore() {
            Hashtable<String, String> kv = new Hashtable<String, String>();
            kv.put("QuestionId", qid);

            request.sendTelegram("1709", kv, new IResponse() {
                @Override
                public void callback(MyData data) {
                    ResponseData res = (ResponseData)data;

                    if(res.status.equalsIgnoreCase("OK")){
                        for (int i = 0; i < res.dataSet.size(); i++) {
                            item.addElement((Bundle) res.dataSet.get(i));
                        }
                        adapterQA.setItem(item);
                        handler.sendEmptyMessage(1);

                        if (res.dataSet.size() < count) {
                            // disable loadmore button
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // show error message
                        handler.sendEmptyMessage(1);
                        // Message 1 was posted just before this, so the load-more footer stops on
                        // failure as well.
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = data.message;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    };
}
