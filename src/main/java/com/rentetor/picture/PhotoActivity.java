/*
 * Takes a photo with the camera or picks one from the gallery, sends it to UniuCroActivty for
 * cropping, and reports the outcome to Unity through PluginSdkManager.javaSendMessageToUnity,
 * using the objectName and funcName extras. onCreate reads the launch extras and starts the camera
 * flow for type "TakePhoto" or the gallery flow for "OpenAlbum", asking for permissions first when
 * they are missing; any other type starts neither flow. When permission is granted, PhotoUtils
 * opens the camera or the picker. onActivityResult then starts the crop, either after a gallery
 * pick is copied into app storage or directly after a camera shot. A successful crop sends
 * eResult_Success and a cancelled result sends eResult_Cancel, and both paths finish the activity.
 */
package com.rentetor.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.rentetor.PluginSdkManager;
import com.rentetor.SDkLoger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoActivity extends Activity
{
    /**
     * These defaults point at the shared external storage root. onCreate replaces them with the
     * app's own pictures folder when that folder is available.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * Holds the FileProvider content URI that is given to the camera app as the place to write the
     * photo.
     */
    private Uri imageUri;
    private Uri cropImageUri;
    /**
     * The permission request codes (3 and 4) are routed by onRequestPermissionsResult. The
     * activity request codes below are routed by onActivityResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 4;
    private static final int CODE_GALLERY_REQUEST = 160;
    private static final int CODE_CAMERA_REQUEST  = 161;
    private static final int CODE_RESULT_REQUEST  = 162;
    /**
     * Request code for the UniuCroActivty crop screen. When it returns RESULT_OK, success is
     * reported to Unity.
     */
    private static final int CRO_RESULT_REQUEST  = 217;

    private String providerStr;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Results reach Unity as constant names through toString(), so renaming a constant changes the
     * message Unity receives.
     */
    public enum ENUM_AVATAR_RESULT
    {
        eResult_Failed,    //失败
        eResult_Camera,

        eResult_Picture,    //相册
        eResult_Cancel,     //取消
        eResult_Success,    //成功
        eResult_Finish,
    };

    public String photoType;
    public String packageName = "";
    public String objectName = "";
    public String funcName = "";
    public String folderName = "";
    public String fileName = "";
    public int photoSize = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoType = getIntent().getStringExtra("type" );
        packageName = getIntent().getStringExtra("packageName" );
        objectName = getIntent().getStringExtra("objectName" );
        funcName = getIntent().getStringExtra("funcName" );
        folderName = getIntent().getStringExtra("folderName" );
        fileName = getIntent().getStringExtra("fileName" );
        // If the extra is absent, the size defaults to 512.
        photoSize = getIntent().getIntExtra("photoSize",512);

        // The authority is derived from the caller-supplied package name.
        // FileProvider.getUriForFile throws IllegalArgumentException if no provider with this
        // authority is configured.
        providerStr = packageName + ".fileprovider";

        // getExternalFilesDir returns null when that storage is unavailable, and in that case the
        // root-path defaults stay in use.
        if(getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null)
        {
            fileUri = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/photo.jpg");
            fileCropUri = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/crop_photo.jpg");
        }

        if(photoType.equals("TakePhoto")) {
            autoObtainCameraPermission();
        }
        else if(photoType.equals("OpenAlbum")) {
            autoObtainStoragePermission();
        }

        SDkLoger.e("----", providerStr + "!--!" + packageName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDkLoger.e("Unity", "onActivityResult: "+requestCode + " resultCode: " +resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from any request, including the crop screen, reports eResult_Cancel. Result
        // codes other than CANCELED and OK do nothing.
        if (resultCode == RESULT_CANCELED) {
            ChooserCancelled();
            return;
        }
        else if (resultCode == RESULT_OK)
        {
            switch (requestCode) {
                //相册
                case CODE_GALLERY_REQUEST: {
                    if (hasSdcard()) {
                        SDkLoger.e("photo_star", data.getData().getPath());
                        // Returns a file path, or "" if the copy failed, and that "" is still
                        // handed on to the crop screen.
                        String getpath = uriToFileApiQ(data.getData());

                        // new Handler() binds to the main looper because onActivityResult runs on
                        // the main thread. The crop screen starts 400 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PhotoActivity.this.startCropActivity(getpath);
                            }
                        }, 400);
                    } else {
                        ChooserCancelled();
                    }
                }
                break;
                //相机
                case CODE_CAMERA_REQUEST: {
                    // The camera path starts the crop with an empty image path rather than a file
                    // path.
                    startCropActivity("");
                    // Asks the media scanner to index the crop output file. The scan is requested
                    // right after starting the crop, before the crop result comes back.
                    MediaScannerConnection.scanFile(this, new String[] { fileCropUri.getAbsolutePath() },
                            null, null);
                }
                break;
                //裁剪
                case CRO_RESULT_REQUEST:
                    // The output location was supplied to the crop screen through the folderName
                    // and fileName extras.
                    PluginSdkManager.javaSendMessageToUnity(objectName, funcName,ENUM_AVATAR_RESULT.eResult_Success.toString());
                    finish();
                    break;
            }
        }
    }

    private void ChooserCancelled() {
        // finish() only schedules the close, so the cancel message below is still sent.
        finish();
        PluginSdkManager.javaSendMessageToUnity(objectName, funcName,ENUM_AVATAR_RESULT.eResult_Cancel.toString());

    }

    private void autoObtainCameraPermission() {
        String[] requestPermissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

        // From API 33, READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE. Both permissions in the
        // pair must already be granted for the camera to open without a request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        }

        if (ContextCompat.checkSelfPermission(this, requestPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, requestPermissions[1]) == PackageManager.PERMISSION_GRANTED) {

            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);

                // A content URI lets the camera app write to the file through a temporary grant.
                imageUri = FileProvider.getUriForFile(this, providerStr, fileUri);

                try {
                    PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                }
                catch (Exception e) {
                    // Any exception from starting the camera is reported to Unity as a cancel.
                    e.printStackTrace();

                    ChooserCancelled();
                }
            }
            else {
                Toast.makeText(this, "The device does not have an SD card！", Toast.LENGTH_SHORT).show();
                ChooserCancelled();
            }
        }
        else {
            //若用户之前拒绝了权限申请，则告知用户为何需要此权限（该方法在用户选择拒绝的时候才会调用）
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            {
                Toast.makeText(this, "You already said no once", Toast.LENGTH_SHORT).show();
            }
            //再次尝试请求权限
            ActivityCompat.requestPermissions(this, requestPermissions, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE: {
                // Only the first result, the camera permission, decides this branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        imageUri = FileProvider.getUriForFile(this, providerStr, fileUri);
                        PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                    }
                    else {
                        Toast.makeText(this, "The device does not have an SD card！", Toast.LENGTH_SHORT).show();
                        ChooserCancelled();
                    }
                }
                else {
                    Toast.makeText(this, "Please allow me to turn on the camera！！", Toast.LENGTH_SHORT).show();
                    // A denial closes the activity without sending any result to Unity.
                    finish();
                }
                break;
            }
            case STORAGE_PERMISSIONS_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The gallery flow needs only one permission, so the first result alone
                    // decides it.
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                }
                else {
                    Toast.makeText(this, "Please allow to play operation SDCard", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void autoObtainStoragePermission() {
        String[] requestPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }

        if (ContextCompat.checkSelfPermission(this, requestPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, requestPermissions, STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        }
    }

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only mounted storage returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Despite its name, imgUri carries a plain file path, or "" on the camera path.
     */
    public void startCropActivity( final String imgUri) {
        Intent intent = new Intent(this, UniuCroActivty.class);
        intent.putExtra("intentimg_uri", imgUri);
        intent.putExtra("folderName", folderName);
        intent.putExtra("fileName", fileName);
        startActivityForResult(intent, CRO_RESULT_REQUEST);
    }

    /**
     * A file URI is used directly. A content URI is copied into the app's pictures folder as
     * photo.jpg, replacing any earlier photo there. Any other scheme, an empty query result or a
     * failed copy yields "".
     */
    private String uriToFileApiQ(Uri uri) {
        File file = null;
        //android10以上转换
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = getContentResolver();
            // The query serves only to confirm that the URI resolves to a row, and none of its
            // columns are read.
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    InputStream is = contentResolver.openInputStream(uri);
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "/photo.jpg");
                    // copyStream closes both the input and the output stream, including when the
                    // copy fails.
                    copyStream(is, new FileOutputStream(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        if (file != null) {
            return file.getAbsolutePath();
        }
        else {
            return "";
        }
    }

    //流拷贝
    public void copyStream(InputStream input, OutputStream output)
            throws Exception {
        // The buffer is 2 KB. Both streams are closed, also when the copy fails.
        final int BUFFER_SIZE = 1024 * 2;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int n;
        try {
            // read returns -1 at end of stream and may fill only part of the buffer, so only the n
            // bytes actually read are written. For example, a 5000-byte file is copied as 2048,
            // 2048 and then 904 bytes.
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }
}
