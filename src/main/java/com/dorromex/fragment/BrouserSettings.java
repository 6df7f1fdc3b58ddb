/*
 * An option sheet for the in-app browser. Each of the four action buttons records a key in the
 * static itemclick, raises the static flag on three fragments and closes. Cancel only closes.
 * BrowserFragment.initValues reads the key on resume and lowers all three flags.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.dorromex.R;

public class BrouserSettings extends Activity {
	Button savepage, copylink, maillink, chrome, cancel;
	/**
	 * Holds "savepage", "copylink", "maillink" or "openchrome". It keeps its last value until
	 * another action is picked.
	 */
	public static String itemclick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_brouser_options);
		savepage = (Button) findViewById(R.id.save_page);
		copylink = (Button) findViewById(R.id.copy_link);
		maillink = (Button) findViewById(R.id.mail_link);
		chrome = (Button) findViewById(R.id.open_chrome);
		cancel = (Button) findViewById(R.id.cancel);
		savepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemclick = "savepage";
				// All three flags are raised. BrowserFragment.initValues lowers all three when it
				// handles the action, so the action runs once.
				BrowserFragment.flag = true;
				TermsandconditionBoruserFragment.flag = true;
				ShowServicesFragment.flag = true;
				finish();
			}
		});
		copylink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemclick = "copylink";
				BrowserFragment.flag = true;
				TermsandconditionBoruserFragment.flag = true;
				ShowServicesFragment.flag = true;
				finish();
			}
		});
		maillink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				itemclick = "maillink";
				BrowserFragment.flag = true;
				TermsandconditionBoruserFragment.flag = true;
				ShowServicesFragment.flag = true;
				finish();
			}
		});
		chrome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				itemclick = "openchrome";
				BrowserFragment.flag = true;
				TermsandconditionBoruserFragment.flag = true;
				ShowServicesFragment.flag = true;
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves itemclick and the flags unchanged, so nothing runs on resume.
				finish();
			}
		});
	}
}
