/*
 * Runs a live code scan. The camera is opened in onResume and released in onPause. Preview needs
 * both the camera and the surface, so whichever of onResume and surfaceCreated comes second starts
 * it. Each preview frame is decoded whole with ZXing's MultiFormatReader, and a frame with no code
 * is skipped. The first success stops frame delivery, plays a beep, passes the text to
 * ResultActivity and finishes.
 */
package com.zf.myzxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.oblarel.wangyi.appbywta.R;

/**
 * 二维码扫描：打开相机预览，逐帧解码，识别后提示音并把结果交给 ResultActivity
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks so that onResume can start preview at once when the surface
	 * already exists.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_capturemain);
		((ImageView) findViewById(R.id.iv_title)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Read on every open because onPreviewFrame needs it to interpret the frame bytes.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		int width = previewSize.width, height = previewSize.height;
		String result;
		try {
			// The frame is read as planar data whose first width*height bytes are brightness; a
			// 640x480 preview uses 307200 of them, with the whole frame as the area and no
			// mirroring.
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, width, height, 0, 0, width, height, false)))).getText();
		} catch (Exception e) {
			return; // 这一帧没有二维码
		}
		// Clearing the callback first keeps later frames from decoding again and opening a second
		// result.
		camera.setPreviewCallback(null);
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}
}
