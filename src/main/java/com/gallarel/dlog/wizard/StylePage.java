package com.gallarel.dlog.wizard;

/**
 * The page order step of the calendar wizard (see CalendarSorter).
 */
@SuppressWarnings("serial")
public class StylePage extends CalendarSorter {
}
