package com.gallarel.framework.gallery;

/**
 * Which end of a body an EndCapPanel closes.
 */
public enum EndCapPosition {
    TOP, BOTTOM
}
