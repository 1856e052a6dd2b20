package com.gallarel.dlog.wizard;

/**
 * The calendar type step of the calendar wizard (see CalendarType).
 */
@SuppressWarnings("serial")
public class LayoutPage extends CalendarType {
}
