// Stand-in for CarouselView's page image callback (com.synnapps.carouselview; see CarouselView).
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
