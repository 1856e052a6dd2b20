package com.gallarel.book;

/**
 * The property keys of a hotspot: its link type (1 web, 2 page, 3 audio, 4 document, 5 movie) and
 * its target (the address or the page id).
 */
final class HotspotKeys
{
static final String LINK_TYPE = "type";
static final String LINK_TARGET = "link";

private HotspotKeys()
{
}
}
