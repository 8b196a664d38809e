/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.kernel.pdf;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter implements AutoCloseable {
	final OutputStream out;

	public PdfWriter(String filename) throws IOException {
		out = new FileOutputStream(filename);
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
