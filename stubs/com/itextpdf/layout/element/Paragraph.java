/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.pdf.PdfPage;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/** One line of text in Helvetica. */
public class Paragraph {
	private final String text;
	private float fontSize = 12;
	private float left;
	private float bottom;

	public Paragraph(String text) {
		this.text = text;
	}

	public Paragraph setFontSize(float fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	/** The text is a single line starting at left on the baseline bottom, so width does not limit it. */
	public Paragraph setFixedPosition(float left, float bottom, float width) {
		this.left = left;
		this.bottom = bottom;
		return this;
	}

	public void draw(PdfPage page) throws IOException {
		PDPageContentStream contentStream = page.getContentStream();
		contentStream.beginText();
		contentStream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), fontSize);
		contentStream.newLineAtOffset(left, bottom);
		contentStream.showText(text);
		contentStream.endText();
	}
}
