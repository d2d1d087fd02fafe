// Completed by the issue 'Account, settings and help screens'.
package com.v1.v1golf2.library;

import android.app.Activity;

public class FacebookConnect3 extends Activity {
}
