/*
 * Drives the menu activity under Robolectric against the StandIn servers. setUp marks setup done,
 * launches the menu, opens the side menu's Operator Services row and waits until the operator
 * button shows a name. Each test reaches a screen through open(), which pauses and stops the menu,
 * and returns through back(), which restarts and resumes it. The first test picks an operator and
 * a country, checks the cmd 12 request and the URL the web view loads, and saves a screenshot into
 * the Qat folder. The second fills that folder and browses it in the scrapbook.
 */
package com.dorromex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorromex.R;
import com.dorromex.Screens;
import com.dorromex.Setup;
import com.dorromex.activity.MenuActivity;
import com.dorromex.common.Pref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIn;

/** Operator services (pick an operator and a country, open a link, save a screenshot) and the scrapbook. */
@RunWith(RobolectricTestRunner.class)
public class OperatorServicesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The folder that saved screenshots go to and the scrapbook lists; the scrapbook test requires
	 * that mkdirs creates it, so it must not exist beforehand.
	 */
	private final File qat = new File(Environment.getExternalStorageDirectory(), "Qat");
	private StandIn standIn;
	private ActivityController<MenuActivity> menu;

	@Before
	public void setUp() {
		standIn = StandIn.start();
		Setup.done();
		// a later launch: the menu with the top-up screen
		Pref.setIntValue(app, "dorromex", "show_share_fragment", 1);
		// Robolectric pops the next intent started on the application, so the menu is built with
		// whatever extras its launcher put in that intent.
		menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		// the side menu's Operator Services row
		click(R.id.iv_menu);
		// The side menu is a dialog fragment found by its tag, so its row is looked up in the
		// dialog's views, not the activity's.
		MenuFragment side = (MenuFragment) menu.get().getSupportFragmentManager().findFragmentByTag("Menu");
		side.getDialog().findViewById(R.id.layout_service).performClick();
		// Waits for non-empty text as well as the button, since the operator's name is filled in
		// only after the data arrives.
		Screens.waitUntil("operator services", 5000, () -> menu.get().findViewById(R.id.btn_operator) != null
				&& text(R.id.btn_operator).length() > 0);
	}

	@Test
	public void pickOperatorAndCountryOpenTheirPagesAndSaveAScreenshot() {
		assertEquals("Ghana", text(R.id.btn_country));
		assertEquals("MTN Ghana", text(R.id.btn_operator));

		Operatrservice_activity operators = open(R.id.btn_operator, Operatrservice_activity.class);
		pick(operators, "Vodafone Ghana", "MTN Ghana", "Vodafone Ghana");
		assertEquals("Ghana - Vodafone Ghana", text(R.id.btn_home));

		click(R.id.btn_service);
		WebView page = waitForPage();
		// The newest cmd 12 request to the API carries the chosen operator, here id 2 for Vodafone
		// Ghana.
		assertEquals("2", last("12").field("operator_id"));
		assertEquals("https://www.vodafone-ghana.example/bundles", shadowOf(page).getLastLoadedUrl());

		BrouserSettings options = open(R.id.btn_share, BrouserSettings.class);
		options.findViewById(R.id.save_page).performClick();
		back(options);
		// Exactly one file is expected, so the folder must be empty when the test starts.
		File[] saved = qat.listFiles();
		assertEquals(1, saved.length);
		assertEquals("Image saved with the Name : " + saved[0].getName(), ShadowToast.getTextOfLatestToast());
		assertTrue(saved[0].length() > 0);

		click(R.id.btn_close);
		Screens.waitUntil("operator services again", 5000, () -> menu.get().findViewById(R.id.btn_country) != null);
		assertEquals("Vodafone Ghana", text(R.id.btn_operator));

		// another country: its data is downloaded again and its first operator shown
		Operatrservice_activity countries = open(R.id.btn_country, Operatrservice_activity.class);
		// Kenya is the second of three rows, so the stored countrySelectedIndex checked below is
		// 1.
		pick(countries, "Kenya", "Ghana", "Kenya", "Nigeria");
		// The longer limit allows for the country's data being downloaded again.
		Screens.waitUntil("Kenya's operators", 30000, () -> text(R.id.btn_operator).equals("Safaricom"));
		assertEquals("Kenya", text(R.id.btn_country));
		assertEquals(1, Pref.getIntValue(app, "dorromex", "countrySelectedIndex"));
		click(R.id.btn_device);
		page = waitForPage();
		assertEquals("3", last("12").field("operator_id"));
		assertEquals("https://www.safaricom.example/device-settings", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void scrapbookShowsSavedPicturesAndOneFullScreen() throws IOException {
		assertTrue(qat.mkdirs());
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(qat, "DorroMexScreenShot1.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		out = new FileOutputStream(new File(qat, "notes.txt"));
		out.write("not a picture".getBytes("UTF-8"));
		out.close();

		Scrapbook scrapbook = open(R.id.btn_scrapbook, Scrapbook.class);
		GridView grid = (GridView) scrapbook.findViewById(R.id.gridview);
		// The text file counts too: one grid cell per file in the folder.
		assertEquals(2, grid.getAdapter().getCount());
		// one cell per file, the one that is no picture too, each with its name
		Bitmap[] cells = new Bitmap[2];
		// The picture's position is found by name rather than assuming an adapter order.
		int png = -1;
		for (int i = 0; i < 2; i++) {
			android.view.View cell = grid.getAdapter().getView(i, null, grid);
			String name = ((TextView) cell.findViewById(R.id.textView1)).getText().toString();
			assertTrue(name, name.equals("DorroMexScreenShot1.png") || name.equals("notes.txt"));
			if (name.equals("DorroMexScreenShot1.png"))
				png = i;
			BitmapDrawable image = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageView1)).getDrawable();
			// A cell may have no drawable, as the text file's cell can, so null is kept for it.
			cells[i] = image == null ? null : image.getBitmap();
		}
		assertNotNull(cells[png]);

		grid.performItemClick(null, png, png);
		FullScreen_image full = Screens.next(FullScreen_image.class, 5000);
		// The full screen must show the very Bitmap object of the clicked cell, not an equal copy.
		assertSame(cells[png], ((BitmapDrawable) ((ImageView) full.findViewById(R.id.fullimage)).getDrawable()).getBitmap());
		full.findViewById(R.id.done).performClick();
		assertTrue(full.isFinishing());

		scrapbook.onBackPressed();
		assertTrue(scrapbook.isFinishing());
		Scrapbook again = open(R.id.btn_scrapbook, Scrapbook.class);
		again.findViewById(R.id.clsoe).performClick();
		back(again);
		assertNotNull(menu.get().findViewById(R.id.btn_scrapbook));
	}

	/** Taps a button of the menu's screen and brings up the activity it starts, the menu going behind it. */
	private <T extends Activity> T open(int button, Class<T> screen) {
		click(button);
		// The menu is paused and stopped as it would be when the new screen covers it.
		menu.pause().stop();
		return Screens.next(screen, 5000);
	}

	/** The screen has finished: the menu comes back to the front. */
	private void back(Activity screen) {
		assertTrue(screen.isFinishing());
		// Reverses the pause and stop done in open(), in lifecycle order.
		menu.restart().resume();
		Screens.waitUntil("the menu", 1000, () -> true);
	}

	/** Waits for the picker's list, checks it and taps one row. */
	private void pick(Operatrservice_activity picker, String choice, String... rows) {
		ListView list = (ListView) picker.findViewById(R.id.lv_option);
		Screens.waitUntil("the list", 5000, () -> list.getAdapter() != null);
		// The list must hold exactly the given rows in that order, and choice must be one of them;
		// otherwise row stays -1 and the click gets position -1.
		assertEquals(rows.length, list.getAdapter().getCount());
		int row = -1;
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getAdapter().getItem(i).toString());
			if (rows[i].equals(choice))
				row = i;
		}
		list.performItemClick(null, row, row);
		back(picker);
	}

	private WebView waitForPage() {
		Screens.waitUntil("the operator's page", 10000, () -> menu.get().findViewById(R.id.wv_url) != null);
		return (WebView) menu.get().findViewById(R.id.wv_url);
	}

	private StandIn.Request last(String cmd) {
		List<StandIn.Request> requests = standIn.requests("/webservices/api.php");
		// Scans from the end so the newest request with that cmd wins; returns null when none
		// matched.
		for (int i = requests.size() - 1; i >= 0; i--)
			if (cmd.equals(requests.get(i).field("cmd")))
				return requests.get(i);
		return null;
	}

	private void click(int id) {
		// Looks the view up in the menu's current tree on each call, because screens inside the
		// menu replace their views.
		menu.get().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) menu.get().findViewById(id)).getText().toString();
	}
}
