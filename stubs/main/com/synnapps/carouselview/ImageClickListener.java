// Stand-in for CarouselView's page tap callback (com.synnapps.carouselview; see CarouselView).
package com.synnapps.carouselview;

public interface ImageClickListener {
    void onClick(int position);
}
