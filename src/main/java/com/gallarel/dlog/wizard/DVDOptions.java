package com.gallarel.dlog.wizard;

/**
 * The burn options step of the DVD wizard (see DvdOptionsPage).
 */
@SuppressWarnings("serial")
public class DVDOptions extends DvdOptionsPage {
}
