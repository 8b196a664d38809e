/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;

import java.io.IOException;

/** One page of the given size, onto which every element is drawn at its fixed position. */
public class Document implements AutoCloseable {
	private final PdfDocument pdfDocument;
	private final PdfPage page;

	public Document(PdfDocument pdfDocument, PageSize pageSize) throws IOException {
		this.pdfDocument = pdfDocument;
		this.page = pdfDocument.addNewPage(pageSize);
	}

	public PdfDocument getPdfDocument() {
		return pdfDocument;
	}

	public Document add(Image image) throws IOException {
		image.draw(page);
		return this;
	}

	public Document add(Paragraph paragraph) throws IOException {
		paragraph.draw(page);
		return this;
	}

	@Override
	public void close() throws IOException {
		pdfDocument.close();
	}
}
