/*
 * Loads a JPEG from the path in the "intentimg_uri" extra, or photo.jpg in the app's pictures
 * folder when that extra is empty. It turns the image upright from its EXIF orientation, scales it
 * to fit the screen above the bottom bar, and hands it to the crop view. On confirm, the crop is
 * scaled to fit 512x512 and written as a JPEG named by "fileName" in the "folderName" folder under
 * the app's external data directory, then the activity finishes with RESULT_OK. Cancel, a missing
 * source or an unopenable output file finish with RESULT_CANCELED instead. Rotation runs before
 * resizing, so the fit is measured on the upright width and height.
 */
package com.rentetor.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentetor.ResourceUtil;
import com.rentetor.SDkLoger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UniuCroActivty extends Activity {
    private UniuCropView myCropView;
    /**
     * Source image; set once in onCreate and read only there.
     */
    private File imgfile;
    private String folderName = "";
    public String fileName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtil.getLayoutId(this,"uniu_cropic"));
        myCropView = findViewById(ResourceUtil.getId(this,"myCropView"));
        ImageView btnCrop = findViewById(ResourceUtil.getId(this,"btn_crop"));
        ImageView btnCancel = findViewById(ResourceUtil.getId(this,"btn_cancel"));
        RelativeLayout rl = findViewById(ResourceUtil.getId(this,"cro_relayout"));
        Intent thisIntent = getIntent();
        String imguri = thisIntent.getStringExtra("intentimg_uri");
		fileName = thisIntent.getStringExtra("fileName");
		folderName = thisIntent.getStringExtra("folderName");

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The "intentimg_uri" extra must be present, because a missing extra leaves imguri null.
        if(imguri.isEmpty()){
            String savePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            imgfile = new File(savePath, "/photo.jpg");
        }else{
            imgfile = new File(imguri);
        }
        SDkLoger.e("photo","imguri"+imguri);
        // finish() does not end onCreate, so the button listeners below are still attached.
        if(!imgfile.exists()){
            SDkLoger.e("photo","imgfile is emty");
			setResult(RESULT_CANCELED);
            finish();
        }else{
            Bitmap bitmap = PhotoUtils.getBitmapFromUri(Uri.fromFile(imgfile), this);
            int degree = getOrientationRotate(imgfile.getAbsolutePath());
            Bitmap rotateBitmap =rotateBitmapByDegree(bitmap,degree);
            // This is the bar's declared layout height, so it is a real pixel count only when the
            // layout gives the bar a fixed size.
            final int bottom_h=rl.getLayoutParams().height;
            final int disp_h =dm.heightPixels-bottom_h;
            bitmap =resizeBitmap(rotateBitmap,dm.widthPixels,disp_h);
            // The crop view is sized to exactly match the scaled bitmap.
            ViewGroup.LayoutParams  layoutParams=myCropView.getLayoutParams();
            layoutParams.width=bitmap.getWidth();
            layoutParams.height=bitmap.getHeight();
            myCropView.setLayoutParams(layoutParams);
            myCropView.setBmpPath(bitmap);
            SDkLoger.e("photo","-----w---"+bitmap.getWidth()+"----h---"+bitmap.getHeight());
        }
        SDkLoger.e("photo","----------------");
        //裁剪图片
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SDkLoger.e("btnCrop","start");
                // A null crop means the selection lies outside the image, so the user is told and
                // stays on this screen.
                if(myCropView.getCroppedImage()==null){
                    Toast.makeText(UniuCroActivty.this, "The image is out of the selection area, please select it again",Toast.LENGTH_LONG).show();
                    return;
                }
                // 校新bitmap 大小
                Bitmap croppedImage =resizeBitmap(myCropView.getCroppedImage(),512,512);
                //保存裁剪的图片
                FileOutputStream fOut = null;
                String croppedImage_path = Environment.getExternalStorageDirectory().toString()+"/Android/data/"+getPackageName()+"/files/"+  folderName ;
                SDkLoger.e("btnCrop","croppedImage:"+croppedImage_path);
				SDkLoger.e("btnCrop","fileName:"+fileName);
                try {
					File tmpFile =new File(croppedImage_path);
					if(!tmpFile.exists()){
						// If mkdirs fails, the FileOutputStream below throws
						// FileNotFoundException, which ends the screen as a cancel.
						tmpFile.mkdirs();
					}
                    fOut = new FileOutputStream( croppedImage_path +"/"+fileName );

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Nothing can be saved, so the crop ends as a cancel.
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // Quality 100 keeps the JPEG as close to the scaled crop as the format allows.
                croppedImage .compress(Bitmap.CompressFormat.JPEG,100,fOut);
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // RESULT_OK is still set when flush or close threw, because those errors are only
                // printed.
                setResult(RESULT_OK);

                finish();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     *  等比缩放图片，使其不超出新宽度和新高度
     * */
    public Bitmap resizeBitmap(Bitmap b,int newWidth, int newHeight){
        // A null bitmap passes straight through, so callers must handle a null result.
        if(b==null) return null;
        int width = b.getWidth();
        int height = b.getHeight();
        SDkLoger.e("photo","width"+width+"height"+height+"---w"+newWidth+"----h"+newHeight);
        // The ratio can be above 1, so images smaller than the target are enlarged.
        float scaleWidth = Math.min(((float) newWidth) / width, ((float) newHeight) / height);

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Both axes use the smaller ratio, so the aspect ratio is kept and the result fits both
        // sizes; for example, 1080x1920 resized to 540x720 gives 405x720.
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        b = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        return b;
    }

    /**
     * 旋转图片
     */
    private static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // Returns a rotated copy and recycles the input, so the caller must use only the returned
        // bitmap afterwards.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // When the copy runs out of memory, the original is returned unrotated rather than null.
        if (returnBm == null) {
            returnBm = bm;
        }
        // This check keeps the method from recycling the bitmap it is about to return, which
        // happens when createBitmap handed back its input.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     *   检测角度
     * */
    public static int getOrientationRotate(String intentimg_uri){
        // Stays 0 for a missing tag, a normal or flipped orientation, or a file ExifInterface
        // cannot read.
        int degree =0;
        SDkLoger.e("photo","intentimg_uri:"+intentimg_uri);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(intentimg_uri);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three pure rotations are mapped, and each gives the clockwise turn that
            // makes the image upright.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        SDkLoger.e("photo","degree:"+degree);
        return degree;

    }
}
