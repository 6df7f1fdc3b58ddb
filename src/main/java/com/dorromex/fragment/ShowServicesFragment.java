/*
 * Shows one of the pages in Constants.serviceUrls in a WebView and picks it with the shared
 * Constants.siteIndex. A header shows the loading state, then the page title and a shortened URL.
 * The close button pops the back stack to the "operatorServices" entry. The share button opens
 * BrouserSettings. When that screen returns with the static flag set, onResume calls initValues,
 * which runs the chosen action: save a screenshot file, copy, mail or open the current link. A
 * context menu offers the same actions through savePage, copyLink, mailLink and openInChrome. The
 * gesture listener changes siteIndex within 0..3 and reloads the page.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShowServicesFragment extends Fragment implements
		View.OnClickListener {
	// set when returning from BrouserSettings with an action to perform
	public static boolean flag = false;
	Bitmap bmScreen;
	View screen;
	private ImageView ivChef;
	private FrameLayout ivClose;
	private FrameLayout ivShare;
	private TextView tvLoading, tvUrl;
	private WebView wvUrl;
	/**
	 * This is the hosting activity cast to MenuActivity. It serves as the Context for
	 * localization, animations and toasts, and gives access to the window and clipboard. A host of
	 * any other type throws ClassCastException in onAttach.
	 */
	private MenuActivity parent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// It is set here, before onCreateView, so the WebViewClient callbacks started from Loadurl
		// can already use it.
		parent = (MenuActivity) getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_show_services, container,
				false);
		initComponents(view);
		return view;
	}

	/**
	 * Hides the header text, turns on JavaScript and zoom, and starts loading the page at the
	 * current siteIndex. It then installs a client that drives the header and the chef image
	 * through each page load. It relies on initComponents having bound every view field.
	 */
	private void Loadurl() {
		tvLoading.setText("Loading...");
		tvLoading.setVisibility(View.INVISIBLE);
		wvUrl.getSettings().setBuiltInZoomControls(true);
		wvUrl.getSettings().setJavaScriptEnabled(true);
	
		wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
		wvUrl.getSettings().setBuiltInZoomControls(true);
		wvUrl.getSettings().setSupportZoom(true);
		wvUrl.getSettings().setUseWideViewPort(true);
		wvUrl.getSettings().setLoadWithOverviewMode(true);
		wvUrl.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				// At page start the header shows the localized "Loading..." in normal weight, and
				// the chef image fades in.
				tvLoading.setVisibility(View.VISIBLE);
				tvLoading.setText(Localization.sharedInstance(parent)
						.localizedText("Loading") + "...");
				tvLoading.setTypeface(tvLoading.getTypeface(), Typeface.NORMAL);
				ivChef.setVisibility(View.VISIBLE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						parent, R.anim.fadein);
				ivChef.startAnimation(fadeInAnimation);
				Log.e("URL", url);
				// URLs longer than 40 characters are cut to their first 40 plus "...". For
				// example, a 55-character URL displays as 43 characters.
				if (url.length() > 40)
					tvUrl.setText(url.substring(0, 40) + "...");
				else
					tvUrl.setText(url);
			};
			@Override
			public void onPageFinished(WebView view, String url) {
				tvLoading.setVisibility(View.VISIBLE);
				// If the page has a title, it is shown in bold and cut to 50 characters with no
				// ellipsis, so a 70-character title shows its first 50. In both branches the chef
				// image fades out and is set to GONE.
				if(view.getTitle()!=null)
				{
				if (view.getTitle().length() < 50)
					tvLoading.setText(view.getTitle());
				else
					tvLoading.setText(view.getTitle().substring(0, 50));
				tvLoading.setTypeface(tvLoading.getTypeface(), Typeface.BOLD);
				Animation fadeOutAnimation =AnimationUtils.loadAnimation(parent,
					R.anim.fadeout);
			    ivChef.startAnimation(fadeOutAnimation);
				ivChef.setVisibility(View.GONE);
				}
				else
				{
					Animation fadeOutAnimation = AnimationUtils.loadAnimation(
							parent, R.anim.fadeout);
					ivChef.startAnimation(fadeOutAnimation);
					ivChef.setVisibility(View.GONE);
				}
				
			};
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment returns to the front, which is how an action picked in
		// BrouserSettings gets carried out.
		initValues();
	}

	/**
	 * Must receive the inflated fragment_show_services layout; Loadurl at the end depends on every
	 * field bound here.
	 */
	public void initComponents(View view) {
		tvLoading = (TextView) view.findViewById(R.id.tv_loading);
		tvUrl = (TextView) view.findViewById(R.id.tv_url);
		ivClose = (FrameLayout) view.findViewById(R.id.btn_close);
		ivShare = (FrameLayout) view.findViewById(R.id.btn_share);
		wvUrl = (WebView) view.findViewById(R.id.wv_url);
		screen = (View) view.findViewById(R.id.parent);
		ivChef = (ImageView) view.findViewById(R.id.iv_chef);
		try {
			ivClose.setOnClickListener(this);
			ivShare.setOnClickListener(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Loadurl();
	}

	public void initValues() {
		// Nothing happens unless a return from BrouserSettings set the flag. When it is set,
		// BrouserSettings.itemclick must be non-null, because equals is called on it.
		if (flag == true) {
			BrowserFragment.flag = false;
			TermsandconditionBoruserFragment.flag = false;
			flag = false;
			if (BrouserSettings.itemclick.equals("savepage")) {
				// --Perform taking screenshot--
				View v1 = parent.getWindow().getDecorView();
				v1.setDrawingCacheEnabled(true);
				v1.buildDrawingCache();
				Bitmap bm = v1.getDrawingCache();
				Rect localVisibleRect = new Rect();
				parent.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(localVisibleRect);
				// The top of the visible frame is the status bar height, and the crop starts below
				// it. For example, a 720x1280 display with top 50 gives a 720x1230 bitmap taken
				// from y=50.
				int statusBarHeight = localVisibleRect.top;
				int width = parent.getWindowManager().getDefaultDisplay()
						.getWidth();
				Bitmap bmp = Bitmap.createBitmap(bm, 0, statusBarHeight, width,
						parent.getWindowManager().getDefaultDisplay()
								.getHeight()
								- statusBarHeight);
				v1.destroyDrawingCache();
				FileOutputStream out = null;
				try {
					// mkdir creates only the last folder level, "Qat", directly under external
					// storage.
					File sd = new File(Environment
							.getExternalStorageDirectory() + "/Qat");

					if (!sd.exists()) {
						sd.mkdir();

						Log.i("Log", "folder created");
					} else {

						Log.i("Log", "Folder already present here!!");
					}
					// The current time in milliseconds makes each saved file name new.
					String fileName = "DorroMexScreenShot"
							+ System.currentTimeMillis() + ".png";
					out = new FileOutputStream(Environment
							.getExternalStorageDirectory()
							+ "/Qat/" + fileName);
					// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
					bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
					Toast.makeText(
							parent,
							"Image saved with the Name : " + fileName,
							Toast.LENGTH_SHORT).show();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else if (BrouserSettings.itemclick.equals("copylink")) {
				// Below API 11 only android.text.ClipboardManager exists, with setText. From API
				// 11 on, the link is stored as ClipData.
				int sdk = android.os.Build.VERSION.SDK_INT;
				if (sdk < 11) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) parent
							.getSystemService(parent.CLIPBOARD_SERVICE);
					clipboard.setText(Constants.serviceUrls[Constants.siteIndex]);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) parent
							.getSystemService(parent.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text label",
							Constants.serviceUrls[Constants.siteIndex]);
					clipboard.setPrimaryClip(clip);

				}
			} else if (BrouserSettings.itemclick.equals("maillink")) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The rfc822 type limits the chooser to apps that handle mail messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "recipient@example.com" });

				i.putExtra(Intent.EXTRA_SUBJECT, "Quick AirTime");
				i.putExtra(Intent.EXTRA_TEXT,
						Constants.serviceUrls[Constants.siteIndex]);
				try {
					// If no app can take the intent, ActivityNotFoundException is caught and a
					// toast appears instead.
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(parent,
							"There are no email clients installed.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (BrouserSettings.itemclick.equals("openchrome")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Constants.serviceUrls[Constants.siteIndex]));
				// ACTION_VIEW hands the URL to whatever app handles it. No exception is caught
				// here.
				startActivity(browserIntent);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// With flags 0, popBackStack removes the entries above "operatorServices" and keeps that
		// entry itself.
		if (v.equals(ivClose)) {
			parent.getSupportFragmentManager().popBackStack("operatorServices",
					0);
		} else if (v.equals(ivShare)) {
			// The choice made there comes back only through static fields read in initValues on
			// the next onResume.
			Intent intent = new Intent(parent, BrouserSettings.class);

			startActivity(intent);

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Share");
		// Every item gets the same id, v.getId(), so onContextItemSelected tells them apart by
		// title.
		menu.add(0, v.getId(), 0, "Save Page");
		menu.add(0, v.getId(), 0, "Copy Link");
		menu.add(0, v.getId(), 0, "Mail Link");
		menu.add(0, v.getId(), 0, "Open in Chrome");
		menu.add(0, v.getId(), 0, "Cancel");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Any title not matched here, including Cancel, returns false so the event is passed on.
		if (item.getTitle() == "Save Page") {
			savePage();
		} else if (item.getTitle() == "Copy Link") {
			copyLink();
		} else if (item.getTitle() == "Mail Link") {
			mailLink();
		} else if (item.getTitle() == "Open in Chrome") {
			openInChrome();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Crops the screen the same way as initValues but sizes it with Display.getSize. The result
	 * goes to the MediaStore image collection under the title "capture_screen" rather than to a
	 * file.
	 */
	public void savePage() {
		// --Perform taking screenshot--
		View v1 = parent.getWindow().getDecorView();
		v1.setDrawingCacheEnabled(true);
		v1.buildDrawingCache();
		Bitmap b1 = v1.getDrawingCache();

		Rect frame = new Rect();
		parent.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int top = frame.top;

		Point pt = new Point();
		parent.getWindowManager().getDefaultDisplay().getSize(pt);

		Bitmap b = Bitmap.createBitmap(b1, 0, top, pt.x, pt.y
				- top);
		v1.destroyDrawingCache();

		MediaStore.Images.Media.insertImage(parent
				.getContentResolver(), b, "capture_screen", "");
	}

	/**
	 * Always uses the ClipData clipboard, with no API-level branch.
	 */
	public void copyLink() {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) parent
				.getSystemService(parent.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("link",
				Constants.serviceUrls[Constants.siteIndex]);
		clipboard.setPrimaryClip(clip);

	}

	/**
	 * Puts the URL in bold inside an HTML body and presets no recipient.
	 */
	public void mailLink() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");

		i.putExtra(Intent.EXTRA_SUBJECT, "Quick Airtime Operator Website Link");
		i.putExtra(
				Intent.EXTRA_HTML_TEXT,
				String.format(
						"<p><b>%s</b></p><br/><br/><font color='#0000ff'><i>Service provided by Sample Apps Studio</i></font>",
						Constants.serviceUrls[Constants.siteIndex]));
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(parent, "There are no email clients installed.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void openInChrome() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(Constants.serviceUrls[Constants.siteIndex]));
		startActivity(browserIntent);
	}

	/**
	 * Treats a single-finger horizontal fling of over 100 px and over 800 px/s as paging.
	 * Right-to-left moves forward and left-to-right moves back. Null or multi-touch events return
	 * false.
	 */
	private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	            float velocityY) {
	            boolean result = false;
	        if (e1 == null || e2 == null)
	        	result=false;
	        else if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
	        	result=false;
	        else {
	            try {
	                if (e1.getX() - e2.getX() > 100.0F
	                        && Math.abs(velocityX) > 800.0F) {
	                	result = true;
	            		// The index stays at 3 or below. At 3, a forward fling reloads the same
	            		// page; for example, index 2 goes to 3 and loads serviceUrls[3].
	            		if(Constants.siteIndex < 3)
	        				Constants.siteIndex++;
	        			wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
	                } else if (e2.getX() - e1.getX() > 100.0F
	                        && Math.abs(velocityX) > 800.0F) {
	                	result = true;
	            		// The index stays at 0 or above, so a backward fling at 0 just reloads the
	            		// first page.
	            		if(Constants.siteIndex > 0)
	        				Constants.siteIndex--;
	        			wvUrl.loadUrl(Constants.serviceUrls[Constants.siteIndex]);
	                }
	            } catch (Exception e) {
	            }
	        }
	        return result;
	    }
	}
}
