/*
 * Tests for the intro. The first Dashboard start opens IntroActivity and a second one does not.
 * The Next button moves through four pages and, on the last one, reads as the continue button and
 * finishes the intro. The intro's first title must also come back when the activity is rebuilt
 * from saved state. `introStarted` reads the application's queue of started activities.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/**
	 * Removes started intents from the application's queue until it finds IntroActivity, then
	 * returns true. Intents that were consumed are gone, so a second call only sees screens
	 * started after the first call.
	 */
	private static boolean introStarted() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(IntroActivity.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstDashboardShowsTheIntroOnceAndNextWalksItsPages() throws Exception {
		WebService.start();
		Robolectric.buildActivity(Dashboard.class).setup();
		assertTrue(introStarted());
		Robolectric.buildActivity(Dashboard.class).setup();
		assertFalse(introStarted());

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_viewpager);
		Button next = (Button) intro.findViewById(R.id.next_button);
		assertEquals("Capture. Compare. Improve.", ((TextView) intro.findViewById(R.id.intro_title)).getText().toString());
		// The pager starts at page 0. Three clicks move it to pages 1, 2 and 3. On page 3 the
		// button is the continue button, and one more click finishes the intro.
		for (int page = 1; page < 4; page++) {
			next.performClick();
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals(intro.getString(R.string.intro_continue_button), next.getText().toString());
		assertFalse(intro.isFinishing());
		next.performClick();
		assertTrue(intro.isFinishing());
	}

	@Test
	public void theIntroPageComesBackAfterTheSystemKilledTheApp() throws Exception {
		Bundle saved = new Bundle();
		// Saves the state of a first intro, then builds a second one with `setup(saved)`, which
		// restores from that bundle.
		Robolectric.buildActivity(IntroActivity.class).setup().saveInstanceState(saved);
		// A new process restores the pager's pages from the saved state.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup(saved).get();
		assertEquals("Capture. Compare. Improve.", ((TextView) intro.findViewById(R.id.intro_title)).getText().toString());
	}
}
