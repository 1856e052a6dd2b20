package com.gallarel.util;

import java.util.Map;

import org.jdesktop.fuse.TypeLoader;
import org.jdesktop.swingx.graphics.BlendComposite;

/**
 * Lets theme files give BlendComposite values, as "mode" or "mode,alpha": the mode is a
 * BlendComposite.BlendingMode name in any letter case (e.g. "multiply,0.5"); alpha defaults to 1.
 */
public class BlendCompositeTypeLoader extends TypeLoader<BlendComposite>
{
	public BlendCompositeTypeLoader()
	{
		super(BlendComposite.class);
	}

	@Override
	public BlendComposite loadType(String name, String value, Class<?> type, Map<String, Object> properties)
	{
		if (value == null)
			return null;
		String[] parts = value.split(",");
		BlendComposite.BlendingMode mode = BlendComposite.BlendingMode.valueOf(parts[0].trim().toUpperCase());
		float alpha = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1f;
		return BlendComposite.getInstance(mode, alpha);
	}
}
