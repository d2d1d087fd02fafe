/*
 * Feeds a RecyclerView of comments, inflating the feed_comment row and filling each row's name,
 * body, likes, time and avatar from a Comment at that position. The list passed to the constructor
 * is held by reference, so the caller and this adapter share one list and getItemCount follows its
 * size. Avatars load through the shared ImageLoader with rounded-corner display options built once
 * in the constructor.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private static final String TAG = "GameAdapter";
    private Activity mActivity;
    private Fragment mFragment;
    private List<Comment> comments;
    private DisplayImageOptions options;

    /**
     * Empties the shared list itself, so the caller's list is emptied too; no change notification
     * is sent from here.
     */
    public void clearComments(){
        comments.clear();
    }

    public CommentAdapter(Fragment theFragment, Activity theActivity, List<Comment> mComments) {
        mFragment = theFragment;
        mActivity = theActivity;
        comments = mComments;

        // A corner radius of 500 rounds the avatars. Images are cached on disk but not in memory,
        // and the view is reset before loading so a recycled row does not briefly show the
        // previous avatar.
        options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(500))
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Looks up each row's child views once at inflation, so binding a recycled row needs no
     * further findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView commentNameView;
        private final TextView commentTextView;
        private final TextView commentDateView;
        private final TextView commentLikesView;
        private final ImageView commentAvatarView;
        private final View myView;

        public ViewHolder(View v) {
            super(v);
            commentNameView = (TextView) v.findViewById(R.id.commentName);
            commentTextView = (TextView) v.findViewById(R.id.commentText);
            commentDateView = (TextView) v.findViewById(R.id.commentDate);
            commentLikesView = (TextView) v.findViewById(R.id.likes);
            commentAvatarView = (ImageView) v.findViewById(R.id.avatar);

            myView = v;
        }

        public TextView getName() {
            return commentNameView;
        }

        public TextView getText() {
            return commentTextView;
        }

        public TextView getDate() {
            return commentDateView;
        }

        public TextView getLikes() {
            return commentLikesView;
        }

        public ImageView getAvatar() {
            return commentAvatarView;
        }

        public View getView(){
            return myView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.feed_comment, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.getName().setText(comments.get(position).displayname);
        viewHolder.getText().setText(comments.get(position).body);
        viewHolder.getLikes().setText(comments.get(position).likes);
        viewHolder.getDate().setText(comments.get(position).time);

        // Prefixing "http:" turns an address that starts with two slashes, which has no scheme,
        // into a full one the loader can fetch; any other value is passed as it is.
        if(comments.get(position).avatar.startsWith("//")){
            ImageLoader.getInstance().displayImage("http:" + comments.get(position).avatar,
                    viewHolder.getAvatar(), options);
        } else {
            ImageLoader.getInstance().displayImage(comments.get(position).avatar,
                    viewHolder.getAvatar(), options);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

}
