/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget), not the real library:
 * there is no Facebook app or server here, so it checks the content and reports on the main
 * looper: success for an http(s) link or a readable image file, an error for anything else.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.UUID;

public class ShareDialog {
    private static final String TAG = "ShareDialog";
    private FacebookCallback<Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        final String error = check(content);
        Log.i(TAG, "share " + (error == null ? "posted" : "refused: " + error));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(new Result(UUID.randomUUID().toString()));
                } else {
                    callback.onError(new FacebookException(error));
                }
            }
        });
    }

    /**
     * Null when the content can be shared, else the reason.
     */
    private static String check(ShareContent content) {
        if (content instanceof ShareLinkContent) {
            Uri url = ((ShareLinkContent) content).getContentUrl();
            String scheme = url == null ? null : url.getScheme();
            if (("http".equals(scheme) || "https".equals(scheme)) && url.getHost() != null
                    && !url.getHost().isEmpty()) {
                return null;
            }
            return "not an http(s) link: " + url;
        }
        Uri image = ((SharePhotoContent) content).getImageUri();
        File file = new File(image.getPath());
        if (!file.canRead()) {
            return "cannot read " + file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0) {
            return "not an image: " + file;
        }
        return null;
    }

    /**
     * The outcome of a share: the id of the new post.
     */
    public static class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
