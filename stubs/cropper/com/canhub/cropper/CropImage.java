/*
 * Stand-in for the image-cropper library's CropImage (com.canhub.cropper), which the app uses to
 * let the user pick and crop a photo. No version of that library served here has the calls the app
 * makes, so only those calls are written here. There is no crop screen: start() opens the system
 * image picker and getActivityResult() hands back the picked image's Uri as the "cropped" result.
 */
package com.canhub.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    /** The request code the result arrives with in the fragment's onActivityResult. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** The result code of a failed crop. The picker never returns it; kept for the callers. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    /** Starts building a pick request. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Reads the picked image from the result Intent; never null, the Uri is null when none. */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        Exception error = uri == null ? new Exception("No image was picked") : null;
        return new ActivityResult(uri, error);
    }

    /** Takes the crop options. The picker cannot crop, so the options are ignored. */
    public static final class ActivityBuilder {

        ActivityBuilder() {
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            return this;
        }

        /** Opens the system image picker; its result goes to the fragment's onActivityResult. */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The picked image, or the error when nothing was picked. */
    public static final class ActivityResult {
        private final Uri uriContent;
        private final Exception error;

        ActivityResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }
    }
}
