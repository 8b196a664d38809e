/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.pdf.PdfPage;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.util.Matrix;

public class PdfCanvas {
	private final PDPageContentStream contentStream;

	public PdfCanvas(PdfPage page) {
		this.contentStream = page.getContentStream();
	}

	public void saveState() throws IOException {
		contentStream.saveGraphicsState();
	}

	public void concatMatrix(double a, double b, double c, double d, double e, double f) throws IOException {
		contentStream.transform(new Matrix((float) a, (float) b, (float) c, (float) d, (float) e, (float) f));
	}

	public void restoreState() throws IOException {
		contentStream.restoreGraphicsState();
	}
}
