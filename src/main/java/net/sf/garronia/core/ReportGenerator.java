package net.sf.garronia.core;

import net.sf.garronia.core.charsets.ReportCharset;

/**
 * Base of the report generators: a caller drives it call by call, and each call runs the generator's hook. The
 * caller reads the document from {@link #getStringBuilder()}.
 */
public abstract class ReportGenerator {

	/**
	 * The document text.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();

	/**
	 * The margins: left, top, right, bottom.
	 */
	private int[] margins = { 50, 50, 50, 50 };

	private ReportPaperFormat paperFormat = ReportPaperFormat.A4;

	private ReportCharset reportCharset;

	private ReportTextAlignment textAlignment = ReportTextAlignment.LEFT;

	private ReportFontSize fontSize = ReportFontSize.NORMAL;

	private boolean bold;

	private boolean italic;

	private ReportColor textColor = ReportColors.BLACK;

	/**
	 * The table border width, or null for no border.
	 */
	private Float borderWidth;

	private ReportColor headerBackgroundColor = ReportColors.WHITE;

	private ReportColor rowColor;

	private ReportColor evenRowColor;

	private ReportColor oddRowColor;

	/** Gets the file extension of the reports. */
	public abstract String getFileExtension();

	/** Tells whether images can be added. */
	public abstract boolean supportImages();

	/** Tells whether images of jar files or URLs can be added. */
	public abstract boolean supportImagesOfJarFilesOrURLs();

	/** Tells whether page headers and footers are declared in the document head rather than in the body. */
	public abstract boolean isHeaderAndFooterDeclarationAtDocumentHead();

	/** Gets the document text. */
	public StringBuilder getStringBuilder() {
		return stringBuilder;
	}

	/** Empties the document text, so that another document can be written. */
	public void release() {
		stringBuilder.setLength(0);
	}

	/** Begins the document. */
	public void beginDocument() throws Exception {
		doBeginDocument();
	}

	/** Ends the document. */
	public void endDocument() throws Exception {
		doEndDocument();
	}

	/** Begins the document head. */
	public void beginDocumentHead() throws Exception {
		doBeginDocumentHead();
	}

	/** Adds a color that the document can use. */
	public void addColor(ReportColor color) throws Exception {
		doAddColor(color);
	}

	/** Hints a serifed or a sans-serif font. */
	public void hintFont(boolean serifedFont) throws Exception {
		doHintFont(serifedFont);
	}

	/** Hints the document language. */
	public void hintLanguage(String language) throws Exception {
		doHintLanguage(language);
	}

	/** Defines the page margins; a generator may read them when the head begins, so define them before. */
	public void defineMargins(int left, int top, int right, int bottom) throws Exception {
		margins = new int[] { left, top, right, bottom };
		doDefineMargins(left, top, right, bottom);
	}

	/** Ends the document head. */
	public void endDocumentHead() throws Exception {
		doEndDocumentHead();
	}

	/** Begins the document body. */
	public void beginDocumentBody() throws Exception {
		doBeginDocumentBody();
	}

	/** Ends the document body. */
	public void endDocumentBody() throws Exception {
		doEndDocumentBody();
	}

	/** Begins a table; colWidth may be null. */
	public void beginTable(int totalColumns, int[] colWidth) throws Exception {
		doBeginTable(totalColumns, colWidth);
	}

	/** Ends the current table. */
	public void endTable() throws Exception {
		doEndTable();
	}

	/** Begins the header row of the current table. */
	public void beginTableHeaderRow() throws Exception {
		doBeginTableHeaderRow();
	}

	/** Adds a header cell spanning colspan columns. */
	public void addTableHeaderCell(String columnName, int colspan) throws Exception {
		doAddTableHeaderCell(columnName, colspan);
	}

	/** Ends the header row. */
	public void endTableHeaderRow() throws Exception {
		doEndTableHeaderRow();
	}

	/** Begins a table row. */
	public void beginTableRow() throws Exception {
		doBeginTableRow();
	}

	/** Begins a table cell spanning colspan columns and rowspan rows. */
	public void beginTableCell(int colspan, int rowspan) throws Exception {
		doBeginTableCell(colspan, rowspan);
	}

	/** Ends the current table cell. */
	public void endTableCell() throws Exception {
		doEndTableCell();
	}

	/** Ends the current table row. */
	public void endTableRow() throws Exception {
		doEndTableRow();
	}

	/** Begins a group of the given type. */
	public void beginGroup(ReportGroupType type, String name) throws Exception {
		doBeginGroup(type, name);
	}

