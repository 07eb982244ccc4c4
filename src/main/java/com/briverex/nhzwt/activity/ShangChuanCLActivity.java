/*
 * Lets the user pick documents and photos and sends them together in one multipart POST. onCreate
 * scans external storage for .doc and .txt files into list_word, which is shown with checkboxes,
 * and seeds the photo grid with an add tile. photo() wires up grid taps: the last tile opens a
 * camera-or-gallery choice, and any other tile opens ShowBigPictureActivity. onActivityResult
 * merges those results back into two parallel lists: list holds the thumbnails with the tile last,
 * and list_photo_path holds the paths. go() joins the checked document paths and the photo paths,
 * posts them on a worker thread, and on success broadcasts the row position and closes.
 */
package com.briverex.nhzwt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.briverex.nhzwt.R;
import com.briverex.nhzwt.util.CommonUtils;
import com.briverex.nhzwt.util.U;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 类描述：上传材料界面
 */
public class ShangChuanCLActivity extends Activity{
	
	private static final int PHOTO_PICKED_WITH_DATA = 1;
	private static final int CAMERA_WITH_DATA = 0;
	/**
	 * Request code for the camera result handled in onActivityResult; viewing a photo uses the
	 * literal 0x111 instead.
	 */
	private static final int START_CAMERA = 0x11;
	private static final int START_GALLERY = 0x22;
	
	private TextView tv_photo;
	private TextView tv_word;
	private View line;
	
	private LinearLayout ll_photo;
	private LinearLayout ll_word;
	
