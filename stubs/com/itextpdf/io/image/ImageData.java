/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.io.image;

import java.io.File;

public class ImageData {
	private final File file;
	private final int width;
	private final int height;

	ImageData(File file, int width, int height) {
		this.file = file;
		this.width = width;
		this.height = height;
	}

	public File getFile() {
		return file;
	}
	/** In pixels. */
	public int getWidth() {
		return width;
	}
	/** In pixels. */
	public int getHeight() {
		return height;
	}
}
