// Completed by the issue 'Capture, trim and analyse'.
package com.v1.v1golf2.library;

import android.app.Activity;

public class CaptureVideo2 extends Activity {
}
