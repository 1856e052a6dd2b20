package com.gallarel.framework.gallery;

/**
 * What a CanvasView found under a point.
 */
public final class HitResult {

    private final Object item;

    public HitResult(Object item) {
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
