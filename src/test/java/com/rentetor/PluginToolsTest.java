/*
 * Drives PluginSdkManager's Unity-facing calls for avatars, QR codes, saved images, vibration,
 * microphone permission, audio and sharing, then plays the other side by hand. It builds the
 * started activities with Robolectric and answers their camera, picker and crop requests. It then
 * reads back files, toasts, dialogs and the messages sent to Unity. The avatar and scan flows run
 * in steps: PhotoActivity or QRcodeBridgeActivity asks the camera or picker, a crop activity
 * returns its result, and only the first activity reports to Unity. Resource ids and strings are
 * looked up by name at run time, and RecordAudioUtil's recorder and player are read through
 * reflection.
 */
package com.rentetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.rentetor.audio.RecordAudioUtil;
import com.rentetor.picture.PhotoActivity;
import com.rentetor.picture.UniuCroActivty;
import com.rentetor.zxinglibrary.QRcodeBridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginToolsTest {
    /**
     * The two permissions the photo flows check. Denying or granting them together decides whether
     * the explanation dialog appears.
     */
    private static final String[] PHOTO = {Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES};
    private Activity unity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        unity = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        // Mounted storage lets the external files folders for avatars, saved bitmaps and shares be
        // created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static cache, but each test has new storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it. Without the clear, a Uri built in one test
        // would resolve into the previous test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // The debug flag is static. Turning it back on stops a test that switched logging off from
        // silencing the tests after it.
        SDkLoger.setDebug(true);
    }

    @Test
    public void avatarFromCameraAsksThenCropsAndSaves() throws Exception {
        // With the permissions denied, the call shows the camera explanation dialog and starts
        // nothing until its yes button is pressed.
        shadowOf(app).denyPermissions(PHOTO);
        PluginSdkManager.SettingAvaterFromCamera("Obj", "Fn", "avatars", "me.jpg", 512);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str("uniu_permission_camera"), text(dialog, "text_permission"));
        assertNull(shadowOf(unity).getNextStartedActivity());
        dialog.findViewById(id("id", "btn_yes")).performClick();
        assertFalse(dialog.isShowing());
        Intent photo = shadowOf(unity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());

        // Granted before PhotoActivity starts, so it goes straight to the camera.
        shadowOf(app).grantPermissions(PHOTO);
        PhotoActivity pa = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        // The camera returns a 300 by 200 picture, and PhotoActivity moves on to the crop
        // activity.
        camera(pa, PluginSdkManager.getBitmapArray(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(pa).getNextStartedActivityForResult().intent;
        UniuCroActivty ca = Robolectric.buildActivity(UniuCroActivty.class, crop).setup().get();
        View cropView = ca.findViewById(id("id", "myCropView"));
        // Moving the picture 1000 pixels left puts it outside the selection, so cropping refuses
        // with a toast and the activity stays open. Dragging 1000 back lets the crop finish with
        // RESULT_OK.
        drag(cropView, -1000);
        ca.findViewById(id("id", "btn_crop")).performClick();
        assertEquals("The image is out of the selection area, please select it again", ShadowToast.getTextOfLatestToast());
        assertFalse(ca.isFinishing());
        drag(cropView, 1000);
        ca.findViewById(id("id", "btn_crop")).performClick();
        assertTrue(ca.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ca).getResultCode());

        String avatar = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.rentetor.plugin/files/avatars/me.jpg").getPath();
        // The saved avatar starts with the JPEG bytes ff d8 ff and is scaled to the 512 width
        // passed in.
        assertEquals("ffd8ff", PluginSdkManager.byte2hex(Arrays.copyOf(PluginSdkManager.readStream(avatar), 3)));
        Bitmap saved = BitmapFactory.decodeFile(avatar);
        assertEquals(512, saved.getWidth());
        // A folder that cannot be made ends the crop as a cancel.
        Files.write(new File(new File(avatar).getParentFile().getParentFile(), "blocked").toPath(), new byte[0]);
        // A plain file named blocked already sits where the folder must be made, so the crop with
        // folderName blocked ends as a cancel.
        UniuCroActivty blocked = Robolectric.buildActivity(UniuCroActivty.class,
                new Intent(crop).putExtra("folderName", "blocked")).setup().get();
        blocked.findViewById(id("id", "btn_crop")).performClick();
        assertTrue(blocked.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blocked).getResultCode());
        // The crop activity sends nothing to Unity itself. PhotoActivity reports eResult_Success
        // once it receives the crop's OK result, and then finishes.
        assertTrue(TestSupport.unity("Fn").isEmpty());
        shadowOf(pa).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("eResult_Success"), TestSupport.unity("Fn"));
        assertTrue(pa.isFinishing());

        // Cancelling the camera makes a fresh PhotoActivity report eResult_Cancel and finish.
        pa = Robolectric.buildActivity(PhotoActivity.class, photo).setup().get();
        camera(pa, null);
        assertEquals(Arrays.asList("eResult_Success", "eResult_Cancel"), TestSupport.unity("Fn"));
        assertTrue(pa.isFinishing());
    }

    @Test
    public void avatarFromAlbumCropsTheChosenPicture() throws Exception {
        shadowOf(app).grantPermissions(PHOTO);
        PluginSdkManager.SettingAvaterFromPhotoLibrary("Obj", "Fn", "avatars", "me.jpg", 512);
        PhotoActivity pa = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        // With permissions granted, PhotoActivity opens the system image picker straight away.
        Intent pick = shadowOf(pa).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri uri = Uri.parse("content://com.example.gallery/picture/7");
        byte[] picture = PluginSdkManager.getBitmapArray(Bitmap.createBitmap(30, 400, Bitmap.Config.ARGB_8888));
        // The cursor only has to report a first row. close does nothing, so closing it has no side
        // effects.
        shadowOf(pa.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public void close() {
            }
        });
        // The picked content is served from these bytes, a 30 by 400 picture.
        shadowOf(pa.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(pa).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Idling the main looper for 400 ms lets delayed main-thread work run before the crop
        // request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent crop = shadowOf(pa).getNextStartedActivityForResult().intent;
        assertEquals(UniuCroActivty.class.getName(), crop.getComponent().getClassName());
        // The crop receives a file path, not the content Uri, and that file holds the picked bytes
        // unchanged.
        assertArrayEquals(picture, PluginSdkManager.readStream(crop.getStringExtra("intentimg_uri")));

        // The tall picture is scaled to the height above the bottom bar.
        UniuCroActivty ca = Robolectric.buildActivity(UniuCroActivty.class, crop).setup().get();
        DisplayMetrics dm = new DisplayMetrics();
        ca.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The room is the screen height minus the bottom bar's height. The crop view for this tall
        // picture must be exactly that high.
        int room = dm.heightPixels - ca.findViewById(id("id", "cro_relayout")).getLayoutParams().height;
        assertEquals(room, ca.findViewById(id("id", "myCropView")).getLayoutParams().height);
    }

    @Test
    public void qrScanSendsTheTextOfTheCodeInThePicture() throws Exception {
        // QRScan starts the bridge activity, which opens the camera and decodes the picture it
        // gets back.
        PluginSdkManager.QRScan("Scanner", "OnScan");
        Intent scan = shadowOf(unity).getNextStartedActivity();
        QRcodeBridgeActivity qa = Robolectric.buildActivity(QRcodeBridgeActivity.class, scan).setup().get();
        // A code made by MakeQR decodes to the same text. That text goes to Unity's OnScan, and
        // the activity finishes.
        camera(qa, PluginSdkManager.MakeQR("https://example.com/join?id=42"));
        assertEquals(Arrays.asList("https://example.com/join?id=42"), TestSupport.unity("OnScan"));
        assertTrue(qa.isFinishing());

        qa = Robolectric.buildActivity(QRcodeBridgeActivity.class, scan).setup().get();
        // A blank picture holds no code, so the scan-failed toast is shown and Unity gets nothing.
        camera(qa, PluginSdkManager.getBitmapArray(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(str("scan_failed_tip"), ShadowToast.getTextOfLatestToast());
        assertTrue(qa.isFinishing());
        qa = Robolectric.buildActivity(QRcodeBridgeActivity.class, scan).setup().get();
        // A cancelled camera also closes the activity without a message, so OnScan still holds one
        // entry.
        camera(qa, null);
        assertTrue(qa.isFinishing());
        assertEquals(1, TestSupport.unity("OnScan").size());
    }

    @Test
    public void makeQrGivesA400PxJpegAndNothingForEmptyText() throws Exception {
        // MakeQR returns the JPEG bytes of a 400 by 400 image.
        byte[] jpeg = PluginSdkManager.MakeQR("hello");
        assertEquals("ffd8ff", PluginSdkManager.byte2hex(Arrays.copyOf(jpeg, 3)));
        Bitmap qr = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, qr.getWidth());
        assertEquals(400, qr.getHeight());
        // For empty text, the Unity-facing MakeQR gives an empty array where TestMakeQR gives
        // null.
        assertEquals(0, PluginSdkManager.MakeQR("").length);
        assertNull(PluginSdkManager.getSDKInterface().TestMakeQR(""));
    }

    @Test
    public void savedBitmapReadsBackAndBytesTurnToText() throws Exception {
        // The folder argument may have several levels, and both shots and a are created under the
        // external files folder.
        PluginSdkManager.SaveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "shots/a", "b.jpg");
        byte[] data = PluginSdkManager.readStream(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.rentetor.plugin/files/shots/a/b.jpg").getPath());
        assertEquals("ffd8ff", PluginSdkManager.byte2hex(Arrays.copyOf(data, 3)));
        // Two lowercase hex digits per byte, unsigned and zero-padded: 10 gives 0a, -1 gives ff
        // and 0 gives 00.
        assertEquals("0aff00", PluginSdkManager.byte2hex(new byte[]{10, -1, 0}));
        assertEquals("", PluginSdkManager.byte2hex(new byte[0]));
        // byte2hex2 writes each byte in binary without padding.
        assertEquals("10110", PluginSdkManager.byte2hex2(new byte[]{5, 2}));
        assertEquals("", PluginSdkManager.byte2hex2(new byte[0]));

        // Switching on and then off leaves debug logging off. The message still reaches Unity, but
        // no SDKManager log line is written.
        PluginSdkManager.setsDebugLog("1");
        PluginSdkManager.setsDebugLog("0");
        ShadowLog.clear();
        PluginSdkManager.javaSendMessageToUnity("Obj", "Fn", "quiet");
        assertEquals(Arrays.asList("quiet"), TestSupport.unity("Fn"));
        assertTrue(ShadowLog.getLogsForTag("SDKManager").isEmpty());
    }

    @Test
    public void vibrationRunsAndCancels() throws Exception {
        // Cleared so the call looks the vibrator up again from this test's activity, whose shadow
        // is checked below.
        PluginSdkManager.mVibrator = null;
        PluginSdkManager.Vibration(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) unity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        PluginSdkManager.VibrationCancel();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void microphoneDialogRequestsThePermissions() throws Exception {
        // With RECORD_AUDIO denied, getAutoPermission shows its explanation first. The no button
        // closes the dialog without requesting anything.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PluginSdkManager.getAutoPermission();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str("uniu_permission_voice"), text(dialog, "text_permission"));
        dialog.findViewById(id("id", "btn_no")).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(unity).getLastRequestedPermission());

        PluginSdkManager.OpenMicrophone("mic");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id("id", "btn_yes")).performClick();
        // The yes button requests the whole allpermissions array with request code 666.
        assertEquals(666, shadowOf(unity).getLastRequestedPermission().requestCode);
        assertArrayEquals(PluginSdkManager.allpermissions, shadowOf(unity).getLastRequestedPermission().requestedPermissions);

        // The user allows what was asked for; neither call shows the dialog again.
        shadowOf(app).grantPermissions(shadowOf(unity).getLastRequestedPermission().requestedPermissions);
        // Once every requested permission is granted, neither call shows a dialog, so the latest
        // dialog is still the earlier one.
        PluginSdkManager.getAutoPermission();
        PluginSdkManager.OpenMicrophone("mic");
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void audioRecordsToTheFileAndPlaysBack() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String dir = new File(app.getExternalFilesDir(null), "voice").getPath();
        // Even with RECORD_AUDIO denied, the call asks for the permission with code 0x2329 and
        // still sets up recording.
        PluginSdkManager.StartAudio(dir, "a.m4a");
        assertEquals(0x2329, shadowOf(unity).getLastRequestedPermission().requestCode);
        // StartAudio creates the missing voice folder before the recorder writes into it.
        assertTrue(new File(dir).isDirectory());
        // mRecorder is private in RecordAudioUtil and is read through the field helper.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field("mRecorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(dir + "/a.m4a", recorder.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        PluginSdkManager.PauseRecording();
        PluginSdkManager.ResumeRecording();
        PluginSdkManager.StopRecording();
        // Stopping releases the recorder, and the field is cleared as well.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(field("mRecorder"));

        String path = dir + "/a.m4a";
        // ShadowMediaPlayer only plays sources it has info for: here a 5000 ms sound with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PluginSdkManager.PlayingAudio(path);
        // Idling lets the player's prepare and start, run on the main looper, complete.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = shadowOf((MediaPlayer) field("mMediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        PluginSdkManager.PausePlaying();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        PluginSdkManager.ResumePlaying();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        PluginSdkManager.StopPlayingAudio();
        // Stopping leaves the player in END, its released state, and clears the field.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertNull(field("mMediaPlayer"));

        // A new sound releases the one still playing, and a dropped player leaves the new one alone.
        PluginSdkManager.PlayingAudio(path);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = (MediaPlayer) field("mMediaPlayer");
        // Starting another sound while one is playing releases the first player.
        PluginSdkManager.PlayingAudio(path);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer dropped = (MediaPlayer) field("mMediaPlayer");
        PluginSdkManager.AudioDestroy();
        PluginSdkManager.PlayingAudio(path);
        shadowOf(Looper.getMainLooper()).idle();
        // The dropped player's completion arrives after AudioDestroy and a new start, and the
        // current player keeps playing.
        shadowOf(dropped).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) field("mMediaPlayer")).getState());
    }

    @Test
    public void shareStartsChoosers() throws Exception {
        // ShareText wraps a send intent in a chooser titled with the first argument.
        PluginSdkManager.ShareText("Tell", "hello");
        Intent chooser = shadowOf(unity).getNextStartedActivity();
        assertEquals("Tell", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));

        File file = new File(app.getExternalFilesDir(null), "s.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String path = file.getPath();
        // The image goes out as a FileProvider content Uri, and reading that Uri returns the
        // file's bytes.
        PluginSdkManager.ShareImage("Show", path);
        send = shadowOf(unity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.rentetor.plugin.fileprovider", uri.getAuthority());
        assertArrayEquals(new byte[]{1, 2, 3}, app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    /** Plays the camera app: writes the picture to the Uri it was given and answers OK; null cancels. */
    private void camera(Activity activity, byte[] picture) throws Exception {
        // Every flow must ask for an image capture that grants write access to its output Uri.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        if (picture != null) {
            // Not closed: closing a provider's stream needs java.io opened to Robolectric on JDK 17.
            app.getContentResolver().openOutputStream((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).write(picture);
        }
        shadowOf(activity).receiveResult(intent, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
        // Idling runs any work the activity posted while handling the result before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, int dx) {
        // Two events at x 1500 with no ACTION_UP: the view sees a press, then a move of dx pixels
        // along y 10.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1500, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1500 + dx, 10, 0));
    }

    private static Object field(String name) throws Exception {
        Field f = RecordAudioUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        // Reads the private field from the instance returned by getSDKInterface.
        return f.get(RecordAudioUtil.getSDKInterface());
    }

    private int id(String type, String name) {
        // Looks a resource up by name in the app's package. A name that is not found gives 0.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    private String str(String name) {
        return app.getString(id("string", name));
    }

    private String text(Dialog dialog, String name) {
        // Reads the text of the TextView found in the dialog under the given id name.
        return ((TextView) dialog.findViewById(id("id", name))).getText().toString();
    }
}
