/*
 * A bare subclass of the support-library Fragment that adds nothing.
 */
package com.v1.v1golf2.library;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
