/*
 * Static bridge between a Unity game and Android: its static methods act on
 * UnityPlayer.currentActivity to launch photo and QR activities, share text or images, copy to the
 * clipboard, vibrate, drive audio through RecordAudioUtil, and turn QR codes or files into bytes.
 * Results go back either as return values or through UnityPlayer.UnitySendMessage. QRScan stores a
 * target object and callback in static fields, and the one-argument javaSendMessageToUnity later
 * reads them. When a runtime permission is missing, showCameraDialog shows an explanation, and
 * only its confirm button starts the activity or requests permissions.
 */
package com.rentetor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.rentetor.audio.RecordAudioUtil;
import com.rentetor.picture.PhotoActivity;
import com.rentetor.zxinglibrary.QRcodeBridgeActivity;
import com.rentetor.zxinglibrary.encode.CodeCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PluginSdkManager {
    /**
     * Holds the single instance that getSDKInterface hands out; TestMakeQR is the only method that
     * needs an instance.
     */
    private static PluginSdkManager sdkManager = null;
    /**
     * Set only by getAutoPermission. OpenMicrophone reads it without setting it, so
     * getAutoPermission must have run first.
     */
    public static Activity mActivity;
    /**
     * Obtained lazily on the first Vibration call, so VibrationCancel does nothing until then.
     */
    static Vibrator mVibrator;
    /**
     * mObjectName and mCallbackName are the Unity target that QRScan stores for the one-argument
     * javaSendMessageToUnity; both stay null until QRScan runs.
     */
    public static String mObjectName;
    public static String mCallbackName;
    // From API 33 READ_MEDIA_AUDIO takes the place of READ_EXTERNAL_STORAGE, as in the checks.
    public static String[] allpermissions = {
            Manifest.permission.RECORD_AUDIO,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private PluginSdkManager() {
    }

    /**
     * Creates the instance when the field is still null, then returns the field, so later calls
     * get the same object.
     */
    public static PluginSdkManager getSDKInterface() {
        if (sdkManager == null) {
            synchronized (PluginSdkManager.class) {
                sdkManager = new PluginSdkManager();
            }
        }
        return sdkManager;
    }

    public static void init(String extra,String extra1,String extra2) {
    }
    String sss = "{\"type\":\"0\",\"streamList\":[{\"streamID\":\"10013\"}]}";
    public static void onDestory() {
    }
    /**
     * Sends PhotoActivity the "TakePhoto" type plus the Unity object and method to answer and
     * where to save the picture. If both permissions are already granted it starts at once.
     * Otherwise it shows dialog type 1 (camera text), whose confirm button starts the activity
     * without requesting anything here; the cancel callback does nothing.
     */
    public static void SettingAvaterFromCamera(final String objectName, final String funcName, final String folderName, final String fileName, final int photoSize){
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoActivity.class);
        intent.putExtra("type","TakePhoto");
        intent.putExtra("packageName",UnityPlayer.currentActivity.getPackageName());
        intent.putExtra("objectName",objectName);
        intent.putExtra("funcName",funcName);
        intent.putExtra("folderName",folderName);
        intent.putExtra("fileName",fileName);
        intent.putExtra("photoSize",photoSize);
        // Index 0 is always CAMERA; index 1 is the image-read permission, READ_EXTERNAL_STORAGE
        // below API 33 and READ_MEDIA_IMAGES from API 33 on.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        }
        // Both entries must be granted for the direct start; one missing is enough to show the
        // dialog.
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[0]) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            UnityPlayer.currentActivity.startActivity(intent);
        } else {
            showCameraDialog(1, new OnValueGetLinstener() {
                @Override
                public void success() {
                    UnityPlayer.currentActivity.startActivity(intent);
                }

                @Override
                public void cancel(Object obj) {

                }
            });
        }
    }
    /**
     * Same flow as SettingAvaterFromCamera, but it passes the "OpenAlbum" type and uses dialog
     * type 0, whose text is the file-permission string.
     */
    public static void SettingAvaterFromPhotoLibrary(final String objectName, final String funcName, final String folderName, final String fileName, final int photoSize){
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoActivity.class);
        intent.putExtra("type","OpenAlbum");
        intent.putExtra("packageName",UnityPlayer.currentActivity.getPackageName());
        intent.putExtra("objectName",objectName);
        intent.putExtra("funcName",funcName);
        intent.putExtra("folderName",folderName);
        intent.putExtra("fileName",fileName);
        intent.putExtra("photoSize",photoSize);
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
        }
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[0]) == PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            UnityPlayer.currentActivity.startActivity(intent);
        }
        else {
            showCameraDialog(0, new OnValueGetLinstener() {
                @Override
                public void success() {
                    UnityPlayer.currentActivity.startActivity(intent);
                }

                @Override
                public void cancel(Object obj) {

                }
            });
        }
    }

    /**
     * Puts msg on the clipboard as plain text under a fixed label, then shows a short "copy
     * success" toast.
     */
    public static void copyToClipboard(String msg) {
        SDkLoger.e("Unity","copyToClipboard-->"+msg);
        ClipboardManager clipboardManager = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("YYDS", msg);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(UnityPlayer.currentActivity, "copy success", Toast.LENGTH_SHORT).show();
    }


    /**
     * Sends to an explicit Unity object and method, unlike the one-argument overload, which uses
     * the fields stored by QRScan.
     */
    public static void javaSendMessageToUnity(String objName, String callbackName, String msg) {
        SDkLoger.e("SDKManager","##ObjectName-->"+objName+"##callbackName-->"+callbackName+"##messageContent-->"+msg);
        UnityPlayer.UnitySendMessage(objName, callbackName, msg);
        SDkLoger.e("SDKManager","SendOver-->FullParam");
    }

    /**
     * time is passed straight to Vibrator.vibrate, so it is in milliseconds; for example 500
     * vibrates for half a second.
     */
    public static void Vibration(long time){
        if (null == mVibrator) {
            mVibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        mVibrator.vibrate(time);
        Log.e("SdkManager","###:ScreenShark");
    }

    public static void VibrationCancel(){
        if (null != mVibrator){
            mVibrator.cancel();
        }
    }

    /**
     * The target must be stored before QRcodeBridgeActivity starts, so that a later one-argument
     * javaSendMessageToUnity call reaches this object and method.
     */
    public static void QRScan(String ObjectName,String CallbackName){
        mObjectName = ObjectName;
        mCallbackName = CallbackName;
        Log.e("SdkManager","###:QRScan");
        Intent intent = new Intent(UnityPlayer.currentActivity, QRcodeBridgeActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Uses mObjectName and mCallbackName from the last QRScan; a later QRScan with other names
     * redirects every following message.
     */
    public static void javaSendMessageToUnity(String message){
        UnityPlayer.UnitySendMessage(mObjectName, mCallbackName, message);
        Log.e("SDKManager","SendOver-->FullParam--"+"content="+message);
    }

    /**
     * Renders a 400 by 400 pixel QR code and returns it as JPEG bytes, or an empty array if
     * CodeCreator returns no bitmap. If compression throws, getBitmapArray yields null and that
     * null is returned.
     */
    public static byte[] MakeQR(String url){
        Log.e("SdkManager","###:MakeQR:"+url);
        Bitmap bitmap = CodeCreator.createQRCode(url,400,400,null);
        if (null != bitmap){
            return getBitmapArray(bitmap);
        }
        return new byte[0];
    }

    /**
     * Differs from MakeQR in being an instance method and returning null instead of an empty array
     * when no bitmap is made.
     */
    public byte[] TestMakeQR(String url){
        Bitmap bitmap = CodeCreator.createQRCode(url,400,400,null);
        if (null != bitmap) {
            byte[] arr = getBitmapArray(bitmap);
            if(arr!=null){
                return arr;
            }
        }
        return null;
    }


    /**
     * Checks RECORD_AUDIO and the audio-read permission for the running API level. If either is
     * missing, it shows dialog type 2, and confirming requests allpermissions with request code
     * 666; Android delivers the answer to the activity's onRequestPermissionsResult. When both are
     * granted it does nothing.
     */
    public static void getAutoPermission() {
        mActivity = UnityPlayer.currentActivity;
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO};
        }
        if (ContextCompat.checkSelfPermission(mActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
            showCameraDialog(2, new OnValueGetLinstener() {
                @Override
                public void success() {
                    ActivityCompat.requestPermissions(mActivity, allpermissions, 666);
                }

                @Override
                public void cancel(Object obj) {

                }
            });
        }
    }

    /**
     * Only the exact string "1" changes anything: it turns SDkLoger debug output off. Any other
     * value leaves the setting as it was, and null throws a NullPointerException.
     */
    public static void setsDebugLog(String logsSwitch) {
        if (logsSwitch.equals("1")) {
            SDkLoger.setDebug(false);
        }
    }



    /**
     * audioDv is not used. The method only checks and requests permissions, using the same dialog
     * and request code 666 as getAutoPermission.
     */
    public static void OpenMicrophone(String audioDv){
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mActivity, allpermissions[1]) != PackageManager.PERMISSION_GRANTED) {
            showCameraDialog(2, new OnValueGetLinstener() {
                @Override
                public void success() {
                    ActivityCompat.requestPermissions(mActivity, allpermissions, 666);
                }

                @Override
                public void cancel(Object obj) {

                }
            });
        }
    }

    public static void CloseMicrophone(String audioDv){
    }

    public static void OpenVoice(String audioDv){
        return;
    }

    public static void CloseVoice(String audioDv){
    }

    public static void EnterRoom(String roomId,String token){
    }

    public static void LogoutRoom(String roomId){
    }

    public static void SetCaptureVolume(String volume){
    }

    public static void SetAllPlayStreamVolume( String volume){
    }

    public static void SetPlayVolume(String streamID, String volume){
    }

    public static void SoundChange(String effectID){
    }

    public static void SoundChangeType(String type){
    }

    public static void StartSoundLevelMonitor(int time){
    }

    public static void StopSoundLevelMonitor(){
    }

    /**
     * Records through the RecordAudioUtil singleton, passing the current activity along with the
     * folder and file name.
     */
    public static  void StartAudio(String folder, String name){
        RecordAudioUtil.getSDKInterface().StartAudio(UnityPlayer.currentActivity,folder,name);
    }

    public static void PauseRecording(){
        RecordAudioUtil.getSDKInterface().PauseRecording();
    }

    public static void ResumeRecording(){
        RecordAudioUtil.getSDKInterface().ResumeRecording();
    }

    public static void StopRecording(){
        RecordAudioUtil.getSDKInterface().StopRecording();
    }

    public static void PlayingAudio(String path){
        RecordAudioUtil.getSDKInterface().PlayingAudio(UnityPlayer.currentActivity,path);
    }

    public static void PausePlaying(){
        RecordAudioUtil.getSDKInterface().pausePlaying();
    }

    public static void ResumePlaying(){
        RecordAudioUtil.getSDKInterface().resumePlaying();
    }

    public static void StopPlayingAudio(){
        RecordAudioUtil.getSDKInterface().StopPlayingAudio();
    }

    /**
     * Releases playback first, then recording, both on the same RecordAudioUtil singleton.
     */
    public static void AudioDestroy(){
        RecordAudioUtil.getSDKInterface().Playingdestroy();
        RecordAudioUtil.getSDKInterface().Recordingdestroy();
    }


    /**
     * title becomes the chooser's heading, not part of the shared content.
     */
    public static void ShareText(String title, String content){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        Log.e("unity","ShareText");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent,title));
    }

    /**
     * The file is shared as a content URI from FileProvider with authority
     * "<package>.fileprovider". That provider must be declared, and its paths must cover the file,
     * or getUriForFile throws IllegalArgumentException. The chooser heading is always "share".
     */
    public static void ShareImage(String title, String url){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(url);
        Log.e("unity","path:"+file.getAbsolutePath());
        Uri uri = Uri.fromFile(file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName()+".fileprovider", file));
        shareIntent.setType("image/*");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent,"share"));
    }

    /**
     * Writes a JPEG at quality 100 to <external
     * storage>/Android/data/<package>/files/<folderName>/<fileName>. An IOException is printed and
     * swallowed, so callers get no sign of failure.
     */
    public static void SaveBitmap(Bitmap bitmap, String folderName,String fileName) {
        String savePath = Environment.getExternalStorageDirectory().toString()+ "/Android/data/" + UnityPlayer.currentActivity.getPackageName()+"/files/"+ folderName;
        FileOutputStream fos;
        try {
            //创建文件夹
            File baseFile = new File(savePath);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }
            // FileOutputStream truncates an existing file of the same name. With a null bitmap the
            // result is an empty file.
            fos = new FileOutputStream(savePath+ "/" +fileName);
            if (null != bitmap) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses to JPEG at quality 100 and returns the bytes, or null if anything throws.
     */
    public static byte[] getBitmapArray(Bitmap bm) {
        byte[] data = null;
        try {
            // The buffer is sized for 4 bytes per pixel, so a 400 by 400 bitmap starts with 640000
            // bytes. JPEG output is usually far smaller, so it rarely needs to grow.
            int capacity = bm.getWidth() * bm.getHeight() * 4;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(capacity);
            if(null != bm) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                data = outputStream.toByteArray();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. A missing file or a read error
     * propagates as an exception to the caller.
     */
    public static byte[] readStream(String path) throws Exception
    {
        FileInputStream inputStream = new FileInputStream(path);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len=0;
        while( (len=inputStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }

    /**
     * Emits two lowercase hex digits per byte, so the output is twice the input length; an empty
     * array gives "".
     */
    public static String byte2hex(byte[] buffer)
    {
        String h = "";
        for (int i = 0; i < buffer.length; i++)
        {

            // Masking with 0xFF turns signed bytes into 0 to 255, so byte -1 becomes "ff" and not
            // a negative value.
            String temp = Integer.toHexString(buffer[i] & 0xFF);
            // A single digit is left-padded: 0x0A gives "a", which becomes "0a".
            if (temp.length() == 1)
            {
                temp = "0" + temp;
            }
            h = h + temp;
        }
        return h;
    }


    /**
     * Emits each byte as binary digits without padding, so 5 gives "101" and -1 gives "11111111".
     * Widths vary from 1 to 8 digits per byte.
     */
    public static String byte2hex2(byte[] b)
    {
        String hs = "";
        String stmp = "";

        for (int n = 0; n < b.length; n++)
        {
            stmp = Long.toString(b[n] & 0xff, 2);
            hs += stmp;
        }
        return hs;
    }

    /**
     * showCameraDialog calls success when the confirm button is pressed; it never calls cancel.
     */
    public interface OnValueGetLinstener {
        public void success();

        public void cancel(Object obj);
    }

    /**
     * Builds the permission explanation dialog from resources looked up by name through
     * ResourceUtil. Type 0 shows the file text, 1 the camera text and 2 the voice text. Any other
     * type keeps the layout's default text.
     */
    public static void showCameraDialog(int type, final OnValueGetLinstener listener) {
        final Context context = UnityPlayer.currentActivity;
        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "permission_dialog"), null);
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleId(context, "commondialogstyle"));//设置dialog的风格是该风格
        dialog.setContentView(view);//为Dialog设置布局，也就是设置写的xml文件
        TextView textView = view.findViewById(ResourceUtil.getId(context,"text_permission"));
        TextView no = view.findViewById(ResourceUtil.getId(context, "btn_no"));
        TextView yes = view.findViewById(ResourceUtil.getId(context,"btn_yes"));
        switch (type) {
            case 0:
                textView.setText(ResourceUtil.getStringId(context,"uniu_permission_file"));
                break;
            case 1:
                textView.setText(ResourceUtil.getStringId(context,"uniu_permission_camera"));
                break;
            case 2:
                textView.setText(ResourceUtil.getStringId(context,"uniu_permission_voice"));
                break;
        }
        // The no button only dismisses, so the caller gets no callback when the user declines.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // success runs before dismiss, so the activity start or permission request is
                // issued while the dialog is still up.
                listener.success();
                dialog.dismiss();
            }
        });

        // Fixes the window at 280 by 160 dp, converted to pixels, and centres it; these attributes
        // are applied before show.
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = dip2px(context, 280);
        attributes.height = dip2px(context, 160);
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 10 dp at density 0.75 gives 7.5 + 0.5
     * = 8.0, which becomes 8.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
