/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfDocument implements AutoCloseable {
	private final PdfWriter writer;
	private final PDDocument document = new PDDocument();
	private PdfPage lastPage;
	private boolean closed;

	public PdfDocument(PdfWriter writer) {
		this.writer = writer;
	}

	public PdfPage addNewPage(PageSize pageSize) throws IOException {
		PDPage page = new PDPage(new PDRectangle(pageSize.getWidth(), pageSize.getHeight()));
		document.addPage(page);
		lastPage = new PdfPage(document, page);
		return lastPage;
	}

	public PdfPage getLastPage() {
		return lastPage;
	}

	/** Writes the whole PDF through the writer, once; Document closes it first, the caller again. */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		lastPage.getContentStream().close();
		document.save(writer.out);
		document.close();
	}
}
