/*
 * Standalone activity that shows the installed app version name and closes when the close icon is
 * tapped.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorromex.R;

public class About_qat extends Activity {

	ImageView close;
	TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutqat);

		version = (TextView) findViewById(R.id.version);
		close = (ImageView) findViewById(R.id.close);
		String mVersionNumber;
		// Looks up this app's own package info; getPackageInfo declares NameNotFoundException, and
		// when it is thrown the version label keeps its layout text.
		try {
			String pkg = getPackageName();
			mVersionNumber = getPackageManager().getPackageInfo(pkg, 0).versionName;
			version.setText("Mobile App Version " + mVersionNumber);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// finish() ends only this activity and returns to whatever started it.
				About_qat.this.finish();
			}
		});
	}

}
