/*
 * Stand-in for the iText class of this name, written over Apache PDFBox: only the members that the
 * PDF generator services call.
 */
package com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ImageDataFactory {

	/** Reads the image file (PNG, JPEG) for its size; its content is embedded when it is drawn. */
	public static ImageData create(String filename) {
		File file = new File(filename);
		try {
			BufferedImage image = ImageIO.read(file);
			if (image == null) {
				throw new IOException("Kein lesbares Bild: " + filename);
			}
			return new ImageData(file, image.getWidth(), image.getHeight());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
