/*
 * Shows a four-page introduction in a ViewPager and closes itself when the user skips or steps
 * past the last page. onCreate builds the Intro list and hands it to IntroFragmentAdapter, and a
 * page listener switches the buttons between next and continue. nextScreen and goToMenu are
 * handlers that take the clicked View and either advance the pager or finish.
 */
package com.v1.v1golf2.library;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.LinkedList;
import java.util.List;

public class IntroActivity extends FragmentActivity {

    private List<Intro> intros = new LinkedList<Intro>();
    /**
     * Must match the number of Intro entries added in onCreate, because nextScreen uses it to find
     * the last page.
     */
    private static final int NUM_ITEMS = 4;
    private ViewPager introPager;
    private IntroFragmentAdapter mAdapter;
    private Button mSkipButton;
    private Button mNextButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 11)
            setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        setContentView(R.layout.activity_intro);

        introPager = (ViewPager) findViewById(R.id.intro_viewpager);
        mSkipButton = (Button) findViewById(R.id.skip_button);
        mNextButton = (Button) findViewById(R.id.next_button);

        // The order of these adds is the page order in the pager.
        intros.add(new Intro("Welcome", "Capture. Compare. Improve.", R.drawable.intro_v1_logo, "V1 lets you record, analyze, and share your swing"));
        intros.add(new Intro("Learn", "Learn from the pros.", R.drawable.intro_learn, "Watch model swings and training drills done by the pros."));
        intros.add(new Intro("Analyze", "Analyze your swing.", R.drawable.intro_analyze, "Use V1's analysis tools to break down your swing and compare with the pros."));
        intros.add(new Intro("Social", "Make it social.", R.drawable.intro_social, "Share your analyzed videos with friends and coaches."));

        mAdapter = new IntroFragmentAdapter(getSupportFragmentManager());
        mAdapter.setContent(intros);
        introPager.setAdapter(mAdapter);

        introPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position,
                    float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 3 is the index of the last page (NUM_ITEMS - 1). Pages 0 to 2 show Skip and
                // Next, and page 3 hides Skip and labels the button Continue. INVISIBLE keeps the
                // button's space, so the layout does not shift.
                if (position < 3) {
                    // show "next"
                    mSkipButton.setVisibility(View.VISIBLE);
                    mNextButton.setText(IntroActivity.this.getString(R.string.intro_next_button));
                } else {
                    // show "continue"
                    mSkipButton.setVisibility(View.INVISIBLE);
                    mNextButton.setText(IntroActivity.this.getString(R.string.intro_continue_button));
                }
            }
        });

    }

    /**
     * Skipping just finishes, returning to whatever activity started the intro.
     */
    public void goToMenu(View v) {
        finish();
    }

    public void nextScreen(View v) {
        // move to next screen
        int position = introPager.getCurrentItem();
        // Example: on page 2 a click moves the pager to page 3; on page 3 the same click finishes
        // the activity.
        if (position < NUM_ITEMS - 1) {
            introPager.setCurrentItem(position + 1);
        } else {
            // close activity
            finish();
        }
    }

}
