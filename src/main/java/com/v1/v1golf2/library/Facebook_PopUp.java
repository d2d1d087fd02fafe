// Completed by the issue 'Store, models, drills and payments'.
package com.v1.v1golf2.library;

import android.app.Activity;

public class Facebook_PopUp extends Activity {
}
