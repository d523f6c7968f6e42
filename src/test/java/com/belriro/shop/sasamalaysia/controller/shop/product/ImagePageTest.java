/*
 * Opens the full-image screen with a file URI pointing to a drawable in the project's resources,
 * then waits until its ImageView has a drawable, which shows the productImage extra was loaded.
 */
package com.belriro.shop.sasamalaysia.controller.shop.product;

import android.content.Intent;
import android.widget.ImageView;

import com.belriro.shop.sasamalaysia.AppTestCase;
import com.belriro.shop.sasamalaysia.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ImagePageTest extends AppTestCase {
    @Test
    public void showsTheImageItIsGiven() {
        // A local file URI lets the image load without the network.
        String image = new File("src/main/res/drawable/ic_add.png").getAbsoluteFile().toURI().toString();
        ShopProductDetailImagePageActivity page = start(ShopProductDetailImagePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopProductDetailImagePageActivity.class).putExtra("productImage", image));
        ImageView view = page.findViewById(R.id.productFullImage);
        waitFor(() -> view.getDrawable() != null);
    }
}
