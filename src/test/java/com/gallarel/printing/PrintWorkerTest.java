/*
 * Checks PrintWorker's static conversions: a PageFormat measured in points becomes printable areas
 * and a media size in inches, and spinner values in thousandths become floats and back.
 * setPageFormat stores shared static state that getPrintableArea and getSelectedMediaSize then
 * read, so it has to be called first.
 */
package com.gallarel.printing;

import static org.junit.Assert.*;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import org.junit.Test;

public class PrintWorkerTest {

	@Test
	public void paperInPointsGivesAreaAndMediaInInches() {
		Paper paper = new Paper();
		paper.setSize(612, 792); // letter
		// At 72 points per inch, x 36, y 54, width 540 and height 684 become 0.5, 0.75, 7.5 and
		// 9.5 inches.
		paper.setImageableArea(36, 54, 540, 684);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		PrintWorker.setPageFormat(pf);

		float[] area = PrintWorker.getPrintableArea(false).getPrintableArea(MediaPrintableArea.INCH);
		assertArrayEquals(new float[] { 0.5f, 0.75f, 7.5f, 9.5f }, area, 0.001f);
		// true asks for the whole sheet: 612/72 = 8.5 and 792/72 = 11 inches.
		float[] full = PrintWorker.getPrintableArea(true).getPrintableArea(MediaPrintableArea.INCH);
		assertArrayEquals(new float[] { 0f, 0f, 8.5f, 11f }, full, 0.001f);
		assertEquals(MediaSize.getMediaSizeForName(MediaSizeName.NA_LETTER), PrintWorker.getSelectedMediaSize());
		// 1.5 inches at 72 per inch is 108.
		assertEquals(108f, PrintWorker.convertToPixels(1.5f), 0f);
	}

	@Test
	public void spinnerThousandthsConvertBothWays() {
		// The integer counts thousandths, so 1234 is 1.234 and 5 is 0.005.
		assertEquals(1.234f, PrintWorker.convertToFloat(1234), 0f);
		assertEquals(1.05f, PrintWorker.convertToFloat(1050), 0f);
		assertEquals(0.005f, PrintWorker.convertToFloat(5), 0f);
		assertEquals(0.25f, PrintWorker.convertToFloat(250), 0f);
		// 1.2345 gives 1235, so the conversion rounds rather than truncating to 1234.
		assertEquals(Integer.valueOf(1235), PrintWorker.convertToInteger(1.2345f));
		assertEquals(Integer.valueOf(250), PrintWorker.convertToInteger(PrintWorker.convertToFloat(250)));
		// a value that does not parse falls back to zero
		assertSame(PrintWorker.ZERO, PrintWorker.convertToFloat(-1234));
	}
}