	private ListView listView;
	private GridView gridView;
	/**
	 * Grid items as Bitmaps: photo thumbnails in the order they were added, followed by the add
	 * tile. onCreate and both add branches of onActivityResult keep the tile as the final element,
	 * so the size is list_photo_path.size() + 1.
	 */
	private List<Object> list = new ArrayList<Object>();
	private List<String> list_picked;
	/**
	 * Paths of checked documents in the order they were checked; go() uploads them before the
	 * photos.
	 */
	private List<String> list_word_path = new ArrayList<String>();
	/**
	 * Checked document paths keyed by row position, filled and cleared together with
	 * list_word_path.
	 */
	private Map<Integer, String> mapPath = new TreeMap<Integer, String>();
	public String fileName2;
	/**
	 * Reused by getFileName for the current match; each match gets a fresh HashMap, so rows never
	 * share a map.
	 */
	private Map<String, Object> map;
	private MyAdapter adapter;
	/**
	 * One map per document found, with the keys Name (file name without extension) and path
	 * (absolute path).
	 */
	private List<Map<String, Object>> list_word = new ArrayList<Map<String,Object>>();
	/**
	 * Full paths of the photos in the grid, index-aligned with list.
	 */
	private List<String> list_photo_path = new ArrayList<String>();
	private SharedPreferences sp;
	private MultipartEntity reqEntity = new MultipartEntity();
	private StringBody comment;
	private StringBody comment2;
	private StringBody comment3;
	private StringBody comment4;
	private String flow_def_key;
	private String menu_id;
	private String ftp_path;
	private String flow_ins_id;
	/**
	 * Row index from the calling screen, sent back in the success broadcast.
	 */
	private int position;
	/**
	 * Scratch list for go(): every path to upload, rebuilt on each tap.
	 */
	private List<String> list_total = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shangchuancl);
		tv_photo = (TextView) findViewById(R.id.shangchuancl_tv_photo);
		tv_word = (TextView) findViewById(R.id.shangchuancl_tv_word);
		line = findViewById(R.id.shangchuancl_line);
		
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		ll_word = (LinearLayout) findViewById(R.id.ll_word);
		
		
		listView = (ListView) findViewById(R.id.shangchuancl_listview);
		gridView = (GridView) findViewById(R.id.shangchuancl_gridview);
		
		//得到上一个activity传过来的信息：部门id，材料id等等
		Intent intent = getIntent();
		// flow_def_key, menu_id and ftp_path become form fields in go(); the flow_ins_id field
		// there is built from U.FLOWINSID instead.
		flow_def_key = intent.getStringExtra("flow_def_key");
		menu_id = intent.getStringExtra("menu_id");
		ftp_path = intent.getStringExtra("ftp_path");
		flow_ins_id = intent.getStringExtra("flow_ins_id");
		// Defaults to 0 when the extra is absent.
		position = intent.getIntExtra("position", 0);
		
		// Without mounted storage, list_word stays empty and the document list shows no rows.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
			File path = Environment.getExternalStorageDirectory();// 取得SD卡根目录
			File[] files = path.listFiles();
			// The scan walks the whole storage tree on the main thread before the views are
			// filled, so onCreate takes as long as the scan.
			getFileName(files);
		}
		// 给gridview集合装入一个添加图片的bitmap
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at a quarter of the width and height to save memory before the crop.
		opts.inSampleSize = 4;
		Bitmap bm0 = BitmapFactory.decodeResource(getResources(),
				R.drawable.add_photo, opts);
		// extractThumbnail scales and center-crops to exactly 204x153, so every grid cell holds an
		// image of the same size.
		Bitmap bitmap0 = ThumbnailUtils.extractThumbnail(bm0, 204, 153);// 设置缩略图的宽高
		
		// The add tile is the only item until a photo is added.
		list.add(bitmap0);
		
		adapter = new MyAdapter(this, list);
		gridView.setAdapter(adapter);
		
		//文档列表的显示
		UploadMaterialAdapter adapter2 = new UploadMaterialAdapter(this, list_word);
		// The scan above fills list_word before this adapter is made, so its selection map has an
		// entry for every row.
		listView.setAdapter(adapter2);
		//通知listView数据改变
		adapter2.notifyDataSetChanged();
		
	}
	
	/**
	 * 得到所有的.doc和.txt文件
	 * 
	 * @param files
	 */
	private void getFileName(File[] files) {
		// listFiles returns null for a directory it cannot read, so this check also guards each
		// recursive call.
		if (files != null) {// 先判断目录是否为空，否则会报空指针
			for (File file : files) {
				if (file.isDirectory()) {
					// Recurses into every subdirectory, depth first.
					getFileName(file.listFiles());
				} else {
					String fileName = file.getName();
					// The suffix match is case-sensitive, so NOTES.TXT is skipped.
					if (fileName.endsWith(".doc") || fileName.endsWith(".txt")) {
						map = new HashMap<String, Object>();
						fileName2 = file.getAbsolutePath();
						fileName.substring(0, fileName.lastIndexOf(".")).toString();
						// Name drops the extension at the last dot: report.v2.doc gives report.v2,
						// and a file named .txt gives an empty name.
						map.put("Name",	fileName.substring(0, fileName.lastIndexOf(".")));
						map.put("path", fileName2);
						list_word.add(map);
					}
				}
			}
		}
	}
	/**
	 * 文档上传
	 * @param view
	 */
	public void word(View view) {
		// Shows the document list and hides the photo grid; photo() does the reverse.
		ll_word.setVisibility(View.VISIBLE);
		ll_photo.setVisibility(View.GONE);
	}
	/**
	 * 图片上传
	 * @param view
	 */
	public void photo(View view) {
		ll_photo.setVisibility(View.VISIBLE);
		ll_word.setVisibility(View.GONE);
		
		// sp is set only here; the camera branch below can run only after this listener is
		// installed, so sp is ready when it is used.
		sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		//给gridView添加点击事件
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The last cell holds the add tile, so with two photos list.size() is 3 and
				// position 2 opens the chooser.
				if(position == list.size() - 1){
					AlertDialog.Builder builder = new AlertDialog.Builder(ShangChuanCLActivity.this);
					builder.setTitle("选择相片");// 设置标题
					builder.setIcon(android.R.drawable.ic_dialog_info);// 设置图标
					builder.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index into the array passed to setItems: 0 for
									// the camera, 1 for the gallery.
									switch (which) {
									case 0:
										getPicFromCapture();
										break;
									case 1:
										getPicFromContent();
										break;
									default:
										break;
									}
								}

								/**
								 * 相册选取图片
								 */
								private void getPicFromContent() {
									Intent intent = new Intent(
											ShangChuanCLActivity.this,
											ChooseMorePicturesActivity.class);// 跳转到自己定义一个相册
									// The picked paths come back in onActivityResult as a string
									// list extra named path.
									startActivityForResult(intent,START_GALLERY);// 回调
								}

								/**
								 * 相机拍照
								 */
								public void getPicFromCapture() {
									Intent intent = new Intent();
									intent.setAction("android.media.action.IMAGE_CAPTURE");
									DateFormat df = new DateFormat();
									// The name is the current local time, with a 12-hour hh field,
									// followed by .jpg.
									String fileName = df.format(
											"yyyyMMdd_hhmmss",
											Calendar.getInstance(Locale.CHINA))
											+ ".jpg";
									File file = new File(Environment.getExternalStoragePublicDirectory("")+ "/wisdom/imgs");
									// Creates the folder so the camera app can write the file;
									// mkdirs does nothing if the folder already exists.
									file.mkdirs();
									fileName = Environment
											.getExternalStoragePublicDirectory("")
											+ "/wisdom/imgs/" + fileName;
									SharedPreferences.Editor editor = sp.edit();
									// The path is kept both in U.FILE_PATH and in the config
									// preferences; onActivityResult reads the preference copy.
									U.FILE_PATH = fileName;// 得到图片路径和名字
									// commit writes synchronously, so the path is stored before
									// the camera opens.
									editor.putString("file_path", fileName)
											.commit();
									Uri uri;
									uri = Uri.fromFile(new File(fileName));// 存放在sd卡中的图片就可以用uri来标识出来
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											uri);
									// With EXTRA_OUTPUT set, the camera writes the full image to
									// that file and the result intent carries no image data.
									startActivityForResult(intent,
											START_CAMERA);
								}
							});
					// A null listener just dismisses the dialog.
					builder.setNegativeButton("取消", null);// 设置取消按钮，null为点击后关闭对话框
					builder.create().show();// 显示对话框
					
				}else{
				Intent intent = new Intent(ShangChuanCLActivity.this, ShowBigPictureActivity.class);
				// list_photo_path holds photo paths in the same order as the thumbnails in list, without the
				// trailing tile, so a grid position indexes list_photo_path directly.
				intent.putExtra("path", list_photo_path.get(position));
				// 0x111 is the request code onActivityResult checks before applying a deletion.
				startActivityForResult(intent, 0x111);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results, such as the back button in ShowBigPictureActivity, are ignored, so
		// nothing changes.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode == START_GALLERY ) {
				//数据回复的时候先去掉集合中最后一个对象：添加图片
				list.remove(list.size() -1);
				list_picked = data.getStringArrayListExtra("path");
				// Paths are added in the same order as the thumbnails below, which keeps list_photo_path
				// aligned with grid positions.
				list_photo_path.addAll(list_picked);
				// Each path is decoded at quarter size and cropped, and a new adapter is set after
				// each one.
				for (int i = 0; i < list_picked.size(); i++) {
					String path = list_picked.get(i);
					//将此图片转换成bitmap对象之后，设置缩略图的宽高，之后添加为gridview的单位资源
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;
					Bitmap bm = BitmapFactory.decodeFile(path,opts);
					Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, 204,
							153);
					list.add(bitmap);
					//给适配器重新设置数据自动刷新UI
					MyAdapter adapter = new MyAdapter(ShangChuanCLActivity.this, list);
					gridView.setAdapter(adapter);
				}
				//添加图片资源
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
						R.drawable.add_photo, opts);
				Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bm2, 204, 153);
				// The tile is added after the last setAdapter, so the grid is told of it here.
				list.add(bitmap2);
				((MyAdapter) gridView.getAdapter()).notifyDataSetChanged();

			}
			
			//显示大图片界面回复数据
			if(requestCode == 0x111){
				// The path returned by ShowBigPictureActivity.delete, which is the one this screen
				// sent.
				String delete_path = data.getStringExtra("delete_path");
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				Bitmap bm = BitmapFactory.decodeFile(delete_path,opts);
				// The deleted photo is decoded and cropped the same way as when it was added, so
				// sameAs can match its thumbnail by pixels.
				Bitmap bitmap_delete = ThumbnailUtils.extractThumbnail(bm, 204,153);
				
				List<Object> list_keep = new ArrayList<Object>();
				List<String> list_path_keep = new ArrayList<String>();
				//先遍历集合得到的路径不是想要删除的路径则加入一个新的集合中
				int count_path = 0;
				// count_path lets only the first equal path be dropped: [a, b, a] minus a gives
				// [b, a].
				for (int j = 0; j < list_photo_path.size(); j++) {
					//判断两个字符串是否相同
					if(delete_path.equals(list_photo_path.get(j)) && count_path <=0){
						count_path ++;
					}else{
						list_path_keep.add(list_photo_path.get(j));
					}	
				}
				
				//同样的遍历图片集合进行处理
				int count_bitmap = 0;
				// Every item, the add tile included, is compared by pixel content, and only the
				// first match is dropped; the rest keep their order.
				for (int i = 0; i < list.size(); i++) {
					Bitmap bitmap2 = (Bitmap) list.get(i);
					//判断两个bitmap是否相同
					if(bitmap_delete.sameAs(bitmap2) && count_bitmap <= 0){
						count_bitmap ++;
					}else{
						list_keep.add(bitmap2);
					}
				}
				//清空集合数据
				list_photo_path.clear();
				list_photo_path.addAll(list_path_keep);
				//清空集合数据
				list.clear();
				// list is refilled in place because the adapters hold this same list object.
				list.addAll(list_keep);
				//数据改变了再重新设置adapter往gridView里面装入适配器刷新UI
				MyAdapter adapter = new MyAdapter(ShangChuanCLActivity.this, list);
				// A new adapter makes the grid redraw from the updated list.
				gridView.setAdapter(adapter);
			}
			//处理相机拍照之后的图片
			if(requestCode == START_CAMERA){
				// If storage is not mounted, the photo is not added at all.
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					// 从sp里面获取图片路径图片名字（路径名）
					// The preferences are opened here: a screen recreated while the camera was
					// open has not been through photo(), which sets sp.
					String file_path = getSharedPreferences("config", Context.MODE_PRIVATE).getString("file_path", "");
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 4;
					Bitmap bm = BitmapFactory
							.decodeFile(file_path, opts);
					// 设置缩略图的宽高
					Bitmap b = ThumbnailUtils.extractThumbnail(bm, 204,
							153);

					// 新加入一个添加图片的bitmap之前将最后一个去掉（其实就是原来添加图片的图片）
					list.remove(list.size() - 1);
					// A fresh add tile is decoded so it can take the last place again after the
					// new thumbnail.
					BitmapFactory.Options opts2 = new BitmapFactory.Options();
					opts2.inSampleSize = 4;
					Bitmap bm2 = BitmapFactory.decodeResource(getResources(),
							R.drawable.add_photo, opts2);
					Bitmap bitmap2 = ThumbnailUtils.extractThumbnail(bm2, 204, 153);
					//将照相的到的图片路径名加入到集合中，之后将处理后的图片加入到aAdapter集合中
					list_photo_path.add(file_path);
					list.add(b);
					// 新加一条添加图片的item
					list.add(bitmap2);
					//使用适配器往gridView里面装入行的view对象
					MyAdapter adapter = new MyAdapter(ShangChuanCLActivity.this, list);
					gridView.setAdapter(adapter);
				}
			}
			
		}
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<Object> list_photo;;

		public MyAdapter(Context context, List<Object> list_photo  ) {
			this.context = context;
			this.list_photo = list_photo;
		}

		@Override
		public int getCount() {
			// One cell per bitmap, the add tile included.
			return list_photo.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bitmap.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int postion, View convertView, ViewGroup parent) {
			
			ViewHold vh = null;

			// Only new views inflate the layout; recycled views reuse the ImageView kept in their
			// tag.
			if (convertView == null) {
				convertView = View
						.inflate(context,
								R.layout.upload_material_photo_fragment_gridview_item,
								null);
				vh = new ViewHold();
				vh.iv = (ImageView) convertView
						.findViewById(R.id.iv1);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHold) convertView.getTag();
			}

			// Every element of list_photo must be a Bitmap for this cast to succeed.
			vh.iv.setImageBitmap((Bitmap) list_photo.get(postion));

			return convertView;
		}
		
		class ViewHold {
			ImageView iv;
		}

	}
	/**
	 * 上传文档的适配器
	 */
	class UploadMaterialAdapter extends BaseAdapter{
		/**
		 * Checked state per row index, all false at creation and updated by the checkbox clicks.
		 */
		public Map<Integer, Boolean> isSelected;
		private Context context;
		private List<Map<String, Object>> list_word;
		
		public UploadMaterialAdapter(Context context,List<Map<String, Object>> list_word) {
			this.context = context;
			this.list_word = list_word;
			init();
		}

		@SuppressLint("UseSparseArrays")
		public void init() {
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list_word.size(); i++) {
				isSelected.put(i, false);
			}
		}
		@Override
		public int getCount() {
			return list_word.size();
		}
		
		@Override
		public Object getItem(int position) {
			return list_word.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.upload_material_fragment_word_list_item,null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.upload_material_word_tv_name);
				holder.cb = (CheckBox) convertView.findViewById(R.id.upload_material_word_cb);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> map = list_word.get(position);
			String name = (String) map.get("Name");
			String path = (String) map.get("path");

			holder.tv_name.setText(name);
			
			// The tag carries the row's path to the click handler.
			holder.cb.setTag(path);
			
			// A new listener is set on each bind, so a recycled checkbox updates the row it now
			// shows.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					// When onClick runs, isChecked already reflects the tap.
					if (cb.isChecked()) {
						isSelected.put(position, true);
						// mapPath and list_word_path both track checked documents. list_word_path.remove drops only
						// the first equal path.
						mapPath.put(position, cb.getTag().toString());
						//最后把选中的文档的路径（键值对）加入集合中方便传输电子材料
						list_word_path.add(cb.getTag().toString());
					}else{
						isSelected.put(position, false);
						mapPath.remove(position);
						//去掉当前cb之前所代表的文档的路径
						list_word_path.remove(cb.getTag().toString());
					}
				}
			});

			// Set after the listener: setChecked does not fire an OnClickListener, so restoring a
			// recycled row changes no selection.
			holder.cb.setChecked(isSelected.get(position));

			return convertView;

		}
		
		class ViewHolder {
			TextView tv_name;
			CheckBox cb;
		}
		
	}

	/**
	 * 返回上一级按钮
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
	/**
	 * 上传按钮事件
	 * @param view
	 */
	public void go(View view) {
		// Upload order is checked documents first, then photos in grid order. Each tap starts
		// from an empty list and a new request body, so a retry sends each file once.
		list_total.clear();
		// The paths are copied in order, documents first and then photos.
		if(!list_word_path.isEmpty()){
			for (int i = 0; i < list_word_path.size(); i++) {
			list_total.add(list_word_path.get(i));
			}
		}
		
		if(!list_photo_path.isEmpty()){
			for (int i = 0; i < list_photo_path.size(); i++) {
				list_total.add(list_photo_path.get(i));
			}
		}
		// When CommonUtils.isFastDoubleClick returns true, the tap does nothing beyond rebuilding
		// list_total.
		if(!CommonUtils.isFastDoubleClick()){
			
		// With nothing selected, the user is asked to choose material and no request is made.
		if(!list_total.isEmpty()){
			
			// Each outcome posted back below closes this dialog with U.closeDialog.
			U.showUploadDialog(this);
			// 网络请求，开始上传
			//ftp需要用的数据	
			reqEntity = new MultipartEntity();
			// Any exception here is only logged, and the upload continues with whatever parts were
			// already added.
			try {
				comment = new StringBody(flow_def_key);
				comment2 = new StringBody(menu_id);
				comment3 = new StringBody(ftp_path);
				comment4 = new StringBody(U.FLOWINSID);
				
				reqEntity.addPart("flow_def_key", comment);
				reqEntity.addPart("menu_id", comment2);
				reqEntity.addPart("ftp_path", comment3);
				reqEntity.addPart("flow_ins_id", comment4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Parts are numbered in list_total order: with two checked documents and one photo,
			// file0 and file1 are the documents and file2 is the photo.
			int count = 0;
			for (String path : list_total) {
				File file = new File(path);
				// FileBody refers to the file on disk, which is read when the request is sent.
				FileBody fileBody = new FileBody(file);
				// 拼接参数，这里的name得和参数的name相同
				reqEntity.addPart("file" + count, fileBody);
				count++;
			}

			// 启动一个新的线程进行上传
			new Thread() {
				@Override
				public void run() {
					// 请求服务里面的上传处理
					// 请求对象
					HttpClient httpclient = new DefaultHttpClient();

					// The request goes to U.HOST plus /mpt/uplodeattach and runs on the worker
					// thread, because Android does not allow network calls on the main thread.
					HttpPost httppost = new HttpPost(U.HOST
							+ "/mpt/uplodeattach");
					System.out.println(httppost.getURI());
					httppost.setEntity(reqEntity);
					try {
						// 响应结果
						HttpResponse httpResponse = httpclient
								.execute(httppost);
						// Success needs status 200 and also a non-empty body; any other status
						// shows 失败.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							final String result = EntityUtils.toString(httpResponse.getEntity());
							// post runs the block on the main thread, where dialogs, toasts and
							// finish may be used.
							tv_photo.post(new Runnable() {
								@Override
								public void run() {
									U.closeDialog();
									// An empty body counts as a failure.
									if (!result.equals("")) {
										tv_photo.post(new Runnable() {
											@Override
											public void run() {
												U.toast(
														ShangChuanCLActivity.this,
														"上传成功");
												U.closeDialog();
											}
										});
										//发送广播删除上传材料按钮
										Intent intent = new Intent();
										intent.setAction("net.cnwisdom.hhzwt.action.ShangChuan_ACTION");
										// Carries the row index received in onCreate.
										intent.putExtra("position", position);
										sendBroadcast(intent);
										
										// finish runs only on success; every failure leaves the
										// screen open so the user can tap again.
										finish();
									} else {
										tv_photo.post(new Runnable() {
											@Override
											public void run() {
												U.toast(
														ShangChuanCLActivity.this,
														"失败");
												U.closeDialog();
											}
										});
									}
								}
							});
						} else {
							tv_photo.post(new Runnable() {
								@Override
								public void run() {
									U.toast(
											ShangChuanCLActivity.this,
											"失败");
									U.closeDialog();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Network and I/O errors end up here and show U.showNetErr after closing
						// the dialog.
						tv_photo.post(new Runnable() {
							@Override
							public void run() {
								U.closeDialog();
								U.showNetErr(ShangChuanCLActivity.this);
							}
						});
					}
				}
			}.start();
				
					}else{
						U.toast(this, "请选择上传材料");
					 }
				}
			}
		}
