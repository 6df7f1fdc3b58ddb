/*
 * Shows one picture from Scrapbook.bmpArray filling the screen with no title bar, chosen by the
 * int extra "id" (0 when the extra is absent), under a Close button whose label comes from
 * Localization and which finishes the activity.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.dorromex.R;
import com.dorromex.common.Localization;

/** One scrapbook picture full screen: the one at the grid position given as the extra "id". */
public class FullScreen_image extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which Android refuses to
		// accept afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_full);

		// The index is read without a range check, so the caller must pass a position that exists
		// in Scrapbook.bmpArray.
		int id = getIntent().getIntExtra("id", 0);
		((ImageView) findViewById(R.id.fullimage)).setImageBitmap(Scrapbook.bmpArray.get(id));

		Button close = (Button) findViewById(R.id.done);
		close.setText(Localization.sharedInstance(this).localizedText("Close"));
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
