/*
 * Supplies IntroActivity's pager with a new IntroFragment for each Intro, and gives each position
 * the Intro's pager title.
 */
package com.v1.v1golf2.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

class IntroFragmentAdapter extends FragmentPagerAdapter {

    private List<Intro> Intros = new LinkedList<Intro>();

    public IntroFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getItem(int position) {
        // The modulo wraps positions past the end, e.g. with four intros position 5 shows intro 1.
        return IntroFragment.newInstance(Intros.get((position) % Intros.size()));
    }

    @Override
    public int getCount() {
        return Intros == null ? 0 : Intros.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Intros.get((position) % Intros.size()).getPagerTitle();
    }

    public void setContent(List<Intro> Intros) {
        // The caller's list is kept by reference, and notifyDataSetChanged makes the pager read
        // the count again.
        this.Intros = Intros;
        notifyDataSetChanged();
    }
}
