package com.gallarel.framework.gallery;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * A product of the online store as its popup shows it: name, price, the page to open and the
 * picture, whose icon is loaded later.
 */
final class StoreProduct {

    String name;
    String price;
    String url;
    URL pictureUrl;
    ImageIcon icon;
    boolean selected;

    StoreProduct(StorePopup popup) {
    }
}
