// Stand-in for ImageSelector (not served): start() opens ImageSelectorActivity, which lets the user
// pick an image (or take a photo) and answers the caller's request with the chosen file's path in
// "select_result" (a list of paths) and "is_camera_image".
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

public final class ImageSelector {

    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean useCamera;
        private boolean single;

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** The system picker shows its own previews, so this changes nothing here. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                    .putExtra("use_camera", useCamera)
                    .putExtra("single", single), requestCode);
        }
    }
}
