/*
 * Shows the comment thread for one swing: it fetches comments page by page from a remote script,
 * lists them in a RecyclerView, and lets the user post a comment and change a star rating.
 * onAttach must run before onCreateView, because the view setup uses mActivity. onCreateView
 * starts RetrieveComments at offset "0". Each RetrieveComments appends to the shared theComments
 * list and starts another request until the reply's size equals start_next. A posted comment
 * triggers a fresh fetch from offset 0. onPause sends the rating only when the bar value differs
 * from the one passed in.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment_Comments extends BaseFragment {

    Activity mActivity;

    /**
     * Packs the four values into the arguments Bundle under the same keys onCreate reads back, so
     * they survive the framework recreating the fragment.
     */
    public static FeedFragment_Comments newInstance(String swingid, String likes, int commentNumber, int rating) {
        FeedFragment_Comments myFragment = new FeedFragment_Comments();

        Bundle args = new Bundle();
        args.putString("swingid", swingid);
        args.putString("likes", likes);
        args.putInt("commentNumber", commentNumber);
        args.putInt("rating", rating);
        myFragment.setArguments(args);

        return myFragment;
    }

    String swingid;
    String likes;
    int rating;
    int commentNumber;

    SharedPreferences app_preferences;

    /**
     * Set true when a post starts and reset in PostComment.onPostExecute, so repeated taps on send
     * start only one post at a time.
     */
    boolean posting = false;
    private enum LayoutManagerType {
        LINEAR_LAYOUT_MANAGER,
    };

    protected LayoutManagerType mCurrentLayoutManagerType;
    protected RecyclerView.LayoutManager mLayoutManager;

    RecyclerView mRecyclerView;
    EditText mCommentText;
    RatingBar mRatingBar;
    ImageButton sendButton;
    CommentAdapter mAdapter;
    List<Comment> theComments;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their Java defaults: null strings and zero ints.
        if (getArguments() != null) {
            swingid = getArguments().getString("swingid");
            likes = getArguments().getString("likes");
            commentNumber = getArguments().getInt("commentNumber");
            rating = getArguments().getInt("rating");
        }

        // A retained instance keeps its fields across configuration changes, so the comment list
        // and the posting flag are not rebuilt when the activity is recreated.
        setRetainInstance(true);
    }

    public void onPause() {
        super.onPause();

        // Math.round turns the float star value into a whole number; for example 3.5 becomes 4,
        // and a bar left at the original rating sends nothing.
        int theRating = Math.round(mRatingBar.getRating());
        if (theRating != rating) {
            //update rating
            if (((FeedActivity) getActivity()).adapter != null)
                ((FeedActivity) getActivity()).adapter.updateRating(commentNumber, theRating + "");

            // The rating goes as a string, for example "4"; PostRating reads it as strings[1] and
            // the swing id as strings[0].
            PostRating postedRating = new PostRating();
            try {
                // From API 11 on, plain execute() runs tasks one at a time, so the thread pool
                // executor is used to let this request run alongside the others.
                if (android.os.Build.VERSION.SDK_INT >= 11)
                    postedRating.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, swingid, theRating + "");
                else
                    postedRating.execute(swingid, theRating + "");
            }catch(Exception e){}
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewer = inflater.inflate(R.layout.feed_fragment_comments2, container, false);

        mRecyclerView = (RecyclerView) viewer.findViewById(R.id.my_recycler_view);
        mCommentText = (EditText) viewer.findViewById(R.id.commenttext);
        mRatingBar = (RatingBar) viewer.findViewById(R.id.ratingbar);
        // A rating of 0 is treated as unrated, so the bar keeps its layout default.
        if (rating > 0)
            mRatingBar.setRating(rating);

        // Depends on mActivity having been set in onAttach.
        app_preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        theComments = new ArrayList<Comment>();

        TextView theLikes = (TextView) viewer.findViewById(R.id.like_box);
        theLikes.setText("Likes: "+likes);

        ImageButton backButton = (ImageButton) viewer.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        sendButton = (ImageButton) viewer.findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("V1", "posting comment");
                // Stays false again only after the previous PostComment has finished, successfully
                // or not.
                if (posting==false) {
                    posting = true;
                    // Parameters are the swing id, then the URL-encoded email, comment text and
                    // full name; PostComment maps them to SwingID, FedID, Comment and DisplayName.
                    // Missing preferences encode as empty strings.
                    PostComment sendComment = new PostComment();
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= 11)
                            sendComment.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, swingid, URLEncoder.encode(app_preferences.getString("emailAddress", ""), "UTF-8"), URLEncoder.encode(mCommentText.getText().toString(), "UTF-8"), URLEncoder.encode(app_preferences.getString("FullName", ""), "UTF-8"));
                        else
                            sendComment.execute(swingid, URLEncoder.encode(app_preferences.getString("emailAddress", ""), "UTF-8"), URLEncoder.encode(mCommentText.getText().toString(), "UTF-8"), URLEncoder.encode(app_preferences.getString("FullName", ""), "UTF-8"));
                    }catch(Exception e2){}
                }
            }
        });

        mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        mLayoutManager = new LinearLayoutManager(mActivity);
        // Replaces the manager created just above with a fresh LinearLayoutManager and attaches it
        // to the RecyclerView.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);
        // The adapter is given theComments, the same list RetrieveComments appends to before
        // calling notifyDataSetChanged.
        mAdapter = new CommentAdapter(FeedFragment_Comments.this, mActivity, theComments);
        mRecyclerView.setAdapter(mAdapter);

        // Arguments are the swing id, "false" for not scrolling to the end, and "0" as the
        // starting offset.
        RetrieveComments getComments = new RetrieveComments();
        try {
            if (android.os.Build.VERSION.SDK_INT >= 11)
                getComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, swingid, "false", "0");
            else
                getComments.execute(swingid, "false", "0");
        }catch(Exception e){}

        return viewer;
    }

    /**
     * Keeps the scroll position across a manager swap: it reads the first fully visible item
     * before replacing the manager, then scrolls back to it. On the first call no manager is
     * attached yet, so the position stays 0. Both switch branches build a LinearLayoutManager.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            // The cast assumes the current manager is a LinearLayoutManager, which holds because
            // this method only ever installs that type.
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            default:
                mLayoutManager = new LinearLayoutManager(mActivity);
                mCurrentLayoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * Stores the activity for view creation, preferences, toasts and keyboard handling in the
     * async tasks.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Sends a rating with a GET request. There is no onPostExecute, so the result and the response
     * body are not used.
     */
    private class PostRating extends AsyncTask<String, Integer, String[]> {

        @Override
        protected String[] doInBackground(String... strings) {
            try {
                URL myURL = new URL("http://www.ratings.example/Academy/include/_rating.asp?SwingID=" + strings[0] + "&Rating=" + strings[1]);

                Log.d("V1", "posting here = " + myURL.toString());
                URLConnection ucon = myURL.openConnection();
                // Gives up after 2 seconds if no connection is made, and after 30 seconds if no
                // data arrives.
                ucon.setConnectTimeout(2000);
                ucon.setReadTimeout(30000);

                Log.d("V1", "debug 1");
                InputStream is = ucon.getInputStream();
                Log.d("V1", "debug 2");
                BufferedInputStream bis = new BufferedInputStream(is, 65536);
                Log.d("V1", "debug 3");
                ByteArrayBuffer baf = new ByteArrayBuffer(65536);

                // Copies the response one byte at a time into a buffer that grows past its initial
                // 64 KiB, stopping at the end-of-stream value -1.
                int current = 0;
                try {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    is.close();
                    bis.close();
                }
                String jsonString = new String(baf.toByteArray());

                // Returns the input parameters on success and null when anything in the request
                // throws.
                return strings;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /* POST COMMENT */
    private class PostComment extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {

                // strings[3] is the display name, strings[0] the swing id, strings[1] the encoded
                // email and strings[2] the encoded comment, all already URL-encoded by the caller.
                URL myURL = new URL("https://secure.comments.example/scripts/post_comment.php?DisplayName=" + strings[3] +"&SwingID=" + strings[0] + "&FedID=" + strings[1] + "&Comment=" + strings[2]);

                Log.d("V1", "posting here = " + myURL.toString());
                URLConnection ucon = myURL.openConnection();
                ucon.setConnectTimeout(2000);
                // The read timeout here is 3 seconds, much shorter than the 30 seconds used for
                // ratings and retrieval.
                ucon.setReadTimeout(3000);

                Log.d("V1", "debug 1");
                InputStream is = ucon.getInputStream();
                Log.d("V1", "debug 2");
                BufferedInputStream bis = new BufferedInputStream(is, 65536);
                Log.d("V1", "debug 3");
                ByteArrayBuffer baf = new ByteArrayBuffer(65536);

                int current = 0;
                try {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    is.close();
                    bis.close();
                }
                String jsonString = new String(baf.toByteArray());

                // When the reply contains "ThreadCreated", the same request is sent again without
                // DisplayName, and the second reply becomes the result. This second connection
                // sets no timeouts.
                if (jsonString.contains("ThreadCreated")) {
                    // Now we need to retry...
                    URL newURL = new URL("https://secure.comments.example/scripts/post_comment.php?SwingID=" + strings[0] + "&FedID=" + strings[1] + "&Comment=" + strings[2]);

                    URLConnection ucon2 = newURL.openConnection();

                    InputStream is2 = ucon2.getInputStream();
                    BufferedInputStream bis2 = new BufferedInputStream(is2, 65536);
                    ByteArrayBuffer baf2 = new ByteArrayBuffer(65536);

                    int current2 = 0;
                    try {
                        while ((current2 = bis2.read()) != -1) {
                            baf2.append((byte) current2);
                        }
                    } finally {
                        is2.close();
                        bis2.close();
                    }

                    String jsonString2 = new String(baf2.toByteArray());
                    return jsonString2;
                }else{
                    return jsonString;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread. posting is reset before anything else, so a failed post still
         * lets the user try again.
         */
        protected void onPostExecute(String result) {

            try {
                posting = false;
                if (result == null) {
                    Toast.makeText(mActivity, "Comment could not be posted", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text box is cleared only after a non-null reply, so a failed post keeps what
                // the user typed.
                mCommentText.setText("");
                // Refresh the comment summary in the feed.
                if (((FeedActivity) getActivity()).adapter==null)
                    return;
                ((FeedActivity) getActivity()).adapter.updateCommentSummary(commentNumber);
                // After the feed summary is updated, the list is cleared and refetched from offset
                // 0 with "true", so the last page scrolls to the newest comment. When FeedActivity
                // has no adapter, the method returns before this point and no refetch happens.
                mAdapter.clearComments();
                RetrieveComments getComments = new RetrieveComments();
                try {
                    if (android.os.Build.VERSION.SDK_INT >= 11)
                        getComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, swingid, "true", "0");
                    else
                        getComments.execute(swingid, "true", "0");
                }catch(Exception e){}

            }catch (Exception e){e.printStackTrace();}
        }

    }

    /* RETRIEVE COMMENTS */
    private class RetrieveComments extends AsyncTask<String, Integer, String> {

        /**
         * Taken from params[1] and passed on to each chained request, so only the final page
         * decides whether to scroll.
         */
        private String scrollToEnd;

        @Override
        protected String doInBackground(String... params) {
            try {

                scrollToEnd = params[1];

                // start_next is the offset of the page to fetch; the first request uses 0.
                URL users = new URL("https://secure.comments.example/scripts/retrieve_comments.php?start_next=" + params[2] + "&SwingID=" + params[0]);
                Log.d("V1", users.toString());

                URLConnection ucon = users.openConnection();
                ucon.setConnectTimeout(2000);
                ucon.setReadTimeout(30000);
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is, 65536);
                ByteArrayBuffer baf = new ByteArrayBuffer(65536);

                int current = 0;
                try {
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                } finally {
                    is.close();
                    bis.close();
                }
                String jsonString = new String(baf.toByteArray());
                return jsonString;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Expects a JSON object with size, start_next and a replies array. Each reply has body,
         * ts, likes and a user object with displayname and avatar.
         */
        protected void onPostExecute(String result) {

            // The download failed; nothing to show.
            if (result == null)
                return;

            try {
                JSONObject comments = new JSONObject(result);

                // getString throws JSONException when a key is missing, which abandons this page
                // before any reply is added.
                Log.d("V1", "size = " + comments.getString("size"));
                Log.d("V1", "start_next = " + comments.getString("start_next"));

                // Need to add the comments to the array
                JSONArray commentList = comments.getJSONArray("replies");

                for (int i = 0; i < commentList.length(); i++) {

                    JSONObject comment = commentList.getJSONObject(i);
                    JSONObject commentUser = comment.getJSONObject("user");
                    String commentBody = comment.getString("body");
                    String commentTime = comment.getString("ts");
                    String commentLikes = comment.getString("likes");
                    String commentDisplayName = commentUser.getString("displayname");
                    String commentAvatar = commentUser.getString("avatar");

                    // Parses an ISO-style timestamp with a numeric zone offset. A ParseException
                    // is caught outside the loop, so one bad timestamp stops the remaining replies
                    // and the paging chain; replies already added stay in the list.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
                    long millisecondsSinceEpoch = formatter.parse(commentTime).getTime();

                    // Converts the epoch milliseconds into the short display string stored in
                    // Comment.
                    CustomDateFormatter formatter2 = new CustomDateFormatter(millisecondsSinceEpoch, CustomDateFormatter.timeFormatType.SHORT);
                    String dateString = formatter2.format();

                    theComments.add(new Comment(commentBody, commentDisplayName, dateString, commentLikes, commentAvatar));
                }

                mAdapter.notifyDataSetChanged();
                // Pages are chained until size equals start_next, compared as strings. For
                // example, size "25" with start_next "20" fetches again from 20, and a reply with
                // start_next "25" ends the chain.
                if (!comments.getString("size").equals(comments.getString("start_next"))) {
                    //Need to pull next set
                    RetrieveComments getComments = new RetrieveComments();
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= 11)
                            getComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, swingid, scrollToEnd, comments.getString("start_next"));
                        else
                            getComments.execute(swingid, scrollToEnd, comments.getString("start_next"));
                    } catch (Exception e) {
                    }

                } else {

                    // Scroll the RecyclerView to the last comment so the user can see the newest...
                    if (scrollToEnd.equals("true"))
                        mRecyclerView.scrollToPosition(theComments.size() - 1);

                    // After the last page, hides the soft keyboard from whichever view has focus.
                    View view = mActivity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }

            }catch(JSONException e){e.printStackTrace();}
            catch(ParseException e2){e2.printStackTrace();}

        }
    }
}
