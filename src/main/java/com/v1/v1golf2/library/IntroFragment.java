/*
 * Renders one intro page, made of an image, a title and a description in a scrolling layout.
 * newInstance copies the page into the fragment arguments, onCreate rebuilds an Intro from them,
 * and onCreateView fills the inflated views from that Intro.
 */
package com.v1.v1golf2.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class IntroFragment extends Fragment {

    private Intro intro;
    private ScrollView viewer;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubtitle;

    public static IntroFragment newInstance(Intro i) {

        IntroFragment fragment = new IntroFragment();
        // The page is kept in the arguments, so a fragment the system restores after a process death
        // can show it.
        Bundle args = new Bundle();
        args.putString("title", i.getTitle());
        args.putInt("imageID", i.getImageID());
        args.putString("description", i.getDescription());
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the page is read from the arguments once.
        setRetainInstance(true);
        // The pager title is not stored in the arguments, so it is passed as null; this page uses
        // only the title, image and description.
        intro = new Intro(null, getArguments().getString("title"), getArguments().getInt("imageID"),
                getArguments().getString("description"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewer = (ScrollView) inflater.inflate(R.layout.fragment_intro, container, false);
        mImage = (ImageView) viewer.findViewById(R.id.intro_image);
        mTitle = (TextView) viewer.findViewById(R.id.intro_title);
        mSubtitle = (TextView) viewer.findViewById(R.id.intro_subtitle);
        // Inside a FragmentPagerAdapter the container is the pager, and its resources resolve the
        // drawable id.
        mImage.setImageDrawable(container.getResources().getDrawable(intro.getImageID()));
        mTitle.setText(intro.getTitle());
        mSubtitle.setText(intro.getDescription());
        return viewer;
    }
}
