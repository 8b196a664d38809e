/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.kernel.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class PdfPage {
	private final PDDocument document;
	private final PDPageContentStream contentStream;

	PdfPage(PDDocument document, PDPage page) throws IOException {
		this.document = document;
		this.contentStream = new PDPageContentStream(document, page);
	}

	public PDDocument getDocument() {
		return document;
	}
	/** The page's one content stream: Document and PdfCanvas both draw into it, in call order. */
	public PDPageContentStream getContentStream() {
		return contentStream;
	}
}