	/** Ends the current group of the given type. */
	public void endGroup(ReportGroupType type) throws Exception {
		doEndGroup(type);
	}

	/** Adds an image from its bytes. */
	public void addImage(byte[] img, String imgName, int width) throws Exception {
		doAddImage(img, imgName, width);
	}

	/** Adds an image from its bytes. */
	public void addImage(byte[] img, String imgName, int width, int height) throws Exception {
		doAddImage(img, imgName, width, height);
	}

	/** Adds an image by its link. */
	public void addLinkedImage(String imgLink, int width) throws Exception {
		doAddLinkedImage(imgLink, width);
	}

	/** Adds an image by its link. */
	public void addLinkedImage(String imgLink, int width, int height) throws Exception {
		doAddLinkedImage(imgLink, width, height);
	}

	/** Creates n line spaces. */
	public void createLineSpaces(int n) throws Exception {
		doCreateLineSpaces(n);
	}

	/** Adds a line break. */
	public void addLineBreak() throws Exception {
		doLineBreak();
	}

	/** Adds text. */
	public void addText(String text) throws Exception {
		doAddText(text);
	}

	/** Adds a separator line. */
	public void addSeparatorLine() throws Exception {
		doAddSeparatorLine();
	}

	/** Adds the current page number. */
	public void addCurrentPageNumber() throws Exception {
		doAddCurrentPageNumber();
	}

	/** Adds the total page count. */
	public void addTotalPagesCount() throws Exception {
		doAddTotalPagesCount();
	}

	/** Begins the left page header. */
	public void beginPageHeaderLeft() throws Exception {
		doBeginPageHeaderLeft();
	}

	/** Ends the left page header. */
	public void endPageHeaderLeft() throws Exception {
		doEndPageHeaderLeft();
	}

	/** Begins the center page header. */
	public void beginPageHeaderCenter() throws Exception {
		doBeginPageHeaderCenter();
	}

	/** Ends the center page header. */
	public void endPageHeaderCenter() throws Exception {
		doEndPageHeaderCenter();
	}

	/** Begins the right page header. */
	public void beginPageHeaderRight() throws Exception {
		doBeginPageHeaderRight();
	}

	/** Ends the right page header. */
	public void endPageHeaderRight() throws Exception {
		doEndPageHeaderRight();
	}

	/** Begins the left page footer. */
	public void beginPageFooterLeft() throws Exception {
		doBeginPageFooterLeft();
	}

	/** Ends the left page footer. */
	public void endPageFooterLeft() throws Exception {
		doEndPageFooterLeft();
	}

	/** Begins the center page footer. */
	public void beginPageFooterCenter() throws Exception {
		doBeginPageFooterCenter();
	}

	/** Ends the center page footer. */
	public void endPageFooterCenter() throws Exception {
		doEndPageFooterCenter();
	}

	/** Begins the right page footer. */
	public void beginPageFooterRight() throws Exception {
		doBeginPageFooterRight();
	}

	/** Ends the right page footer. */
	public void endPageFooterRight() throws Exception {
		doEndPageFooterRight();
	}

	protected abstract void doBeginDocument() throws Exception;

	protected abstract void doEndDocument() throws Exception;

	protected abstract void doBeginDocumentHead() throws Exception;

	protected abstract void doAddColor(ReportColor color) throws Exception;

	protected abstract void doHintFont(boolean serifedFont) throws Exception;

	protected abstract void doHintLanguage(String language) throws Exception;

	protected abstract void doDefineMargins(int left, int top, int right, int bottom) throws Exception;

	protected abstract void doEndDocumentHead() throws Exception;

	protected abstract void doBeginDocumentBody() throws Exception;

	protected abstract void doEndDocumentBody() throws Exception;

	protected abstract void doBeginTable(int totalColumns, int[] colWidth) throws Exception;

	protected abstract void doEndTable() throws Exception;

	protected abstract void doBeginTableHeaderRow() throws Exception;

	protected abstract void doAddTableHeaderCell(String columnName, int colspan) throws Exception;

	protected abstract void doEndTableHeaderRow() throws Exception;

	protected abstract void doBeginTableRow() throws Exception;

	protected abstract void doBeginTableCell(int colspan, int rowspan) throws Exception;

	protected abstract void doEndTableCell() throws Exception;

	protected abstract void doEndTableRow() throws Exception;

	protected abstract void doBeginGroup(ReportGroupType type, String name) throws Exception;

