/*
 * Shows one photo, enlarged from the path extra, and lets the user remove it from the caller's
 * selection. delete() returns that same path with RESULT_OK. back() finishes without setting a
 * result, so the caller receives RESULT_CANCELED and keeps the photo.
 */
package com.briverex.nhzwt.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.ActivityUtil;

public class ShowBigPictureActivity extends Activity {
	
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_picture);
		// Registered in ActivityUtil.activities along with the app's other screens.
		ActivityUtil.activities.add(this);
		imageView = (ImageView) findViewById(R.id.big_pic);
		
		Intent intent = getIntent();
		String path = intent.getStringExtra("path");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at half the width and height, then crops to 204x153 like the grid thumbnails.
		opts.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile(path,opts);
		Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, 204,153);
		imageView.setImageBitmap(bitmap);
		
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	/**
	 * 删除
	 * @param view
	 */
	public void delete(View view){
		
		Intent intent = getIntent();
		String delete_path = intent.getStringExtra("path");
		Intent intent2 = new Intent();
		intent2.putExtra("delete_path", delete_path);
		// The caller requires RESULT_OK. Returns the same path it received so the
		// caller can match it in its path list.
		setResult(RESULT_OK, intent2);
		finish();
	}
}
