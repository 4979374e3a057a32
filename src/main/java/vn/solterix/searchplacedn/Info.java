/*
 * Shows the about screen: the app name with the installed version name, an intro text picked by a
 * fixed string comparison, and a second HTML text. Back simply closes it.
 */
package vn.solterix.searchplacedn;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import vn.solterix.searchplace.maps.DebugUtils;

public class Info extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		String appVersion = "";
		try {
			appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugUtils.logException(e);
			appVersion = "";
		}
		
		((TextView)findViewById(R.id.info_name_version)).setText(this.getString(R.string.app_name)+"\n"+this.getString(R.string.version) + " " + appVersion);
		TextView textView = (TextView)findViewById(R.id.info_1);
		// the build's city code picks which intro text is shown
		if ("511".equals("8")) {
			textView.setText(Html.fromHtml(this.getString(R.string.info_1)));
		} else if ("511".equals("4")) {
			textView.setText(Html.fromHtml(this.getString(R.string.info_1_hn)));
		} else if ("511".equals("511")) {
			textView.setText(Html.fromHtml(this.getString(R.string.info_1_dn)));
		}
		
		((TextView)findViewById(R.id.info_2)).setText(Html.fromHtml(this.getString(R.string.info_2)));
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
}
