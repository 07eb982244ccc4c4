/*
 * Lists the picture files on external storage and returns the ones the user ticks, as absolute
 * paths in the "path" extra. onCreate starts a background scan with findPictures, then fills the
 * list on the main thread. pictures and checked are parallel lists: entry i of checked is the tick
 * state of picture i. PictureAdapter reads both lists to draw each row and writes ticks back into
 * checked. confirm walks the two lists together to build the result, and cancel returns with no
 * data.
 */
package com.briverex.nhzwt.activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.briverex.nhzwt.R;

/**
 * 相册：列出外部存储上的图片，勾选后返回它们的绝对路径（extra "path"）
 */
public class ChooseMorePicturesActivity extends Activity {

	/**
	 * The scan root is depth 0, so files up to five directory levels below it are found, and
	 * directories at depth 5 are not entered.
	 */
	private static final int MAX_DEPTH = 5;// 目录最多往下找几层

	/**
	 * Changed only on the main thread, in the runOnUiThread block, and always together with
	 * checked, so the two lists stay the same length.
	 */
	private final List<File> pictures = new ArrayList<File>();
	/**
	 * One Boolean per picture at the same index, all false after the scan and then set by the row
	 * listeners.
	 */
	private final List<Boolean> checked = new ArrayList<Boolean>();
	private ListView lv_pictures;
	private TextView tv_pictures_empty;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_more_pictures);
		lv_pictures = (ListView) findViewById(R.id.lv_pictures);
		tv_pictures_empty = (TextView) findViewById(R.id.tv_pictures_empty);
		adapter = new PictureAdapter();
		lv_pictures.setAdapter(adapter);
		lv_pictures.setEmptyView(tv_pictures_empty);

		// 遍历存储卡较慢，放到子线程，找完回到主线程刷新列表
		new Thread() {
			@Override
			public void run() {
				final List<File> found = new ArrayList<File>();
				// The found list belongs to this thread until the Runnable hands it over; pictures
				// itself is never touched off the main thread.
				findPictures(Environment.getExternalStorageDirectory(), 0, found);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pictures.addAll(found);
						for (int i = 0; i < found.size(); i++) {
							checked.add(false);
						}
						// Set only after the scan, so the empty view shows this text only when the
						// scan really found nothing.
						tv_pictures_empty.setText("没有找到图片");
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Walks the tree depth-first and appends matches to found in directory-listing order. With
	 * depth 0 at the root, a picture at root/a/b/c/d/e/x.jpg is found, but one a level deeper is
	 * not.
	 */
	private static void findPictures(File dir, int depth, List<File> found) {
		File[] files = dir.listFiles();
		// listFiles returns null when dir can't be read or isn't a directory, so that branch is
		// skipped.
		if (files == null) return;
		for (File file : files) {
			// Lowercased once so the hidden-name test and the extension test are case-insensitive,
			// for example "IMG.JPG" matches.
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) continue;// 跳过隐藏文件和目录
			if (file.isDirectory()) {
				if (depth < MAX_DEPTH) findPictures(file, depth + 1, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				found.add(file);
			}
		}
	}

	/**
	 * 确定：返回勾选图片的路径
	 * @param view
	 */
	public void confirm(View view) {
		// Paths come out in scan order. When nothing is ticked, the result is still RESULT_OK with
		// an empty list.
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < pictures.size(); i++) {
			if (checked.get(i)) paths.add(pictures.get(i).getAbsolutePath());
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("path", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 取消
	 * @param view
	 */
	public void cancel(View view) {
		// No Intent is attached, so the caller gets no "path" extra on cancel.
		setResult(RESULT_CANCELED);
		finish();
	}

	/** 每行一个复选框，文字是文件名 */
	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is always a CheckBox, because this adapter only ever returns
			// CheckBoxes.
			CheckBox cb = convertView == null ? new CheckBox(ChooseMorePicturesActivity.this) : (CheckBox) convertView;
			cb.setOnCheckedChangeListener(null);// 复用的行先去掉旧的监听，再设置本行的状态
			cb.setText(pictures.get(position).getName());
			cb.setChecked(checked.get(position));
			// The listener captures this row's position. Because the old listener was removed
			// first, setChecked above doesn't write the recycled row's state into another index of
			// checked.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checked.set(position, isChecked);
				}
			});
			return cb;
		}
	}
}
