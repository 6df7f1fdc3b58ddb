/*
 * Shows a web page picked by `MenuActivity.getChoose()` inside a `WebView`, with a close button
 * and a header holding the URL and the page title. `onCreateView` picks the URL, and
 * `initComponents` wires the views and loads the page. `onResume` calls `initValues`, which runs
 * one share action named by `BrouserSettings.itemclick`, but only while the static `flag` is set.
 * The possible actions are saving a screenshot, copying the link, mailing the link or opening it
 * in another app. A private fling listener can move `Constants.siteIndex` and load the matching
 * service URL.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class TermsandconditionBoruserFragment extends Fragment {

	private MenuActivity parent;
	private WebView wvUrl;
	private TextView tvLoading, tvUrl;
	private FrameLayout btnClose, btnShare;
	private ImageView ivChef;
	String weburl;
	View screen;
	Bitmap bmScreen;
	/**
	 * Gates `initValues`, which clears it, so each share action runs once per time it is set.
	 */
	public static boolean flag = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a `MenuActivity`; any other host throws `ClassCastException` here.
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_services, container, false);
		
		// The URL is fixed before `initComponents`, which loads it and measures its length.
		switch (MenuActivity.getChoose()) {
		case 1:
			weburl = "https://www.topup-portal.example/page.php?id=5";
			break;
		case 2:
			weburl = "https://www.topup-portal.example/page.php?id=4";
			break;

		default:
			break;
		}
		initComponents(view);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		initValues();
	}

	public void initComponents(View view) {
		wvUrl = (WebView) view.findViewById(R.id.wv_url);
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		screen = (View) view.findViewById(R.id.ll1);
		tvUrl = (TextView) view.findViewById(R.id.tv_url);
		btnClose = (FrameLayout) view.findViewById(R.id.btn_close);
		btnShare = (FrameLayout) view.findViewById(R.id.btn_share);
		ivChef = (ImageView) view.findViewById(R.id.iv_chef);

		wvUrl.getSettings().setBuiltInZoomControls(true);
		wvUrl.getSettings().setJavaScriptEnabled(true);
		wvUrl.loadUrl(weburl);
		btnShare.setVisibility(View.INVISIBLE);
		// Keeps the header short. A 60-character URL shows its first 45 characters plus "...", and
		// so does a URL of exactly 45 characters.
		if (weburl.length() >= 45) {
			tvUrl.setText(weburl.substring(0, 45) + "...");
		} else
			tvUrl.setText(weburl);

		wvUrl.setWebViewClient(new WebViewClient() {

			// Shows the localized "Loading..." text in normal weight while a page loads.
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {

				tvLoading.setText(Localization.sharedInstance(parent)
						.localizedText("Loading")
						+ "...");
				tvLoading.setTypeface(tvLoading.getTypeface(), Typeface.NORMAL);
				if (weburl.length() >= 45) {
					tvUrl.setText(weburl.substring(0, 45) + "...");
				} else
					tvUrl.setText(weburl);
			};

			// Replaces the loading text with the page title, cut to 45 characters without an
			// ellipsis and set in bold. With no title the label stays empty. The chef image is
			// then removed.
			public void onPageFinished(WebView view, String url) {

				tvLoading.setText("");
				if (view.getTitle() != null) {
					if (view.getTitle().length() < 45) {

						tvLoading.setText(view.getTitle());
					} else {
						tvLoading.setText(view.getTitle().substring(0, 45));
					}
					tvLoading.setTypeface(tvLoading.getTypeface(),
							Typeface.BOLD);
				}
				ivChef.setVisibility(View.GONE);
			};
		});

		Animation fadeInAnimation = AnimationUtils.loadAnimation(parent,
				R.anim.fadein);
		ivChef.startAnimation(fadeInAnimation);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing pops this fragment off the activity's back stack.
				parent.getSupportFragmentManager().popBackStack();

			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(parent, BrouserSettings.class);
				startActivity(intent);

			}
		});
	}

	public void initValues() {
		// Also clears the flags of `BrowserFragment` and `ShowServicesFragment` before acting, so
		// none of them repeats the same action.
		if (flag) {
			BrowserFragment.flag = false;
			flag = false;

			ShowServicesFragment.flag = false;
			// Captures the whole window from the decor view's drawing cache.
			if (BrouserSettings.itemclick.equals("savepage")) {
				View v1 = parent.getWindow().getDecorView();
				v1.setDrawingCacheEnabled(true);
				v1.buildDrawingCache();
				Bitmap bmp = v1.getDrawingCache();
				Rect frame = new Rect();
				parent.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// The top of the visible frame is taken as the status bar height. For example, on
				// a 1920-pixel display with a 75-pixel bar, the saved image is 1845 rows high and
				// starts at y = 75.
				int statusBarHeight = frame.top;
				int width = parent.getWindowManager()
						.getDefaultDisplay().getWidth();
				Bitmap bmpWithBorder = Bitmap.createBitmap(bmp, 0,
						statusBarHeight, width, parent
								.getWindowManager().getDefaultDisplay()
								.getHeight() - statusBarHeight);
				// The crop is taken before the cache is released.
				v1.destroyDrawingCache();
				// one timestamp so the reported name matches the saved file
				long timestamp = System.currentTimeMillis();
				try {
					FileOutputStream fos = new FileOutputStream(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ "DorroMexScreenShot"
							+ timestamp + ".png");
					// PNG is lossless, so the quality value of 90 has no effect.
					bmpWithBorder.compress(Bitmap.CompressFormat.PNG, 90, fos);
					

					Toast.makeText(
							parent,
							"Image saved with the Name : DorroMexScreenShot"
									+ timestamp + ".png",
							Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			} else if (BrouserSettings.itemclick.equals("copylink")) {
				// Devices below Honeycomb only have the older text clipboard; newer ones take a
				// `ClipData`.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) parent.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(weburl);
					

				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) parent.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData
							.newPlainText("text label", weburl);
					clipboard.setPrimaryClip(clip);
					

				}
			} else if (BrouserSettings.itemclick.equals("maillink")) {

				Intent i = new Intent(Intent.ACTION_SEND);
				// The `message/rfc822` type narrows the chooser to email apps; if none exists a
				// toast is shown.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "recipient@example.com" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Quick AirTime");
				i.putExtra(Intent.EXTRA_TEXT, weburl);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(parent,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (BrouserSettings.itemclick.equals("openchrome")) {
				// Hands the URL to whichever app handles `VIEW` for it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(weburl));
				startActivity(browserIntent);
				

			}

		}
	}

	@SuppressWarnings("unused")
	private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling is consumed only if it is a clear single-finger horizontal swipe: more than
			// 100 px of travel and a horizontal speed above 800.
			boolean consume = true;
			if (e1 == null || e2 == null)
				consume = false;
			else if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				consume = false;
			else {
				try {
					if (e1.getX() - e2.getX() > 100.0F
							&& Math.abs(velocityX) > 800.0F) {
						// A swipe to the left advances the index, capped at 3. At 3 the same URL
						// simply reloads.
						if (Constants.siteIndex < 3)
							Constants.siteIndex = Constants.siteIndex + 1;
						wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
					} else if (e2.getX() - e1.getX() > 100.0F
							&& Math.abs(velocityX) > 800.0F) {
						// A swipe to the right steps back, floored at 0.
						if (Constants.siteIndex > 0)
							Constants.siteIndex = Constants.siteIndex - 1;
						wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
					} else {
						consume = false;
					}
				} catch (Exception e) {
					// Any failure, such as an index past the end of `serviceUrls`, leaves the
					// fling unconsumed.
					consume = false;
				}
			}

			return consume;
		}
	}
}