	protected abstract void doEndGroup(ReportGroupType type) throws Exception;

	protected abstract void doAddImage(byte[] img, String imgName, int width) throws Exception;

	protected abstract void doAddImage(byte[] img, String imgName, int width, int height) throws Exception;

	protected abstract void doAddLinkedImage(String imgLink, int width) throws Exception;

	protected abstract void doAddLinkedImage(String imgLink, int width, int height) throws Exception;

	protected abstract void doCreateLineSpaces(int n) throws Exception;

	protected abstract void doLineBreak() throws Exception;

	protected abstract void doAddText(String text) throws Exception;

	protected abstract void doAddSeparatorLine() throws Exception;

	protected abstract void doAddCurrentPageNumber() throws Exception;

	protected abstract void doAddTotalPagesCount() throws Exception;

	protected abstract void doBeginPageHeaderLeft() throws Exception;

	protected abstract void doEndPageHeaderLeft() throws Exception;

	protected abstract void doBeginPageHeaderCenter() throws Exception;

	protected abstract void doEndPageHeaderCenter() throws Exception;

	protected abstract void doBeginPageHeaderRight() throws Exception;

	protected abstract void doEndPageHeaderRight() throws Exception;

	protected abstract void doBeginPageFooterLeft() throws Exception;

	protected abstract void doEndPageFooterLeft() throws Exception;

	protected abstract void doBeginPageFooterCenter() throws Exception;

	protected abstract void doEndPageFooterCenter() throws Exception;

	protected abstract void doBeginPageFooterRight() throws Exception;

	protected abstract void doEndPageFooterRight() throws Exception;

	/** Gets the margins: left, top, right, bottom. */
	public int[] getMargins() {
		return margins;
	}

	/** Gets the paper format. */
	public ReportPaperFormat getPaperFormat() {
		return paperFormat;
	}

	/** Sets the paper format. */
	public void setPaperFormat(ReportPaperFormat paperFormat) {
		this.paperFormat = paperFormat;
	}

	/** Gets the report charset. */
	public ReportCharset getReportCharset() {
		return reportCharset;
	}

	/** Sets the report charset. */
	public void setReportCharset(ReportCharset reportCharset) {
		this.reportCharset = reportCharset;
	}

	/** Gets the text alignment. */
	public ReportTextAlignment getTextAlignment() {
		return textAlignment;
	}

	/** Sets the text alignment. */
	public void setTextAlignment(ReportTextAlignment textAlignment) {
		this.textAlignment = textAlignment;
	}

	/** Gets the font size. */
	public ReportFontSize getFontSize() {
		return fontSize;
	}

	/** Sets the font size. */
	public void setFontSize(ReportFontSize fontSize) {
		this.fontSize = fontSize;
	}

	/** Tells whether text is bold. */
	public boolean isBold() {
		return bold;
	}

	/** Sets whether text is bold. */
	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/** Tells whether text is italic. */
	public boolean isItalic() {
		return italic;
	}

	/** Sets whether text is italic. */
	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	/** Gets the text color. */
	public ReportColor getTextColor() {
		return textColor;
	}

	/** Sets the text color. */
	public void setTextColor(ReportColor textColor) {
		this.textColor = textColor;
	}

	/** Gets the border width. */
	public Float getBorderWidth() {
		return borderWidth;
	}

	/** Sets the border width. */
	public void setBorderWidth(Float borderWidth) {
		this.borderWidth = borderWidth;
	}

	/** Gets the header background color. */
	public ReportColor getHeaderBackgroundColor() {
		return headerBackgroundColor;
	}

	/** Sets the header background color. */
	public void setHeaderBackgroundColor(ReportColor headerBackgroundColor) {
		this.headerBackgroundColor = headerBackgroundColor;
	}

	/** Gets the row color. */
	public ReportColor getRowColor() {
		return rowColor;
	}

	/** Sets the row color. */
	public void setRowColor(ReportColor rowColor) {
		this.rowColor = rowColor;
	}

	/** Gets the even row color. */
	public ReportColor getEvenRowColor() {
		return evenRowColor;
	}

	/** Sets the even row color. */
	public void setEvenRowColor(ReportColor evenRowColor) {
		this.evenRowColor = evenRowColor;
	}

	/** Gets the odd row color. */
	public ReportColor getOddRowColor() {
		return oddRowColor;
	}

	/** Sets the odd row color. */
	public void setOddRowColor(ReportColor oddRowColor) {
		this.oddRowColor = oddRowColor;
	}
}
