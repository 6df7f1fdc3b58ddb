/*
 * Supplies an adapter view with one cell per entry of the bitmap list, each showing that bitmap
 * and the name at the same position. The cell count follows the bitmap list alone, so the name
 * list must be at least as long. Cells handed back by the view are reused rather than inflated
 * again.
 */
package com.dorromex.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** The scrapbook's grid: one cell per saved picture with its file name; a picture that did not decode keeps its cell. */
public class ImageAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> names;

	/**
	 * The lists are held as given, so later changes by the caller show once the view redraws.
	 */
	public ImageAdapter(Scrapbook scrapbook, ArrayList<Bitmap> bmpArray, ArrayList<String> fileName) {
		activity = scrapbook;
		bitmaps = bmpArray;
		names = fileName;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView costs an inflate, and both the image and the text are set every
		// time, so a reused cell never keeps its old picture or name.
		View cell = convertView;
		if (cell == null)
			cell = activity.getLayoutInflater().inflate(com.dorromex.R.layout.custom_grid, parent, false);
		((ImageView) cell.findViewById(com.dorromex.R.id.imageView1)).setImageBitmap(bitmaps.get(position));
		((TextView) cell.findViewById(com.dorromex.R.id.textView1)).setText(names.get(position));
		return cell;
	}
}
