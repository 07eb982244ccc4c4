package com.briverex.nhzwt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.widget.TextView;

import com.briverex.nhzwt.activity.BJCXActivity;
import com.briverex.nhzwt.activity.HomeMainActivity;
import com.briverex.nhzwt.twodimcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** J34 case lookup and J35 QR scan, from the home entry 办件查询. */
public class LookupTest extends AppTestCase {

	/** A camera preview frame (NV21) showing the QR code of the text, or an empty scene. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		byte[] b = new byte[w * h * 3 / 2];
		Arrays.fill(b, (byte) 128);
		Arrays.fill(b, 0, w * h, (byte) 255);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < 300; y++)
				for (int x = 0; x < 300; x++)
					if (m.get(x, y))
						b[((h - 300) / 2 + y) * w + (w - 300) / 2 + x] = 0;
		}
		return b;
	}

	@Test
	public void scanDecodesTheQrCodeInThePreview() throws Exception {
		HomeMainActivity home = launch(HomeMainActivity.class, null);
		click(home, R.id.iv_bjcx);
		BJCXActivity lookup = next(home, BJCXActivity.class);
		tap(lookup, "扫一扫");
		CaptureActivity capture = next(lookup, CaptureActivity.class);
		final TextView result = (TextView) capture.findViewById(R.id.capture_result);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals("请将二维码对准取景框", result.getText().toString());
		shadowOf(camera).invokePreviewCallback(frame("办件编号 NH20150601001", size.width, size.height));
		waitFor(() -> result.getText().toString().startsWith("扫描结果："));
		assertEquals("扫描结果：办件编号 NH20150601001", result.getText().toString());
	}
}
