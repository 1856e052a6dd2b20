/*
 * Stand-in for the jPDFPrint library (com.qoppa.pdf), not served by Maven Central. Written from
 * what the project's code uses; the stand-in hands the PDF work on to Apache PDFBox.
 */
package com.qoppa.pdf;

public class PDFException extends Exception {
	public PDFException(String message) {
		super(message);
	}

	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}
}
