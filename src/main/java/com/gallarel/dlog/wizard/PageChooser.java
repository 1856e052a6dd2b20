package com.gallarel.dlog.wizard;

import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;

/**
 * The page selection step of the export wizards (see PageCountPage).
 */
@SuppressWarnings("serial")
public class PageChooser extends PageCountPage
{
	public PageChooser(ExportType productType)
	{
		super(productType);
	}

	public PageChooser(ExportType productType, String pageRange)
	{
		super(productType, pageRange);
	}
}
