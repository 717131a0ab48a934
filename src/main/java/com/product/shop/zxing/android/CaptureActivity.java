/*
 * The camera and the surface arrive independently. onResume opens the camera and attaches the
 * surface if it already exists, and surfaceCreated attaches the surface if the camera is already
 * open, so the preview starts whichever comes first. Each preview frame is decoded as a QR code.
 * The first success stops frame delivery, then opens http(s) text as a web page or shows other
 * text as a toast, and finishes. onPause detaches the callback and releases the camera.
 */
package com.product.shop.zxing.android;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.product.shop.R;
import com.product.shop.WebActivity_;
import com.product.shop.common.Global;
import com.product.shop.common.ui.BaseActivity;

/** Reads a QR code from the camera's preview and opens what it reads. */
public class CaptureActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    Camera camera;
    SurfaceHolder surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any failure here, including no camera being available, is caught below and closes
            // the screen.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            if (surface != null) {
                camera.setPreviewDisplay(surface);
            }
            camera.startPreview();
        } catch (Exception e) {
            Global.errorLog(e);
            showMiddleToast("无法打开相机");
            finish();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so onPreviewFrame is not
            // handed a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Reads luminance from the frame's first width × height bytes, which in the default NV21
        // preview format are the Y plane. The crop covers the whole frame and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Stops further frames before open finishes the screen, so one code is not handled
            // again on later frames.
            camera.setPreviewCallback(null);
            open(result.getText());
        } catch (NotFoundException e) {
            // no code in this frame yet: wait for the next one
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }

    private void open(String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            WebActivity_.intent(this).url(text).start();
        } else {
            showMiddleToast(text);
        }
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            Global.errorLog(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume does not attach a surface that is gone.
        surface = null;
    }
}
