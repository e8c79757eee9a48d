package net.sf.garronia.generators;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.util.ImageIOUtil;

/**
 * Class to embed an image into the PDF structure.
 *
 */
class PDFImage extends PDXObjectImage {

	private BufferedImage image;
	private String filename;

	/**
	 * Constructor
	 * 
	 * @param doc
	 *            a {@link org.apache.pdfbox.pdmodel.PDDocument} object.
	 * @param filename
	 *            a {@link java.lang.String} object.
	 * @param fileSuffix
	 *            a {@link java.lang.String} object.
	 */
	public PDFImage(PDDocument doc, String filename, String fileSuffix) {
		super(doc, fileSuffix);

		this.filename = filename;
		this.image = null;
	}

	/**
	 * <p>
	 * Returns the image, reading it from the file on first use.
	 * </p>
	 * 
	 * @return a {@link java.awt.image.BufferedImage} object.
	 * @throws java.io.IOException
	 *             if the file can't be read.
	 */
	public BufferedImage getRGBImage() throws IOException {
		if (this.image != null)
			return this.image;
		// ImageIO.read returns null when no installed reader can decode the file; the field then
		// stays null, so each later call reads the file again.
		this.image = ImageIO.read(new File(filename));
		return this.image;
	}

	/** {@inheritDoc} */
	public void write2OutputStream(OutputStream out) throws IOException {
		getRGBImage();
		// An undecodable file writes nothing to out rather than throwing.
		if (this.image != null)
			ImageIOUtil.writeImage(this.image, this.getSuffix(), out);
	}

	/** {@inheritDoc} */
	@Override
	public void clear() {
		super.clear();
		// Dropping the cached image makes the next getRGBImage() read the file anew.
		this.image = null;
	}

}
