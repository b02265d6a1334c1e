package com.google.android.gms.common.images;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for Google Play services' ImageManager: shows the image at a Uri (content or file Uri,
 * such as a player's image) in an ImageView; a null Uri leaves the view as it is.
 */
public final class ImageManager {

    private ImageManager() {
    }

    public static ImageManager create(Context context) {
        return new ImageManager();
    }

    public void loadImage(ImageView imageView, Uri uri) {
        if (uri != null) {
            imageView.setImageURI(uri);
        }
    }
}
