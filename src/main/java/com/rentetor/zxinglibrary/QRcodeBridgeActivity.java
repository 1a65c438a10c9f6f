/*
 * Runs a one-shot scan. onCreate hands the camera app a FileProvider URI for a fixed file in the
 * app's pictures directory. Once the camera reports success, onActivityResult decodes that same
 * file with zxing. Decoded text goes to PluginSdkManager.javaSendMessageToUnity, and a picture
 * without a readable code shows a toast instead.
 */
package com.rentetor.zxinglibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.rentetor.picture.PhotoUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Started by PluginSdkManager.QRScan: takes a picture with the camera app, reads the QR code in
 * it and sends its text to the object and method QRScan stored. It finishes in every case.
 */
public class QRcodeBridgeActivity extends Activity {
    private static final int CODE_CAMERA_REQUEST = 171;
    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed on every create, so after recreation the result handler still reads the path
        // the camera wrote to.
        pictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qrcode.jpg");
        // A restored activity already has a camera request outstanding, so only a first create
        // starts one.
        if (savedInstanceState == null) {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", pictureFile);
            PhotoUtils.takePicture(this, uri, CODE_CAMERA_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code skips decoding, and finish still runs below.
        if (requestCode == CODE_CAMERA_REQUEST && resultCode == RESULT_OK) {
            String text = decode(pictureFile);
            if (text != null) {
                PluginSdkManager.javaSendMessageToUnity(text);
            } else {
                Toast.makeText(this, ResourceUtil.getStringId(this, "scan_failed_tip"), Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    /**
     * The text of the QR code in the picture file, or null when there is none.
     */
    private static String decode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so row y starts at index y * width in the packed array.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // TRY_HARDER trades speed for a better chance with a skewed or blurry photo.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            // Not-found, checksum and format failures all mean no readable code, so the caller
            // shows its toast.
            return null;
        }
    }
}
