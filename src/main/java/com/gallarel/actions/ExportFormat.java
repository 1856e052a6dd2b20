package com.gallarel.actions;

/**
 * Output kinds of a movie export: DV quality, computer playback, web and iPod.
 *
**/

public enum ExportFormat
{
	DV, COMPUTER, WEB, IPOD
}
