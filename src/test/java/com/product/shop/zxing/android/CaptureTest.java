/*
 * Checks that scanning from home opens what a QR code reads: navScan starts CaptureActivity, whose
 * camera keeps previewing on the same surface across a pause, and a preview frame drawn from a QR
 * code of a url opens WebActivity_ at that url and finishes the scan screen.
 */
package com.product.shop.zxing.android;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.product.shop.MainActivity_;
import com.product.shop.R;
import com.product.shop.ShoppingTestCase;
import com.product.shop.WebActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CaptureTest extends ShoppingTestCase
{
    @Test
    public void scanningAQrCodeFromHomeOpensWhatItReads() throws Exception
    {
        newUser();
        locateDevice("江苏省", "南京市");
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        touch(main.findViewById(R.id.navScan));
        assertEquals(CaptureActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity capture = controller.get();
        // the preview's surface is made as the screen shows, and stays while something only pauses the screen
        SurfaceHolder surface = ((SurfaceView) capture.findViewById(R.id.preview)).getHolder();
        capture.surfaceCreated(surface);
        controller.pause().resume();
        assertEquals(surface, shadowOf(capture.camera).getPreviewDisplay());
        Camera.Size size = capture.camera.getParameters().getPreviewSize();
        String url = "http://127.0.0.1/article.php?id=1";
        // The code is drawn at the preview size so it covers the whole frame.
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size.width, size.height);
        // The buffer has the NV21 size, width × height luminance bytes and half as many chroma
        // bytes, so 640×480 would need 460800; only luminance is filled, 0 for a dark module and
        // 255 for light.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++)
        {
            for (int x = 0; x < size.width; x++)
            {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The frame is handed to the activity as if the camera had delivered it.
        shadowOf(capture.camera).invokePreviewCallback(frame);
        Intent web = nextStarted(capture);
        assertEquals(WebActivity_.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("url"));
        assertTrue(capture.isFinishing());
    }
}
