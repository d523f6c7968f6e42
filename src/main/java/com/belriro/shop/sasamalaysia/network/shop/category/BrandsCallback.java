package com.belriro.shop.sasamalaysia.network.shop.category;

import android.os.Bundle;

import java.util.ArrayList;

/** Each brand and promotion as its "id" and "name". */
public interface BrandsCallback {
    void onBrandsLoaded(ArrayList<Bundle> brands, ArrayList<Bundle> promotions, Object message, boolean success);
}
