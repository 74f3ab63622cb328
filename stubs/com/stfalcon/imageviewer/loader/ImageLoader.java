// Stand-in for the StfalconImageViewer library (com.stfalcon.imageviewer; not served by any registry): a small
// working replacement. Loads one image into the viewer's ImageView.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
