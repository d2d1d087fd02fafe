// Completed by the issue 'Capture, trim and analyse'.
package com.v1.v1golf2.library;

import android.app.Activity;

public class ViewVideo extends Activity {
}
