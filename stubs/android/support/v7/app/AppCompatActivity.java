// Stand-in for the Android support library's AppCompatActivity, which Maven Central serves only as
// an AAR whose resources and AppCompat theme this build does not link: a plain Activity that adds
// nothing.
package android.support.v7.app;

import android.app.Activity;

/**
 * Adds nothing, unlike the support library's class, which supplies getSupportActionBar and
 * AppCompat theming.
 */
public class AppCompatActivity extends Activity {
}
