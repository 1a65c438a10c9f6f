/*
 * Stand-in for the Facebook SDK's photo content (com.facebook.share.model), not the real library:
 * one photo given by its file Uri.
 */
package com.facebook.share.model;

import android.net.Uri;

public class SharePhotoContent extends ShareContent {
    private final Uri imageUri;

    private SharePhotoContent(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public static class Builder {
        private Uri imageUri;

        public Builder setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(imageUri);
        }
    }
}
