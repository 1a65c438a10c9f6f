package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.constants.Constant;

import java.io.File;

/**
 * Facebook app events (named after Constant.FBEVENTENUM) and share.
 */
public class FacebookSDK {
    private static final String TAG = "FacebookSDK";
    private static AppEventsLogger logger;

    public static void init(Application app) {
        logger = AppEventsLogger.newLogger(app);
    }

    public static void logEvent(int eventId) {
        String name = eventName(eventId);
        if (name == null) {
            UniuSDkLoger.e(TAG, "unknown event " + eventId);
            return;
        }
        logger.logEvent(name);
    }

    public static void logEvent(int eventId, double value) {
        String name = eventName(eventId);
        if (name == null) {
            UniuSDkLoger.e(TAG, "unknown event " + eventId);
            return;
        }
        logger.logEvent(name, value);
    }

    /**
     * Type 1 shares the image file at path, any other type the link.
     */
    public static void share(Activity activity, short type, String path, final ShareCallback callback) {
        ShareContent content;
        if (type == 1) {
            content = new SharePhotoContent.Builder().setImageUri(Uri.fromFile(new File(path))).build();
        } else {
            content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(path)).build();
        }
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(new FacebookCallback<ShareDialog.Result>() {
            @Override
            public void onSuccess(ShareDialog.Result result) {
                callback.shareSuccess();
            }

            @Override
            public void onCancel() {
                callback.shareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                UniuSDkLoger.e(TAG, "share failed: " + error.getMessage());
                callback.shareFailed();
            }
        });
        dialog.show(content);
    }

    private static String eventName(int eventId) {
        switch (eventId) {
            case Constant.FBEVENTENUM.OPEN_GAME:
                return "open_game";
            case Constant.FBEVENTENUM.BEGIN_DOWNLOAD:
                return "begin_download";
            case Constant.FBEVENTENUM.DOWNLOAD_SUCCESS:
                return "download_success";
            case Constant.FBEVENTENUM.ACCOUNT_REGIST_SUCCESS:
                return "account_regist_success";
            case Constant.FBEVENTENUM.CLICK_LOGIN_BUTTON:
                return "click_login_button";
            case Constant.FBEVENTENUM.CLICK_CREATE_ROLE:
                return "click_create_role";
            case Constant.FBEVENTENUM.LOGIN_SUCCESS:
                return "login_success";
            case Constant.FBEVENTENUM.COMPLETE_NOVICE_TUTORIAL:
                return "complete_novice_tutorial";
            case Constant.FBEVENTENUM.PAYMENT_SUCCESS:
                return "payment_success";
            default:
                return null;
        }
    }
}
