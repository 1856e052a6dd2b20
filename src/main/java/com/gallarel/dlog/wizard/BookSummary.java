package com.gallarel.dlog.wizard;

import com.gallarel.renderer.ExportJpegImagesWorker.ExportType;

/**
 * The closing review step of the export wizards (see SummaryPage).
 */
@SuppressWarnings("serial")
public class BookSummary extends SummaryPage
{
	public BookSummary(ExportType projectType)
	{
		super(projectType);
	}
}
