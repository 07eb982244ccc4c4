/*
 * QR scanner screen. The camera is open between onResume and onPause, and preview starts when both
 * the camera and the surface exist, from whichever of onResume or surfaceCreated comes second.
 * onPreviewFrame decodes one NV21 frame at a time on a worker thread and drops frames while one is
 * being decoded. The result goes back to the main thread, where showResult shows it once, sets
 * done and stops preview. After that, onResume doesn't reopen the camera.
 */
package com.briverex.nhzwt.twodimcode;

import java.io.IOException;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.briverex.nhzwt.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：相机预览，逐帧（NV21）识别二维码，识别到后显示结果并停止识别
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Lets onResume and surfaceCreated decide which of them must call startPreview.
	 */
	private boolean hasSurface;
	private boolean decoding;// 有一帧正在识别，其间到来的帧丢弃
	private boolean done;// 已得到结果
	/**
	 * Read from the camera in onResume and copied into locals for each decode, since the worker
	 * needs the frame's own size.
	 */
	private int width, height;// 预览帧的宽高
	private TextView tv_result;
	/**
	 * A single reader shared by all decodes. That works because decoding allows only one worker at
	 * a time and each decode ends with reset.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		tv_result = (TextView) findViewById(R.id.capture_result);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a result, the screen stays showing it, with no camera.
		if (done) return;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;// 相机被占用或没有权限
		}
		if (camera == null) {
			tv_result.setText("无法打开相机");
			return;
		}
		// 帧的宽高以相机实际的预览尺寸为准
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		// Frames go to onPreviewFrame on this thread, which is the main thread here, so decoding
		// and done are read and written only on the main thread.
		camera.setPreviewCallback(this);
		if (hasSurface) startPreview();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed before stopping, so no frame arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
		hasSurface = true;
		// On a resume after done, onResume returned before opening the camera. The done test stops
		// the preview from restarting if the surface is recreated.
		if (camera != null && !done) startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
		hasSurface = false;
	}

	/** 预览帧在主线程到来，识别放到子线程，结果回到主线程 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (decoding || done) return;
		decoding = true;
		final int w = width, h = height;
		new Thread() {
			@Override
			public void run() {
				String text = null;
				try {
					// NV21 的前 w*h 个字节就是亮度
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
					text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (ReaderException e) {
					// 这一帧里没有可识别的二维码
				} finally {
					reader.reset();
				}
				// Null when the frame held no readable QR code. decoding is then cleared on the
				// main thread, so the next frame can be tried.
				final String result = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						decoding = false;
						if (result != null && !done) showResult(result);
					}
				});
			}
		}.start();
	}

	private void showResult(String text) {
		// Set first, so frames already queued return immediately in onPreviewFrame.
		done = true;
		tv_result.setText("扫描结果：" + text);
		if (camera != null) {
			// Only stops the preview. The camera itself is released later in onPause.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
	}
}
