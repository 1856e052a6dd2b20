package com.gallarel.renderer;

import static org.junit.Assert.*;

import com.gallarel.dlog.ProgressDialog;
import com.gallarel.framework.Builder;
import com.gallarel.ui.undo.Undo_PropertyEditTest;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JPEG export wizard's PDF choice at a size other than Large (300 dpi), with crop margins in
 * inches: the page is rendered at the chosen resolution, so the margins and the PDF page follow it.
 */
public class ExportJpegImagesPdfTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noMainWindow() {
		Builder.mainDialog = null;
	}

	@Test
	public void smallPdfWithHalfInchMarginsIsTheCroppedLetterPage() throws Exception {
		Builder.mainDialog = new Undo_PropertyEditTest.Main();
		File out = tmp.newFolder("export");
		Map<String, Object> wizardData = new HashMap<String, Object>();
		wizardData.put("OutputDir", out);
		wizardData.put("zip", false);
		wizardData.put("ExportType", ExportJpegImagesWorker.ExportType.JPEG);
		wizardData.put("Resolution", 100); // Small
		wizardData.put("PDFRadioButton", true);
		for (String side : new String[] { "top", "left", "bottom", "right" }) {
			wizardData.put(side + "CropMargin", 0.5f);
		}
		ExportJpegImagesWorker worker = new ExportJpegImagesWorker(null, wizardData);
		worker.progressDialog = new ProgressDialog(null, "Export", null, true);

		// a blank letter page (8.5 x 11 inches) at 100 dpi
		worker.renderHiRes(1, Arrays.asList(-1), 850, 1100, "Album");

		try (PDDocument pdf = PDDocument.load(new File(out, "Album-001.pdf"))) {
			PDRectangle page = pdf.getPage(0).getMediaBox();
			// 7.5 x 10 inches left after the margins, in points
			assertEquals(540f, page.getWidth(), 1f);
			assertEquals(720f, page.getHeight(), 1f);
		} finally {
			worker.progressDialog.dispose();
		}
	}
}
