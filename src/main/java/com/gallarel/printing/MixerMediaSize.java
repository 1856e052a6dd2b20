package com.gallarel.printing;

import javax.print.attribute.standard.MediaSizeName;

/**
 * Paper size names beyond the standard ones: the photo and scrapbook sizes, and album sizes made
 * at run time. Each gets its own value above those of the standard names; its text is its name.
 */
public class MixerMediaSize extends MediaSizeName
{
	private static int nextValue = 1000;

	public static final MixerMediaSize NA_4x6 = new MixerMediaSize("na-4x6");
	public static final MixerMediaSize NA_3x5 = new MixerMediaSize("na-3x5");
	public static final MixerMediaSize NA_5x8 = new MixerMediaSize("na-5x8");
	public static final MixerMediaSize NA_5x7 = new MixerMediaSize("na-5x7");
	public static final MixerMediaSize NA_4_25x5_5 = new MixerMediaSize("na-4.25x5.5");
	public static final MixerMediaSize SB_12x12 = new MixerMediaSize("sb-12x12");
	public static final MixerMediaSize SB_10x10 = new MixerMediaSize("sb-10x10");
	public static final MixerMediaSize SB_8x8 = new MixerMediaSize("sb-8x8");
	public static final MixerMediaSize SB_6x6 = new MixerMediaSize("sb-6x6");
	public static final MixerMediaSize SB_5x5 = new MixerMediaSize("sb-5x5");
	public static final MixerMediaSize SB_4x4 = new MixerMediaSize("sb-4x4");
	public static final MixerMediaSize SB_3x3 = new MixerMediaSize("sb-3x3");

	private final String name;

	public MixerMediaSize(String name)
	{
		super(takeValue());
		this.name = name;
	}

	private static synchronized int takeValue()
	{
		return nextValue++;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
