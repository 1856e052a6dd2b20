/*
 * Stand-in for the jPDFPrint library (com.qoppa.pdf), not served by Maven Central. Written from
 * what the project's code uses: how PDFPrint lays a PDF page on the paper.
 */
package com.qoppa.pdf;

public class PrintSettings {
	/** Turn a page whose orientation differs from the paper's. */
	public final boolean autoRotate;
	/** Scale a page larger than the printable area down to fit it. */
	public final boolean shrinkToMargins;
	/** Scale a page smaller than the printable area up to fill it. */
	public final boolean expandToMargins;
	/** Center the page in the printable area. */
	public final boolean centerInPage;

	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		this.autoRotate = autoRotate;
		this.shrinkToMargins = shrinkToMargins;
		this.expandToMargins = expandToMargins;
		this.centerInPage = centerInPage;
	}
}
