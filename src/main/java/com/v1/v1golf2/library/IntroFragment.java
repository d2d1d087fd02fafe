package com.v1.v1golf2.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * One page of the intro pager, showing an image, a title and a description.
 */
public class IntroFragment extends Fragment {

    private Intro intro;
    private ScrollView viewer;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubtitle;

    public static IntroFragment newInstance(Intro i) {

        IntroFragment fragment = new IntroFragment();
        // The Intro lives in a field, not in the fragment arguments.
        fragment.intro = i;
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes so the intro field set in newInstance survives
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewer = (ScrollView) inflater.inflate(R.layout.fragment_intro, container, false);
        mImage = (ImageView) viewer.findViewById(R.id.intro_image);
        mTitle = (TextView) viewer.findViewById(R.id.intro_title);
        mSubtitle = (TextView) viewer.findViewById(R.id.intro_subtitle);
        mImage.setImageDrawable(container.getResources().getDrawable(intro.getImageID()));
        mTitle.setText(intro.getTitle());
        // The subtitle view shows the description.
        mSubtitle.setText(intro.getDescription());
        return viewer;
    }
}
