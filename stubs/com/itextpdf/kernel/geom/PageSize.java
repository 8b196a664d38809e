/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.kernel.geom;

public class PageSize {
	private final float width;
	private final float height;

	/** Width and height in points. */
	public PageSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}
	public float getHeight() {
		return height;
	}
}
