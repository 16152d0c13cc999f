/*
 * Stacks two images from an ImageUrls pair in a frame, both stretched with FIT_XY.
 */
package com.elvovia.adview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvovia.adview.core.model.layout.ImageUrls;
import com.elvovia.adview.core.loader.ImageLoader;

final class ImagePairLayout extends FrameLayout {
    final private ImageUrls imageSet;
    final private ImageView imageView1;
    final private ImageView imageView2;

    ImagePairLayout(final Context context, final ImageLoader imageLoader, final ImageUrls imageUrls) {
        super(context);
        imageSet = imageUrls;
        imageView1 = imageLoader.loadImage(context, imageUrls.firstUrl);
        imageView2 = imageLoader.loadImage(context, imageUrls.secondUrl);
        // If either image fails to load, the frame is left without children.
        if (imageView1 == null || imageView2 == null) {
            return;
        }
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The second image starts at zero width and full height, on top of the first, which fills
        // the frame.
        addView(imageView2, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }
}
