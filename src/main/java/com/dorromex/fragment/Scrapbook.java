/*
 * Decodes every file in the "Qat" folder on external storage into bitmaps and shows them, with
 * their file names, in a grid. Tapping a cell starts FullScreen_image with the cell position under
 * "id". The bitmaps sit in a public static list that is cleared at the start of each onCreate, so
 * a grid position indexes the most recently loaded set. If the folder does not exist, only the
 * layout and its close button are set up.
 */
package com.dorromex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dorromex.R;
import com.dorromex.activity.MenuActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Scrapbook extends FragmentActivity
{

	public static final String TAG = "Album3Activity";
	static GridView gridView;
	ImageAdapter adapter;
	public static ArrayList<Bitmap> bmpArray = new ArrayList<Bitmap>();
	Intent in;
	File imageDir;
	File[] mediaFiles;
	ImageButton btncam;

	private MenuActivity parent = null;

	String name = null;
	Button close;

	ArrayList<String> fileName = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both lists are emptied first so that reopening the screen does not append a second copy
		// of the images.
		bmpArray.clear();
		fileName.clear();
		imageDir = new File(Environment.getExternalStorageDirectory().toString() + "/Qat");
		super.onCreate(savedInstanceState);
		if (imageDir.exists())
		{
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.scrapbook);
			try
			{

				mediaFiles = imageDir.listFiles();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// listFiles gives null when the path is not a readable directory, and the empty array
			// then leaves the grid empty.
			for (File file : mediaFiles != null ? mediaFiles : new File[0])
			{
				try
				{
					// A file that cannot be decoded still adds a null bitmap, which keeps bmpArray
					// and fileName index-aligned with the grid positions.
					bmpArray.add(convertToBitmap(file));
					fileName.add(readFileName(file));

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			adapter = new ImageAdapter(this, bmpArray, fileName);
			gridView = (GridView) findViewById(R.id.gridview);

			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{

					in = new Intent(getApplicationContext(), FullScreen_image.class);
					in.putExtra("id", position);
					startActivity(in);
				}
			});

		}
		else
		{
			Log.e("else", "esle");
			setContentView(R.layout.scrapbook);
		}

		close = (Button) findViewById(R.id.clsoe);

		close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				
				finish();

			}
		});

	}

	/**
	 * Returns null when the file cannot be opened or decoded. Every exception is swallowed,
	 * including the one raised when URL conversion failed and url is still null.
	 */
	public static Bitmap convertToBitmap(File file)
	{
		URL url = null;
		try
		{
			url = file.toURL();

		}
		catch (MalformedURLException e)
		{

		}

		Bitmap bmp = null;

		try
		{

			bmp = BitmapFactory.decodeStream(url.openStream());

		}
		catch (Exception e)
		{
		}
		return bmp;
	}

	@Override
	public void onBackPressed()
	{

		finish();

	}

	public String readFileName(File file)
	{

		String name = file.getName();

		return name;

	}

}
