/*
 * Holds a run of text drawn on a PDF page in one color, font and size, with its height and font
 * metrics fixed when it is built. Runs that pass isCompatibleWith can be merged through addText,
 * which joins words with a space and widens the run; the joined string is built only when getText
 * asks for it. flush writes the run through the PDFBox content stream at a given position.
 */
package net.sf.garronia.generators;

import java.io.IOException;

import net.sf.garronia.core.ReportColor;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

class PDFTextSentence extends PDFSentence {

	/**
	 * The type is part of isCompatibleWith, so runs of different types are never merged.
	 */
	enum PDFTextSentenceType {
		NORMAL, CURRENT_PAGE, PAGE_COUNT;
	}

	private String text;
	private StringBuilder stringBuilder;
	private final PDFTextSentenceType textType;
	private final ReportColor color;
	private final int fontSize;
	private final PDFFontInfo font;
	private final float fontAscend;
	private final float fontDescend;

	PDFTextSentence(PDFTextSentenceType type, String text, ReportColor color, PDFFontInfo font,
			int fontSize, float width) throws IOException {
		super(Type.PDF_TEXT_SENTENCE);

		this.text = text;
		this.fontSize = fontSize;
		this.color = color;
		this.font = font;
		this.textType = type;
		this.setWidth(width);
		this.stringBuilder = null;

		this.setHeight(font.getHeight(fontSize));
		this.fontDescend = font.getDescend(fontSize);
		this.fontAscend = font.getAscend(fontSize);
	}

	/**
	 * The first merge seeds the builder with the current text; clearing text forces getText to
	 * rebuild from the builder, e.g. "Hello" then "world" gives "Hello world".
	 */
	void addText(String text, float widthForText) {
		if (stringBuilder == null) {
			stringBuilder = new StringBuilder();
			stringBuilder.append(this.text);
		}
		stringBuilder.append(" ");
		stringBuilder.append(text);
		this.setWidth(this.getWidth() + widthForText);
		this.text = null;
	}

	boolean isCompatibleWith(PDFTextSentenceType type, ReportColor color, PDFFontInfo font,
			int fontSize) {
		return this.textType.equals(type) && this.color.equals(color) && this.font.equals(font)
				&& this.fontSize == fontSize;
	}

	String getText() {
		// The built string is kept, so it is reused until the next addText clears it.
		if (text == null && stringBuilder != null) {
			text = stringBuilder.toString();
		}
		return text;
	}

	void replaceText(String text, float width) {
		this.text = text;
		this.stringBuilder = null;
		this.setWidth(width);
	}

	ReportColor getColor() {
		return color;
	}

	int getFontSize() {
		return fontSize;
	}

	PDFFontInfo getFont() {
		return font;
	}

	PDFTextSentenceType getTextType() {
		return textType;
	}

	@Override
	void flush(PDPageContentStream pageContentStream, float x, float y) throws Exception {
		// Begin the Content stream
		pageContentStream.beginText();

		// Setting the font to the Content stream
		pageContentStream.setFont(getFont().getFont(), getFontSize());

		// Setting the text color
		pageContentStream.setNonStrokingColor(color.getRed(), color.getGreen(), color.getBlue());

		// With height 12, ascent 9 and descent 2, a default font starts at y−12+10, i.e. y−2,
		// while any other font starts at y−12+5, i.e. y−7, because only half of ascent plus
		// descent minus one is added.
		if (font.isDefaultFont()) {
			pageContentStream.newLineAtOffset(x, y - getHeight() + fontAscend + fontDescend - 1);
		} else {
			pageContentStream.newLineAtOffset(x, y - getHeight() + (fontAscend + fontDescend - 1)
					/ 2);
		}

		pageContentStream.showText(getText());

		// Ending the content stream
		pageContentStream.endText();
	}

}
