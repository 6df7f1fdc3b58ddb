/*
 * Shows Constants.resultURL in a WebView, with a header that shows the current URL and then the
 * page title. On each resume, initValues carries out the action picked in BrouserSettings when
 * BrowserFragment.flag is set: it saves a screenshot to external storage, copies the link, opens a
 * mail chooser or opens the link in an outside browser. CustomeGestureDetector steps through
 * Constants.serviceUrls on horizontal flings. parent is set in onAttach, which the fragment
 * lifecycle runs before onCreate uses it.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorromex.R;
import com.dorromex.activity.AndroidBug5497Workaround;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Constants;
import com.dorromex.common.Localization;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BrowserFragment extends Fragment {
	private MenuActivity parent;
	private FrameLayout btnClose;
	private FrameLayout btnShare;
	private ImageView ivChef;
	private TextView tvLoading;
	private TextView tvUrl;
	private WebView wvUrl;
	public static boolean flag = false;
	Bitmap bmScreen;
	View screen;

	public BrowserFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adjust-pan mode together with the workaround keeps the keyboard from covering the page
		// instead of resizing the layout.
		parent.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AndroidBug5497Workaround.assistActivity(getActivity());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = (MenuActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_show_services, container,
				false);
		initComponents(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		initValues();
	}

	@SuppressWarnings("deprecation")
	public void initComponents(View v) {
		wvUrl = (WebView) v.findViewById(R.id.wv_url);
		tvLoading = (TextView) v.findViewById(R.id.tv_loading);
		screen = (RelativeLayout) v.findViewById(R.id.Screen);
		tvUrl = (TextView) v.findViewById(R.id.tv_url);
		btnClose = (FrameLayout) v.findViewById(R.id.btn_close);
		btnShare = (FrameLayout) v.findViewById(R.id.btn_share);
		ivChef = (ImageView) v.findViewById(R.id.iv_chef);

		wvUrl.getSettings().setBuiltInZoomControls(true);
		wvUrl.getSettings().setJavaScriptEnabled(true);
		wvUrl.loadUrl(Constants.resultURL);
		// The share button starts invisible, so the options sheet opens only if it is made visible
		// again.
		btnShare.setVisibility(View.INVISIBLE);
		// A 55-character URL shows as its first 40 characters followed by "...". A null URL is
		// shown as is.
		if (Constants.resultURL != null && Constants.resultURL.length() > 40) {
			tvUrl.setText(Constants.resultURL.substring(0, 40) + "...");
		} else {
			tvUrl.setText(Constants.resultURL);
		}
		wvUrl.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				tvLoading.setText(Localization.sharedInstance(parent)
						.localizedText("Loading") + "...");
				tvLoading.setTypeface(tvLoading.getTypeface(), Typeface.NORMAL);
				// Each new page shortens its URL the same way, and the header goes back to
				// "Loading...".
				if (url.length() > 40) {
					tvUrl.setText(url.substring(0, 40) + "...");
				} else {
					tvUrl.setText(url);
				}
			}

			@SuppressWarnings("deprecation")
			public void onPageFinished(WebView view, String url) {
				// A title of 30 or more characters is cut to its first 30, with no ellipsis. If
				// the title is null, the typeface is left unchanged.
				tvLoading.setText(view.getTitle());
				if (view.getTitle() != null) {
					if (view.getTitle().length() < 30) {
						tvLoading.setText(view.getTitle());
					} else {
						tvLoading.setText(view.getTitle().substring(0, 30));
					}
					tvLoading.setTypeface(tvLoading.getTypeface(),
							Typeface.BOLD);
				}
				// The image that fades in below is hidden once the first page finishes.
				ivChef.setVisibility(View.GONE);
			}
		});

		Animation fadeInAnimation = AnimationUtils.loadAnimation(parent,
				R.anim.fadein);
		ivChef.startAnimation(fadeInAnimation);

		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.getSupportFragmentManager().popBackStack();
			}
		});
		btnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(parent, BrouserSettings.class);
				startActivity(in);
			}
		});
	}

	public void initValues() {
		// The flag is cleared together with the other fragments' flags before acting, so the same
		// choice runs only once.
		if (flag) {
			flag = false;
			TermsandconditionBoruserFragment.flag = false;
			ShowServicesFragment.flag = false;
			// BrouserSettings sets itemclick before it raises the flag, so it is non-null here.
			if (BrouserSettings.itemclick.equals("savepage")) {
				View v = parent.getWindow().getDecorView();
				v.setDrawingCacheEnabled(true);
				v.buildDrawingCache();
				Bitmap b = v.getDrawingCache();

				// crop the status bar off the screenshot
				Rect frame = new Rect();
				parent.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// frame.top is the height of the status bar. On a 1080x1920 display with top 63,
				// the crop is 1080x1857 starting at y=63.
				int statusBarHeight = frame.top;
				int width = parent.getWindowManager().getDefaultDisplay()
						.getWidth();
				int height = parent.getWindowManager().getDefaultDisplay()
						.getHeight();
				Bitmap bitmap = Bitmap.createBitmap(b, 0, statusBarHeight,
						width, (height - statusBarHeight));
				v.destroyDrawingCache();

				try {
					long timestamp = System.currentTimeMillis();
					// The file name ends in the current time in milliseconds, so each save gets
					// its own file.
					FileOutputStream out = new FileOutputStream(
							Environment.getExternalStorageDirectory()
									+ "/DorroMexScreenShot"
									+ timestamp + ".png");
					// PNG is lossless, so the quality argument of 90 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
					Toast.makeText(
							parent,
							"Image saved with the Name : DorroMexScreenShot"
									+ timestamp + ".png",
							Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					// If the file cannot be created, the toast is skipped and only a stack trace
					// is printed.
					e.printStackTrace();
				}

			} else if (BrouserSettings.itemclick.equals("copylink")) {
				int sdk = android.os.Build.VERSION.SDK_INT;
				// Before Honeycomb only the older text ClipboardManager exists, so the code
				// branches on the SDK level.
				if (sdk < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) parent
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(Constants.resultURL);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) parent
							.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData
							.newPlainText("text label", Constants.resultURL);
					clipboard.setPrimaryClip(clip);
				}
			} else if (BrouserSettings.itemclick.equals("maillink")) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "recipient@example.com" });
				i.putExtra(Intent.EXTRA_SUBJECT, "Quick AirTime");
				i.putExtra(Intent.EXTRA_TEXT, Constants.resultURL);
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException e) {
					Toast.makeText(parent,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (BrouserSettings.itemclick.equals("openchrome")) {
				// ACTION_VIEW hands the URL to whatever app handles it, outside this WebView.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Constants.resultURL));
				startActivity(browserIntent);
			}
		}

	}

	/**
	 * A fling counts when it is a single-finger horizontal move of more than 100 pixels at more
	 * than 800 pixels per second. Its direction steps siteIndex within 0 to 3.
	 */
	private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if ((e1 != null && e2 != null)
					&& (e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1)) {
				try {
					if (e1.getX() - e2.getX() > 100.0F
							&& Math.abs(velocityX) > 800.0F) {// left
						// From siteIndex 2, a left fling loads serviceUrls[3]. At 3 it stays at 3
						// and reloads the same page.
						if (Constants.siteIndex < 3) {
							Constants.siteIndex = Constants.siteIndex + 1;
						}
						wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
						return true;
					} else if (e2.getX() - e1.getX() > 100.0F
							&& Math.abs(velocityX) > 800.0F) {// right
						if (Constants.siteIndex > 0) {
							Constants.siteIndex = Constants.siteIndex - 1;
						}
						wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
						return true;
					}
				} catch (Exception e) {
				}
			}
			// Also reached when a load throws, since the catch is empty.
			return false;
		}
	}
}
