// Stand-in for CarouselView (com.synnapps.carouselview), which no registry serves: shows the image of
// its current page, which the ImageListener sets; a tap on it tells the ImageClickListener the page.
package com.synnapps.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {
    private final ImageView image;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;
    private int pageCount;
    private int currentItem;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        image.setOnClickListener(v -> {
            if (imageClickListener != null) {
                imageClickListener.onClick(currentItem);
            }
        });
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        showPage();
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        showPage();
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * The stub ignores smoothScroll and swaps the shown image at once, whereas the library's
     * carousel passes the flag to its ViewPager to scroll there.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        currentItem = item;
        showPage();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void showPage() {
        if (imageListener != null && currentItem < pageCount) {
            imageListener.setImageForPosition(currentItem, image);
        }
    }
}
