/*
 * Launch screen that shows an HTML-formatted splash text, then waits on a background thread until
 * AppConfig.isLoaded is set or the wait runs out, and finally starts MainActivity and closes
 * itself.
 */
package vn.solterix.searchplacedn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import vn.solterix.searchplace.maps.AppConfig;
import vn.solterix.searchplace.maps.DebugUtils;

public class Splash extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		TextView splash = (TextView)findViewById(R.id.splash_txt);
		// Splash text depends on the area code the build was made for
		if("511".equals("8"))
			splash.setText(Html.fromHtml(getString(R.string.splash)));
		else if("511".equals("4"))
			splash.setText(Html.fromHtml(getString(R.string.splash_hn)));
		else if("511".equals("511"))
			splash.setText(Html.fromHtml(getString(R.string.splash_dn)));
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Wait up to about five seconds, or less once loading has finished
				for (int i = 0; i <= 5000; i += 1000) {
					if(AppConfig.isLoaded)
						break;
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						DebugUtils.logException(e);
					}
				}
				Intent intent = new Intent(Splash.this, MainActivity.class);
				startActivity(intent);
				Splash.this.finish();
			}
		}).start();

	}
}
