package com.gallarel.util;

import com.gallarel.image.metadata.JpegIptcReader;
import com.gallarel.image.metadata.PNGDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Searches on its own thread. filesFound may be supplied by the caller and is cleared at the start
 * of each run.
 */
public class ReadImageMetadata extends Thread
{
	protected List<FileImageTracker> filesFound;
	protected File searchIn;
	protected String[] keywords;
	private volatile boolean searching;

	static private Logger logger = Logger.getLogger( ReadImageMetadata.class );

	public ReadImageMetadata(String[] keywords, File searchIn)
	{
		this(new ArrayList<FileImageTracker>(), keywords, searchIn);
	}

	public ReadImageMetadata(List<FileImageTracker> filesFound, String[] keywords, File searchIn)
	{
		this.filesFound  = filesFound;
		this.searchIn    = searchIn;
		setSearchWords(keywords);
	}

	@Override
	public void run()
	{
		filesFound.clear();
		int imagesSearched = countImages(searchIn);

		logger.debug("Searched: " + imagesSearched + " images");
		searching = false;
	}

	public void setSearchWords(String[] keywords)
	{
		this.keywords = keywords;
		// Lowercases the caller's array in place.
		if (this.keywords != null)
		{
			for (int i = 0; i < this.keywords.length; i++)
				this.keywords[i] = this.keywords[i].toLowerCase();

			logger.debug("Searching for: " + Arrays.toString(this.keywords));
		}
	}

	public List getCurrentFoundFiles()
	{
		return filesFound;
	}

	public int getCurrentFoundFilesCount()
	{
		return filesFound.size();
	}

	/**
	 * A Thread can be started only once, so a second start on the same instance throws
	 * IllegalThreadStateException. stopSearching only sets the flag and does not wait for the
	 * thread to finish.
	 */
	public void startSearching()
	{
		if (isAlive())
		{
			stopSearching();
		}
		// Set before the scan starts because countImages treats false as an abort request, so a
		// stop asked for before the thread runs is kept.
		searching = true;
		start();  //start the asynch search
	}

	public void stopSearching()
	{
		searching = false;
	}

	public boolean stillSearching()
	{
    	return searching;
	}

	// Returns the number of images in and under a folder, collecting those whose metadata matches the keywords
	private int countImages(File baseFolder)
	{
		int imageCount = 0;

		if (!searching)	//check for abort
			return imageCount;

		// listFiles returns null when baseFolder is not a readable directory.
		File[] files = baseFolder.listFiles(new UsableFileFilter(new String[]{"jpeg", "jpg", "png"}));
		if (files == null)
			return imageCount;

		for (File file : files)
		{
			try
			{
				if (file.isDirectory())
				{
					imageCount += countImages(file);  // go into sub folders to find images too.
				}
				else
				{

					String fileName = file.getName();
					imageCount++;

					FileInputStream fis = new FileInputStream(file);
					try
					{
					// The suffix test ignores case; any other accepted file goes to the
					// JPEG reader.
					if (fileName.toLowerCase().endsWith(".png"))
					{
						if (PNGDecoder.readKeywords(fis, keywords))
							filesFound.add(new FileImageTracker(file.getAbsolutePath()));
					}
					else
					{
						JpegIptcReader reader = new JpegIptcReader(fis);
						if (reader.readKeywords(keywords))
							filesFound.add(new FileImageTracker(file.getAbsolutePath()));

					}
					}
					finally
					{
						fis.close();
					}
				}
			}
			catch (Exception e)
			{
				// A file that fails to read is skipped but still counted, since the count is
				// incremented before reading.
				e.printStackTrace();
			}

			if (!searching)	//check for abort
				return imageCount;
		}

		return imageCount;
	}


}
