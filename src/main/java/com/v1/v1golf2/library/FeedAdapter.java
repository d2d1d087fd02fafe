/*
 * Feeds a RecyclerView from a list of feed entries and picks one of three row kinds per position:
 * a card for a normal entry, a retry row for an entry whose desc is "RETRY", and a progress row
 * for a null entry. The constructor adds a scroll listener that calls the load-more listener when
 * the last visible position nears the end, then sets loading until setLoaded is called. retryFlag
 * is set whenever a retry row is created or bound and is cleared by setRetry; while it is set,
 * that paging check is skipped. Clicks on cards and on the retry row are passed to the hosting
 * FeedActivity. updateCommentSummary and updateRating change an entry in place and redraw every
 * row.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {
    /**
     * Row kind codes returned by getItemViewType and used by onCreateViewHolder; VIEW_PROG (0)
     * marks a null entry.
     */
    private final int VIEW_RETRY = 2;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * How close to the end paging starts: with 20 items, a last visible position of 15 gives 20 <=
     * 15 + 5, so more are requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Stops onLoadMore from firing on every scroll event; it is set after each trigger and cleared
     * only by setLoaded.
     */
    private boolean loading;
    private FeedLoadMoreListener onLoadMoreListener;
    /**
     * While true, the scroll listener does no paging, so a retry row at the end cannot keep
     * requesting loads.
     */
    private boolean retryFlag = false;

    /**
     * The caller's list is held by reference, so changes it makes show up after a notify call;
     * null entries stand for progress rows.
     */
    List<FeedJSON> feedItems;
    Activity mActivity;
    /**
     * Storage root that is prepended to local thumbnail paths in onBindViewHolder.
     */
    String myDirectory;

    FeedAdapter(FeedActivity activity, List<FeedJSON> feedItems, RecyclerView rView) {
        this.feedItems = feedItems;
        this.mActivity = activity;
        this.myDirectory = activity.getStorageDirectory();

        // Paging is wired only for a LinearLayoutManager; with any other layout manager,
        // onLoadMore is never called.
        if (rView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rView
                    .getLayoutManager();

            rView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if(!retryFlag) {
                        // The count is read from the layout manager on each scroll event, so
                        // entries appended since the last event are included.
                        totalItemCount = linearLayoutManager.getItemCount();

                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // loading is set even when no listener is registered, which blocks further
                        // triggers until setLoaded.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }
                }
            });
        }
    }


    /**
     * Treats commentNumber as a list index. The comments string is parsed, increased by one and
     * stored back as text, so "4" becomes "5"; a non-numeric value makes parseInt throw.
     */
    public void updateCommentSummary(int commentNumber) {
        SharedPreferences app_preferences;
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this.mActivity);

        int commentCount = Integer.parseInt(feedItems.get(commentNumber).comments);
        commentCount++;
        feedItems.get(commentNumber).comments = "" + commentCount;

        // The last reply date is set to the device's current time, written in this pattern with a
        // zone suffix.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
        Date gmt = new Date(System.currentTimeMillis());

        String output = formatter.format(gmt);
        feedItems.get(commentNumber).lastreplydate = output;
        // The reply name comes from the "FullName" default preference, or is empty if that
        // preference is not set.
        feedItems.get(commentNumber).lastreplyname = "" + app_preferences.getString("FullName", "");
        // Rebinds every row, not only the changed one.
        notifyDataSetChanged();
    }

    /**
     * onBindViewHolder passes rating through Integer.parseInt, so it must be numeric text.
     */
    public void updateRating(int commentNumber, String rating) {
        feedItems.get(commentNumber).rating = rating;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are always cards and are not checked for null. Other positions map
        // null to a progress row and desc "RETRY" to a retry row; for example, a null at position
        // 5 gives VIEW_PROG.
        return (position == 0 || position == 1)? VIEW_ITEM : (feedItems.get(position) != null ? (feedItems.get(position).desc.equals("RETRY") ? VIEW_RETRY : VIEW_ITEM) : VIEW_PROG);
    }

    /**
     * Finds the card's child views once, so binding does not look them up again.
     */
    public static class FeedItemViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView feedDesc;
        TextView feedInstructor;
        TextView feedLikes;
        TextView feedComments;
        TextView feedReply;
        TextView feedReplyDate;
        ImageView feedThumb;
        ImageView feedPlay;
        ImageView feedDownload;
        RelativeLayout clickLayout;

        FeedItemViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            feedDesc = (TextView)itemView.findViewById(R.id.feed_desc);
            feedInstructor = (TextView)itemView.findViewById(R.id.feed_instructor);
            feedLikes = (TextView)itemView.findViewById(R.id.feed_likes);
            feedComments = (TextView)itemView.findViewById(R.id.feed_comments);
            feedReply = (TextView)itemView.findViewById(R.id.feed_reply);
            feedReplyDate = (TextView)itemView.findViewById(R.id.feed_reply2);
            feedThumb = (ImageView)itemView.findViewById(R.id.feed_thumbnail);
            feedPlay = (ImageView)itemView.findViewById(R.id.playbtn);
            feedDownload = (ImageView)itemView.findViewById(R.id.downloadbtn);
            clickLayout = (RelativeLayout)itemView.findViewById(R.id.clickLayout);
        }
    }

    public static class RetryViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout clickLayout;
        public RetryViewHolder(View v) {
            super(v);
            clickLayout = (RelativeLayout)itemView.findViewById(R.id.clickLayout);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Creating a retry row sets retryFlag at once, which pauses scroll paging before the row is
     * bound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_RETRY) {
            retryFlag = true;
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_retry, viewGroup, false);
            vh = new RetryViewHolder(v);
        } else if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.feed_item, viewGroup, false);
            vh =new FeedItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar_item, viewGroup, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder feedItemViewHolder, int position) {

        // Binds a card: description, thumbnail, instructor, and then either counts and buttons or
        // nothing when the entry is marked SKIPME.
        if (feedItemViewHolder instanceof FeedItemViewHolder) {
            ((FeedItemViewHolder) feedItemViewHolder).feedDesc.setText(feedItems.get(position).desc);
            String _thumb = feedItems.get(position).path;
            // The thumbnail path is the media path with its last four characters replaced by
            // ".jpg", so "/v1golf/a/b.mp4" becomes "/v1golf/a/b.jpg".
            _thumb = _thumb.substring(0, _thumb.length() - 4) + ".jpg";
            // A path starting with "/v1golf" gets the storage root prepended. Otherwise the part
            // after the first "/v1golf/" is placed under the root: "/x/v1golf/a.jpg" becomes root
            // + "/v1golf/a.jpg". With no such segment, the whole path is appended.
            if (_thumb.substring(0, 7).equals("/v1golf")) {
                _thumb = myDirectory + _thumb;
            } else {
                String[] separated = _thumb.split("/v1golf/");

                if (separated.length > 1)
                    _thumb = myDirectory + "/v1golf/" + separated[1];
                else
                    _thumb = myDirectory + _thumb;
            }
            File file = new File(_thumb);
            // Resetting the view before loading keeps a recycled card from showing the previous
            // entry's image while the new one loads.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(false)
                    .resetViewBeforeLoading(true)
                    .build();

            // When no local thumbnail exists, the image is requested from the remote thumbnail
            // service using the entry's academy, swing and status ids.
            if (!file.exists()) {
                ImageLoader.getInstance()
                        .displayImage("https://secure.swingcoach.example/android/thumb_swingid4.asp?AcademyID=" + feedItems.get(position).academyid + "&SwingID=" + feedItems.get(position).swingid + "&Status=" + feedItems.get(position).statusid,
                                ((FeedItemViewHolder) feedItemViewHolder).feedThumb,
                                options);
            } else {
                ImageLoader.getInstance()
                        .displayImage(_thumb, ((FeedItemViewHolder) feedItemViewHolder).feedThumb, options);
            }

            ((FeedItemViewHolder) feedItemViewHolder).feedInstructor.setText("Instructor: " + feedItems.get(position).instructor);
            // Entries with academyid "SKIPME" hide the click area and skip counts, reply lines and
            // all button listeners.
            if (feedItems.get(position).academyid.equals("SKIPME")) {
                ((FeedItemViewHolder) feedItemViewHolder).clickLayout.setVisibility(View.GONE);
            } else {
                ((FeedItemViewHolder) feedItemViewHolder).clickLayout.setVisibility(View.VISIBLE);
                ((FeedItemViewHolder) feedItemViewHolder).feedLikes.setText("Likes: " + feedItems.get(position).likes);
                ((FeedItemViewHolder) feedItemViewHolder).feedComments.setText("Comments: " + feedItems.get(position).comments);
                // INVISIBLE rather than GONE keeps the card height the same whether or not replies
                // exist.
                if (!feedItems.get(position).comments.equals("0")) {
                    ((FeedItemViewHolder) feedItemViewHolder).feedReply.setVisibility(View.VISIBLE);
                    ((FeedItemViewHolder) feedItemViewHolder).feedReplyDate.setVisibility(View.VISIBLE);
                    // If the reply date does not parse, the reply date line is left empty.
                    try {
                        // The stored reply date is parsed with a numeric zone pattern and shown
                        // again in a short month, day and year form.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        Date newDate = format.parse(feedItems.get(position).lastreplydate);
                        format = new SimpleDateFormat("MMM dd, yyyy");
                        String date = format.format(newDate);
                        ((FeedItemViewHolder) feedItemViewHolder).feedReply.setText("Last Reply By " + feedItems.get(position).lastreplyname);
                        ((FeedItemViewHolder) feedItemViewHolder).feedReplyDate.setText("Last Reply On " + date);
                    } catch (Exception e) {
                        ((FeedItemViewHolder) feedItemViewHolder).feedReply.setText("Last Reply By " + feedItems.get(position).lastreplyname);
                        ((FeedItemViewHolder) feedItemViewHolder).feedReplyDate.setText("");
                    }
                } else {
                    ((FeedItemViewHolder) feedItemViewHolder).feedReply.setVisibility(View.INVISIBLE);
                    ((FeedItemViewHolder) feedItemViewHolder).feedReplyDate.setVisibility(View.INVISIBLE);
                }

                ((FeedItemViewHolder) feedItemViewHolder).feedPlay.setOnClickListener(new MyClickListener(feedItems.get(position)));

                // The download button shows only when no video file exists at the storage root
                // plus a per-package files folder plus the entry's path.
                File testFile = new File(((FeedActivity) mActivity).getStorageDirectory() + "/v1golf/Android/data/" + mActivity.getPackageName() + "/files/" + feedItems.get(position).path);
                // The click area passes the swing id, likes, position and parsed rating to
                // openComments through MyClickListener2.
                if (!testFile.exists()) {

                    ((FeedItemViewHolder) feedItemViewHolder).feedDownload.setVisibility(View.VISIBLE);
                    ((FeedItemViewHolder) feedItemViewHolder).feedDownload.setOnClickListener(new MyClickListener4(feedItems.get(position)));
                } else {
                    ((FeedItemViewHolder) feedItemViewHolder).feedDownload.setVisibility(View.INVISIBLE);
                }

                ((FeedItemViewHolder)feedItemViewHolder).clickLayout.setOnClickListener(new MyClickListener2(feedItems.get(position).swingid, feedItems.get(position).likes, position, Integer.parseInt(feedItems.get(position).rating)));
            }

        } else if (feedItemViewHolder instanceof RetryViewHolder) {
            // Binding a recycled retry holder does not pass through onCreateViewHolder, so the
            // flag is set here as well.
            retryFlag = true;
            ((RetryViewHolder)feedItemViewHolder).clickLayout.setOnClickListener(new MyClickListener3());
        } else {
            ((ProgressViewHolder) feedItemViewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Asks the activity to retry loading by calling fireRetry.
     */
    class MyClickListener3 implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ((FeedActivity)mActivity).fireRetry();
        }
    }

    /**
     * Keeps the values from bind time; commentNumber is the adapter position, the same index that
     * updateCommentSummary and updateRating take.
     */
    class MyClickListener2 implements View.OnClickListener {
        private String swingid;
        private String likes;
        private int commentNumber;
        private int rating;


        /**
         * The link argument is stored as the swing id.
         */
        public MyClickListener2(String link, String likes, int commentNumber, int rating) {
            this.likes=likes;
            this.swingid = link;
            this.commentNumber = commentNumber;
            this.rating = rating;
        }

        @Override
        public void onClick(View view) {

            ((FeedActivity)mActivity).openComments(swingid, likes, commentNumber, rating);

        }
    }

    /**
     * Passes its captured entry to the activity's downloadVideo.
     */
    class MyClickListener4 implements View.OnClickListener {
        private FeedJSON feedItem;

        public MyClickListener4(FeedJSON location) {
            this.feedItem = location;
        }

        @Override
        public void onClick(View view) {

            ((FeedActivity)mActivity).downloadVideo(feedItem );

        }
    }

    /**
     * Passes its captured entry to the activity's openVideo.
     */
    class MyClickListener implements View.OnClickListener {
        private FeedJSON feedItem;

        public MyClickListener(FeedJSON location) {
            this.feedItem = location;
        }

        @Override
        public void onClick(View view) {

            ((FeedActivity)mActivity).openVideo(feedItem );

        }
    }


    /**
     * Counts every entry, including null progress entries and retry entries.
     */
    @Override
    public int getItemCount() {
        return feedItems.size();
    }

    /**
     * Lets the scroll listener trigger onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Resumes scroll paging, but creating or binding another retry row sets the flag again.
     */
    public void setRetry() {
        retryFlag = false;
    }

    /**
     * Reports whether scroll paging is paused by a retry row.
     */
    public boolean getRetry() { return retryFlag; }

    /**
     * May be null; the scroll listener checks for null before calling it.
     */
    public void setOnLoadMoreListener(FeedLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
