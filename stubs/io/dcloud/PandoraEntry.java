/* Stand-in for the uni-app host app's activity (DCloud, host program): the page that components are attached to. */
package io.dcloud;

import android.app.Activity;

public class PandoraEntry extends Activity {
}
