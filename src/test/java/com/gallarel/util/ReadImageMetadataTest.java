/*
 * Checks the keyword search over a picture folder. The png helper writes small PNG files whose
 * tEXt chunk holds a "Keywords" entry, and search runs a ReadImageMetadata over one folder for one
 * word, waits for its thread and checks that it has stopped. One test looks for matches among
 * files with upper and lower case extensions, and the other gives a folder that does not exist and
 * expects an empty result.
 */
package com.gallarel.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The embellishment gallery's search (EmbellishmentsDialog.searchMetadata) finds the pictures
 * whose keywords hold a searched word, and waits until stillSearching is false.
 */
public class ReadImageMetadataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A PNG whose tEXt "Keywords" entry is the given text. */
	private static void png(File file, String keywords) throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
		IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
		entry.setAttribute("keyword", "Keywords");
		entry.setAttribute("value", keywords);
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		text.appendChild(entry);
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
		root.appendChild(text);
		// The entry is merged in the PNG writer's native metadata format, so it is written out as
		// a tEXt chunk.
		metadata.mergeTree("javax_imageio_png_1.0", root);
		// The try block closes the output stream once the image is written, and the writer is
		// released after that.
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(new IIOImage(image, null, metadata));
		}
		writer.dispose();
	}

	private static ReadImageMetadata search(File folder, String word) throws Exception {
		ReadImageMetadata search = new ReadImageMetadata(new String[] { word }, folder);
		search.startSearching();
		// Waits at most ten seconds for the search thread, and the next assertion fails if it is
		// still running.
		search.join(10000);
		assertFalse(search.stillSearching());
		return search;
	}

	@Test
	public void picturesWithTheWordAreFoundWhateverTheCaseOfTheirExtension() throws Exception {
		File folder = tmp.newFolder("Beach");
		// Upper case extension; the keyword text holds the searched word in lower case.
		png(new File(folder, "Shore.PNG"), "beach holiday");
		// A lower case extension whose keyword differs from the searched word only in case.
		png(new File(folder, "waves.png"), "Beach");
		png(new File(folder, "city.png"), "town");
		List<?> found = search(folder, "beach").getCurrentFoundFiles();
		// Two hits: Shore.PNG and waves.png, while city.png's keyword lacks the word.
		assertEquals(2, found.size());
		for (Object tracker : found)
			assertFalse(((FileImageTracker) tracker).getPath().endsWith("city.png"));
	}

	@Test
	public void aFolderThatIsGoneEndsTheSearch() throws Exception {
		// The folder is never created, yet the search must still end within the wait and find
		// nothing.
		assertEquals(0, search(new File(tmp.getRoot(), "gone"), "beach").getCurrentFoundFilesCount());
	}
}
