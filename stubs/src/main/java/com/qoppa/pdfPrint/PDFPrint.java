/*
 * Stand-in for the jPDFPrint library (com.qoppa.pdfPrint), not served by Maven Central. Written
 * from what the project's code uses: loads a PDF and prints it through java.awt.print, handing
 * the work on to Apache PDFBox (PDFPageable / PDFPrintable).
 */
package com.qoppa.pdfPrint;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.Orientation;
import org.apache.pdfbox.printing.PDFPageable;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

import com.qoppa.pdf.PDFException;
import com.qoppa.pdf.PrintSettings;

public class PDFPrint implements Printable {
	private static String key;

	private final PDDocument document;
	private PrintSettings settings = new PrintSettings(true, true, false, true);

	/**
	 * Loads the PDF file.
	 *
	 * @param password the document's password, or null
	 */
	public PDFPrint(String fileName, String password) throws PDFException {
		try {
			document = password == null ? PDDocument.load(new File(fileName)) : PDDocument.load(new File(fileName), password);
		} catch (IOException e) {
			throw new PDFException("Could not read the PDF file " + fileName, e);
		}
	}

	/**
	 * The version of the library doing the work.
	 */
	public static String getVersion() {
		return "PDFBox " + org.apache.pdfbox.util.Version.getVersion();
	}

	/**
	 * Keeps the licence key; the stand-in prints the same with or without one.
	 */
	public static void setKey(String value) {
		key = value;
	}

	public void setPrintSettings(PrintSettings settings) {
		this.settings = settings;
	}

	/**
	 * The document as pages for the job, each page on the job's default page format with the
	 * print settings' scaling.
	 */
	public Pageable getPageable(PrinterJob job) {
		PDFPageable pageable = new PDFPageable(document, settings.autoRotate ? Orientation.AUTO : Orientation.PORTRAIT);
		return new SettingsPageable(pageable, job.defaultPage());
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		return printable().print(graphics, pageFormat, pageIndex);
	}

	private Printable printable() {
		return new PDFPrintable(document, scaling(), false, 0, settings.centerInPage);
	}

	private Scaling scaling() {
		if (settings.shrinkToMargins && settings.expandToMargins) {
			return Scaling.SCALE_TO_FIT;
		}
		if (settings.shrinkToMargins) {
			return Scaling.SHRINK_TO_FIT;
		}
		if (settings.expandToMargins) {
			return Scaling.STRETCH_TO_FIT;
		}
		return Scaling.ACTUAL_SIZE;
	}

	/**
	 * PDFBox's page formats and page count with this object's scaling and centering.
	 */
	private final class SettingsPageable implements Pageable {
		private final PDFPageable pages;
		private final PageFormat jobFormat;

		SettingsPageable(PDFPageable pages, PageFormat jobFormat) {
			this.pages = pages;
			this.jobFormat = jobFormat;
		}

		public int getNumberOfPages() {
			return pages.getNumberOfPages();
		}

		public PageFormat getPageFormat(int pageIndex) {
			PageFormat format = pages.getPageFormat(pageIndex);
			format.setPaper(jobFormat.getPaper());
			return format;
		}

		public Printable getPrintable(int pageIndex) {
			return printable();
		}
	}
}
