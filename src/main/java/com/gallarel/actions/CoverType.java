package com.gallarel.actions;

/**
 * Which cover choice is offered: the user's choice, a photo cover or a non-photo cover.
 */
public enum CoverType {
    USERCHOOSE, PHOTOCOVER, NONPHOTOCOVER
}
