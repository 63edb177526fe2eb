/*
 * Stand-in for the support library's base activity that cannot be had here: a plain Activity.
 */
package v4;

import android.app.Activity;

public class BaseActivity extends Activity {
}
