/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.pdf.PdfPage;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

public class Image {
	private final ImageData imageData;
	/** Drawn size in points before turning; a pixel is a point until scaleToFit. */
	private float width;
	private float height;
	private double angle;
	private float left;
	private float bottom;

	public Image(ImageData imageData) {
		this.imageData = imageData;
		this.width = imageData.getWidth();
		this.height = imageData.getHeight();
	}

	/** Scales the image, keeping its aspect ratio, to the largest size inside fitWidth × fitHeight. */
	public void scaleToFit(float fitWidth, float fitHeight) {
		float scale = Math.min(fitWidth / imageData.getWidth(), fitHeight / imageData.getHeight());
		width = imageData.getWidth() * scale;
		height = imageData.getHeight() * scale;
	}

	/** Turns the image counter-clockwise by angle radians. */
	public void setRotationAngle(double angle) {
		this.angle = angle;
	}

	/** The lower-left corner of the turned image's bounding box. */
	public void setFixedPosition(float left, float bottom) {
		this.left = left;
		this.bottom = bottom;
	}

	public void draw(PdfPage page) throws IOException {
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// The lowest x and y among the turned corners, so that the bounding box starts at left, bottom.
		float minX = Math.min(0, width * cos) + Math.min(0, -height * sin);
		float minY = Math.min(0, width * sin) + Math.min(0, height * cos);
		PDImageXObject image = PDImageXObject.createFromFileByContent(imageData.getFile(), page.getDocument());
		page.getContentStream().drawImage(image,
				new Matrix(width * cos, width * sin, -height * sin, height * cos, left - minX, bottom - minY));
	}
}
