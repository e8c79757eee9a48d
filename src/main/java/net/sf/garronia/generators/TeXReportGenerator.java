/*
 * Turns the base ReportGenerator's sequence of begin, add and end callbacks into LaTeX source
 * appended to the shared string builder. The document head loads geometry, encoding, table,
 * header/footer and colour packages, the body is wrapped in a document environment, and text,
 * tables, groups and images are emitted as they arrive. State lives in fields: a stack of
 * per-table info (outermost table a longtable, nested ones tabular), a stack of pending end
 * strings pushed by each group begin outside headers and footers and popped by its end, counters
 * of open page header and footer blocks, and the justAfterText flag that chooses how the next line
 * break is written. While a header or footer block is open, table, group, embedded image, spacing
 * and line-break callbacks emit nothing, and separator lines only set flags that
 * doBeginDocumentBody turns into rule widths.
 */
package net.sf.garronia.generators;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Stack;

import net.sf.garronia.core.ReportColor;
import net.sf.garronia.core.ReportColors;
import net.sf.garronia.core.ReportFontSize;
import net.sf.garronia.core.ReportGenerator;
import net.sf.garronia.core.ReportGroupType;
import net.sf.garronia.core.ReportTextAlignment;
import net.sf.garronia.core.charsets.ReportCharset;

import org.apache.commons.lang3.StringUtils;

/**
 * Class responsible for generating reports as LaTeX documents.
 */
public class TeXReportGenerator extends ReportGenerator {

	/**
	 * The resolution correction factor.
	 */
	private static final float RESOLUTION_CORRECTION_FACTOR = 0.862f;

	/**
	 * Scale factor applied to margins and column widths before the resolution correction.
	 */
	private static final float SIZE_SCALE_FACTOR = 1.2315271f;

	/**
	 * The amount of white space between two cells in a table.
	 */
	private static final int WHITE_SPACE_AMOUNT_PER_CELL = 24;

	/**
	 * Half of {@link #WHITE_SPACE_AMOUNT_PER_CELL}.
	 */
	private static final int HALF_WHITE_SPACE_AMOUNT_PER_CELL = WHITE_SPACE_AMOUNT_PER_CELL / 2;

	/**
	 * The .tex file format.
	 */
	private static final String TEX_FILE_FORMAT = "tex";

	/**
	 * The table info stack.
	 */
	private Stack<TeXTableInfo> tableInfoStack = new Stack<TeXTableInfo>();

	/**
	 * Indicates whether there is a separator line defined on page header.
	 */
	private boolean definedHeaderSeparatorLine = false;

	/**
	 * Indicates whether there is a separator line defined on page footer.
	 */
	private boolean definedFooterSeparatorLine = false;

	/**
	 * Indicates whether a font has been explictly set.
	 */
	private boolean definedFont = false;

	/**
	 * Indicates whether a language has been explicitly set.
	 */
	private boolean definedLanguage = false;

	/**
	 * Indicates whether the report generator was just after a text generation.
	 */
	private boolean justAfterText = false;

	/**
	 * The current opened number of page header blocks.
	 */
	private int currentOpenedPageHeaderBlocks = 0;

	/**
	 * The current opened number of page footer blocks.
	 */
	private int currentOpenedPageFooterBlocks = 0;

	/**
	 * Stack indicationg whether explicitly end a LaTeX block if needed.
	 */
	private Stack<TeXEndBlockInfo> shouldExplicitlyEndBlock = new Stack<TeXEndBlockInfo>();

	/**
	 * @see net.sf.garronia.core.ReportGenerator#getFileExtension()
	 */
	@Override
	public String getFileExtension() {
		return TEX_FILE_FORMAT;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#supportImages()
	 */
	@Override
	public boolean supportImages() {
		return true;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#supportImagesOfJarFilesOrURLs()
	 */
	@Override
	public boolean supportImagesOfJarFilesOrURLs() {
		return false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#isHeaderAndFooterDeclarationAtDocumentHead()
	 */
	@Override
	public boolean isHeaderAndFooterDeclarationAtDocumentHead() {
		return true;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginDocument()
	 */
	@Override
	protected void doBeginDocument() throws Exception {
		// always use 10 point font
		getStringBuilder().append("\\documentclass[10pt,");
		// The paper format's TeX name becomes a class option here, and the same name is passed
		// again to geometry in doBeginDocumentHead.
		getStringBuilder().append(getPaperFormat().getTeXName());
		getStringBuilder().append("]{article}\n");
		// Per-document flags are reset so that font, language or separator hints from an earlier
		// document on this generator do not carry over into the next one.
		definedFooterSeparatorLine = false;
		definedHeaderSeparatorLine = false;
		definedFont = false;
		definedLanguage = false;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndDocument()
	 */
	@Override
	protected void doEndDocument() throws Exception {
		// Only a final newline is written; the document environment itself is closed by
		// doEndDocumentBody.
		getStringBuilder().append("\n");
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginDocumentHead()
	 */
	@Override
	protected void doBeginDocumentHead() throws Exception {
		// Margins are read here, since doDefineMargins emits nothing. The geometry options read
		// index 0 as left, 2 as right, 1 as top and 3 as bottom. Each is scaled by both factors
		// and rounded up: a margin of 50 gives 50 × 1.2315271 × 0.862 ≈ 53.08, written as 54px.
		int[] margins = getMargins();

		// set document margins
		getStringBuilder().append("\\usepackage[" + getPaperFormat().getTeXName() + ",includeheadfoot,left=");
		getStringBuilder().append((int) Math.ceil(margins[0] * SIZE_SCALE_FACTOR * RESOLUTION_CORRECTION_FACTOR));
		getStringBuilder().append("px,right=");
		getStringBuilder().append((int) Math.ceil(margins[2] * SIZE_SCALE_FACTOR * RESOLUTION_CORRECTION_FACTOR));
		getStringBuilder().append("px,top=");
		getStringBuilder().append((int) Math.ceil(margins[1] * SIZE_SCALE_FACTOR * RESOLUTION_CORRECTION_FACTOR));
		getStringBuilder().append("px,bottom=");
		getStringBuilder().append((int) Math.ceil(margins[3] * SIZE_SCALE_FACTOR * RESOLUTION_CORRECTION_FACTOR));
		getStringBuilder().append("px]{geometry}\n");

		// set charset
		ReportCharset charset = getReportCharset();

		// Without a report charset the head falls back to T1 font encoding with latin1 input;
		// otherwise both package options come from the charset.
		if (charset == null) {
			getStringBuilder().append("\\usepackage[T1]{fontenc}\n");
			getStringBuilder().append("\\usepackage[latin1]{inputenc}\n");
		} else {
			getStringBuilder().append("\\usepackage[");
			getStringBuilder().append(charset.getLaTeXFontEnc());
			getStringBuilder().append("]{fontenc}\n");

			getStringBuilder().append("\\usepackage[");
			getStringBuilder().append(charset.getLaTeXInputEnc());
			getStringBuilder().append("]{inputenc}\n");
		}

		// others
		getStringBuilder().append("\\usepackage{filecontents}\n");
		getStringBuilder().append("\\usepackage{graphicx}\n");
		getStringBuilder().append("\\usepackage{epsfig}\n");
		getStringBuilder().append("\\usepackage{lastpage}\n");
		getStringBuilder().append("\\usepackage{multirow}\n");
		getStringBuilder().append("\\usepackage{longtable}\n");
		getStringBuilder().append("\\usepackage{fancyhdr}\n");
		getStringBuilder().append("\\pagestyle{fancy}\n");
		getStringBuilder().append("\\fancyhf{}\n");
		getStringBuilder().append("\\usepackage{color, colortbl}\n");

		// Colours are defined only after the color package line above, because definecolor comes
		// from that package; every predefined report colour is declared so rowcolor and textcolor
		// can name it.
		for (ReportColor color : ReportColors.DEFINED_COLORS) {
			doAddColor(color);
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddColor(net.sf.garronia.core.ReportColor)
	 */
	@Override
	protected void doAddColor(ReportColor color) throws Exception {
		// Each 0–255 channel becomes a 0–1 fraction formatted with an English NumberFormat, so the
		// decimal separator is a dot and at most three fraction digits appear: a red of 128 gives
		// 128/255 ≈ 0.50196, written as 0.502.
		getStringBuilder().append("\\definecolor{");
		getStringBuilder().append(color.getName());
		getStringBuilder().append("}{rgb}{");
		getStringBuilder().append(NumberFormat.getInstance(Locale.ENGLISH).format(color.getRed() / 255f));
		getStringBuilder().append(",");
		getStringBuilder().append(NumberFormat.getInstance(Locale.ENGLISH).format(color.getGreen() / 255f));
		getStringBuilder().append(",");
		getStringBuilder().append(NumberFormat.getInstance(Locale.ENGLISH).format(color.getBlue() / 255f));
		getStringBuilder().append("}\n");
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doHintFont(boolean)
	 */
	@Override
	protected void doHintFont(boolean serifedFont) throws Exception {
		// Since this appends a usepackage line, it only has effect while the head is being
		// written; setting definedFont stops doEndDocumentHead from adding the serif default.
		if (serifedFont) {
			getStringBuilder().append("\\usepackage{palatino}\n");
		} else {
			// sans-serif font
			getStringBuilder().append("\\usepackage{avant}\n");
			getStringBuilder().append("\\renewcommand*{\\familydefault}{\\sfdefault}\n");
		}

		definedFont = true;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doHintLanguage(java.lang.String)
	 */
	@Override
	protected void doHintLanguage(String language) throws Exception {
		// The language string is inserted as the babel option without escaping; setting
		// definedLanguage stops doEndDocumentHead from adding english.
		definedLanguage = true;
		getStringBuilder().append("\\usepackage[");
		getStringBuilder().append(language);
		getStringBuilder().append("]{babel}\n");
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doDefineMargins(int, int, int, int)
	 */
	@Override
	protected void doDefineMargins(int left, int top, int right, int bottom) throws Exception {
		// Nothing is written here; the margins reach the output through getMargins when
		// doBeginDocumentHead writes the geometry line.
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndDocumentHead()
	 */
	@Override
	protected void doEndDocumentHead() throws Exception {
		// Defaults apply only when no hint came earlier in the head: palatino as serif font and
		// english for babel, both still before begin document.
		if (!definedFont) {
			doHintFont(true);
		}

		if (!definedLanguage) {
			doHintLanguage("english");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginDocumentBody()
	 */
	@Override
	protected void doBeginDocumentBody() throws Exception {
		// The separator flags are read only here, so any header or footer separator line must be
		// generated before the body begins; 0.0pt hides fancyhdr's rules when no separator was
		// requested.
		if (definedHeaderSeparatorLine) {
			getStringBuilder().append("\\renewcommand{\\headrulewidth}{0.4pt}\n");
		} else {
			getStringBuilder().append("\\renewcommand{\\headrulewidth}{0.0pt}\n");
		}

		if (definedFooterSeparatorLine) {
			getStringBuilder().append("\\renewcommand{\\footrulewidth}{0.4pt}\n");
		} else {
			getStringBuilder().append("\\renewcommand{\\footrulewidth}{0.0pt}\n");
		}

		getStringBuilder().append("\\begin{document}\n");

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndDocumentBody()
	 */
	@Override
	protected void doEndDocumentBody() throws Exception {
		getStringBuilder().append("\\end{document}\n");
		justAfterText = false;
	}

	/**
	 * Gets the alignment character definition for table.
	 * 
	 * @return the character
	 */
	private char getAlignmentCharacterDefinitionForTable() {
		// Maps the current text alignment to a tabular column letter; any alignment other than the
		// three handled cases throws.
		switch (getTextAlignment()) {
		case CENTER:
			return 'c';
		case LEFT:
			return 'l';
		case RIGHT:
			return 'r';
		}
		throw new IllegalArgumentException("Unknow or unsupported aligment.");
	}

	/**
	 * Gets the alignment string for col spaned cell.
	 * 
	 * @param curIndex
	 * the current index
	 * @param colspan
	 * the column span
	 * @param curTableColumnWidths
	 * the current table column widths
	 * @param borderWidth
	 * the table border width, or null if there is no border
	 * @param totalColumns
	 * the total number of columns
	 * @return the string
	 */
	private String getAlignmentStringForColSpanedCell(int curIndex, int colspan,
			int[] curTableColumnWidths, Float borderWidth, int totalColumns) {
		// Only a spanned cell in a table with explicit widths gets a paragraph column summing the
		// scaled spanned widths; otherwise the plain alignment letter is returned. Example: three
		// columns of width 100, span 2 from index 0, bordered: each is ceil(106.16) = 107, total
		// 214, minus 12 × 3 = 36 gives 178, plus 0.65 gives p{178.650px}.
		if (curTableColumnWidths != null && colspan > 1) {
			// The span must end inside the width array; a span reaching past the last column
			// throws.
			if ((curIndex + colspan - 1) < curTableColumnWidths.length) {
				float size = 0;

				for (int i = curIndex; i < (curIndex + colspan); i++) {
					size += Math.ceil(
							curTableColumnWidths[i] * RESOLUTION_CORRECTION_FACTOR * SIZE_SCALE_FACTOR);
				}

				// Two-column tables take off one more half gap, in line with the extra reduction
				// doBeginTable applies to two-column widths.
				if (totalColumns == 2) {
					size -= HALF_WHITE_SPACE_AMOUNT_PER_CELL * (colspan + 2);
				} else {
					size -= HALF_WHITE_SPACE_AMOUNT_PER_CELL * (colspan + 1);
				}

				if (borderWidth != null) {
					size += 0.65f;
				}

				return String.format(Locale.ENGLISH, "p{%.3fpx}", size);
			} else {
				throw new IllegalArgumentException("Are you spanning for more than the table size?");
			}
		} else {
			return String.valueOf(getAlignmentCharacterDefinitionForTable());
		}
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginTable(int, int[])
	 */
	@Override
	protected void doBeginTable(int totalColumns, int[] colWidth) throws Exception {
		// Tables inside a header or footer are dropped; doEndTable and the row and cell methods
		// return early too, so nothing is pushed or popped and the stack stays balanced as long as
		// the header or footer is still open when the table ends.
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		tableInfoStack.push(new TeXTableInfo(colWidth, getBorderWidth(), totalColumns));

		// Only the outermost table is a longtable, which can break across pages; nested tables use
		// tabular, and doEndTable makes the same choice from the stack size before popping.
		String tableType = (tableInfoStack.size() == 1 ? "longtable" : "tabular");

		getStringBuilder().append("\\begin{");
		getStringBuilder().append(tableType);
		getStringBuilder().append("}{");

		char element = getAlignmentCharacterDefinitionForTable();

		// With a border, a bar comes before the first column and after every column, e.g. |l|l|l|
		// for three bordered columns without widths.
		for (int i = 0; i < totalColumns; i++) {
			if (getBorderWidth() != null && i == 0) {
				getStringBuilder().append("|");
			}

			// colWidth, when given, is indexed directly, so it needs at least totalColumns
			// entries.
			Integer widthValue = (colWidth != null ? colWidth[i] : null);

			if (widthValue != null) {
				getStringBuilder().append("p{");

				// Example: width 100 becomes ceil(100 × 0.862 × 1.2315271) = ceil(106.16) = 107; a
				// two-column table takes off 6 more, then the cell gap of 24 is subtracted, giving
				// 77px, or 83px with any other column count.
				int value = (int) Math
						.ceil(widthValue * RESOLUTION_CORRECTION_FACTOR * SIZE_SCALE_FACTOR);

				if (totalColumns == 2) {
					value -= HALF_WHITE_SPACE_AMOUNT_PER_CELL / 2;
				}

				getStringBuilder().append(value - WHITE_SPACE_AMOUNT_PER_CELL);
				getStringBuilder().append("px}");
			} else {
				getStringBuilder().append(element);
			}

			if (getBorderWidth() != null) {
				getStringBuilder().append("|");
			}
		}

		getStringBuilder().append("}\n");

		// A bordered table opens with a horizontal rule; later rules come from the header row end
		// and doEndTableRow.
		if (getBorderWidth() != null) {
			getStringBuilder().append("\\hline \n");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndTable()
	 */
	@Override
	protected void doEndTable() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		String tableType = (tableInfoStack.size() == 1 ? "longtable" : "tabular");

		getStringBuilder().append("\\end{");
		getStringBuilder().append(tableType);
		getStringBuilder().append("}\n\n");
		tableInfoStack.pop();

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginTableHeaderRow()
	 */
	@Override
	protected void doBeginTableHeaderRow() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// Resets the column index that doAddTableHeaderCell uses to choose between the row colour
		// prefix and a separator and to find the widths of spanned columns.
		tableInfoStack.peek().clearCurrentTableHeaderElement();

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddTableHeaderCell(java.lang.String, int)
	 */
	@Override
	protected void doAddTableHeaderCell(String columnName, int colspan) throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		TeXTableInfo tableInfo = tableInfoStack.peek();

		// The first header cell opens the row with the header background colour; each later cell
		// is preceded by the column separator.
		if (tableInfo.getCurrentTableHeaderElement() == 0) {
			getStringBuilder().append("\\rowcolor{");
			getStringBuilder().append(getHeaderBackgroundColor().getName());
			getStringBuilder().append("}");
		} else {
			getStringBuilder().append(" & ");
		}

		if (colspan > 1) {
			getStringBuilder().append("\\multicolumn{");
			getStringBuilder().append(colspan);
			getStringBuilder().append("}{");

			// The left bar is added only for a span starting the row, because doBeginTable placed
			// a leading bar only before column 0.
			if (tableInfo.getBorderWidth() != null && tableInfo.getCurrentTableHeaderElement() == 0) {
				getStringBuilder().append("|");
			}

			getStringBuilder().append(
					getAlignmentStringForColSpanedCell(tableInfo.getCurrentTableHeaderElement(),
							colspan, tableInfo.getColumnWidth(), tableInfo.getBorderWidth(),
							tableInfo.getTotalColumns()));

			if (tableInfo.getBorderWidth() != null) {
				getStringBuilder().append("|");
			}

			getStringBuilder().append("}{");
		}

		// The header text goes through doAddText, so it gets the same escaping and font styling as
		// body text.
		doAddText(columnName);

		if (colspan > 1) {
			getStringBuilder().append("}");
		}

		// Advancing by colspan keeps the index on the real column where the next header cell
		// begins.
		tableInfo.incCurrentTableHeaderElement(colspan);
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndTableHeaderRow()
	 */
	@Override
	protected void doEndTableHeaderRow() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		getStringBuilder().append("\\\\ \n");

		if (tableInfoStack.peek().getBorderWidth() != null) {
			getStringBuilder().append("\\hline \n");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginTableRow()
	 */
	@Override
	protected void doBeginTableRow() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// The element index restarts for each row, but the stripe counter only advances when no
		// multirow spans from earlier rows are still active, so continuation rows keep the colour
		// of the row that opened the span.
		TeXTableInfo tableInfo = tableInfoStack.peek();

		tableInfo.resetCurrentTableRowElement();

		if (tableInfo.getSpanList().size() == 0) {
			tableInfo.incCurrentTableLineCounter();
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginTableCell(int, int)
	 */
	@Override
	protected void doBeginTableCell(int colspan, int rowspan) throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		ReportColor useColor = null;
		TeXTableInfo tableInfo = tableInfoStack.peek();

		if (tableInfo.isFirstTableRowElement()) {
			// An explicit row colour wins; otherwise even and odd line counts pick alternating
			// colours, and no rowcolor is written when the chosen colour is null.
			if (getRowColor() != null) {
				useColor = getRowColor();
			} else {
				if ((tableInfo.getCurrentTableLineCounter() % 2) == 0) {
					useColor = getEvenRowColor();
				} else {
					useColor = getOddRowColor();
				}
			}

			if (useColor != null) {
				getStringBuilder().append("\\rowcolor{");
				getStringBuilder().append(useColor.getName());
				getStringBuilder().append("}");
			}

			// Spans still running from earlier rows are written before the first new cell. On a
			// span's last row its buffered content is emitted as a multirow with a negative row
			// count, which multirow draws upward over the rows already passed, wrapped in
			// multicolumn when the span is also wider than one column; on earlier rows one empty
			// separator is written per spanned column.
			for (TeXSpanInfo spanInfo : tableInfo.getSpanList()) {
				if (spanInfo.getRemainingRows() == 1) {
					if (spanInfo.getColSpan() > 1) {
						getStringBuilder().append("\\multicolumn{");
						getStringBuilder().append(spanInfo.getColSpan());
						getStringBuilder().append("}{");
						getStringBuilder().append(spanInfo.getAlignmentStringForColSpanedCell());
						getStringBuilder().append("}{");
					}

					getStringBuilder().append("\\multirow{");
					getStringBuilder().append(-spanInfo.getRowSpan());
					getStringBuilder().append("}{*}{");
					getStringBuilder().append(spanInfo.getStringBuilder().toString());
					getStringBuilder().append("}");

					if (spanInfo.getColSpan() > 1) {
						getStringBuilder().append("}");
					}

					getStringBuilder().append(" & ");
				} else {
					for (int i = 0; i < spanInfo.getColSpan(); i++) {
						getStringBuilder().append(" & ");
					}
				}
			}
		} else {
			// Every cell after the first in a row is separated from the previous one by an
			// ampersand.
			getStringBuilder().append(" & ");
		}

		// Each cell is recorded as a span, even a one-row, one-column cell, so doEndTableCell
		// finds it as the last list entry.
		TeXSpanInfo spanInfo = new TeXSpanInfo(rowspan, colspan,
				getAlignmentStringForColSpanedCell(tableInfo.getCurrentTableRowElement(), colspan,
						tableInfo.getColumnWidth(), tableInfo.getBorderWidth(),
						tableInfo.getTotalColumns()));

		tableInfo.getSpanList().add(spanInfo);

		// A cell spanning several rows and columns only reserves its extra columns with separators
		// now, as its multirow is written by the branch above on its last row; a cell spanning
		// only columns opens a multicolumn that doEndTableCell closes.
		if (colspan > 1) {
			if (rowspan > 1) {
				for (int i = 0; i < colspan - 1; i++) {
					getStringBuilder().append(" & ");
				}
			} else {
				getStringBuilder().append("\\multicolumn{");
				getStringBuilder().append(colspan);
				getStringBuilder().append("}{");
				getStringBuilder().append(spanInfo.getAlignmentStringForColSpanedCell());
				getStringBuilder().append("}{");
			}
		}

		// Advancing by colspan makes the next cell's width lookup start at its own column.
		tableInfo.incCurrentTableRowElement(colspan);
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndTableCell()
	 */
	@Override
	protected void doEndTableCell() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// The cell being closed is the span most recently added by doBeginTableCell.
		TeXSpanInfo span = tableInfoStack.peek().getSpanList().getLast();

		// The brace is closed only in the case where doBeginTableCell opened a multicolumn:
		// several columns and a single row.
		if (span.getColSpan() > 1 && span.getRowSpan() <= 1) {
			getStringBuilder().append("}");
		}

		if (span.getUseStringBuilder()) {
			span.doneWithStringBuilder();
		}

		// Single-row cells are removed at once, so the span list only carries multirow cells from
		// one row to the next.
		if (span.getRowSpan() <= 1) {
			tableInfoStack.peek().getSpanList().remove(span);
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndTableRow()
	 */
	@Override
	protected void doEndTableRow() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		getStringBuilder().append("\\\\ \n");

		boolean noRowSpans = true;
		ArrayList<TeXSpanInfo> spansToRemove = null;

		// decRemainingRows returning false marks a finished span; finished spans are gathered and
		// removed after the loop, since removing from the list inside a for-each over it would
		// throw ConcurrentModificationException.
		for (TeXSpanInfo span : tableInfoStack.peek().getSpanList()) {
			if (span.decRemainingRows() == false) {
				// it has ended!
				if (spansToRemove == null) {
					spansToRemove = new ArrayList<TeXSpanInfo>();
				}

				spansToRemove.add(span);
			} else {
				noRowSpans = false;
			}
		}

		if (spansToRemove != null) {
			tableInfoStack.peek().getSpanList().removeAll(spansToRemove);
		}

		// A bordered table gets a full rule only when no multirow cell continues into the next
		// row, since the rule would cut through that cell.
		if (tableInfoStack.peek().getBorderWidth() != null && noRowSpans) {
			getStringBuilder().append("\\hline \n");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginGroup(net.sf.garronia.core.ReportGroupType,
	 * java.lang.String)
	 */
	@Override
	protected void doBeginGroup(ReportGroupType type, String name) throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		boolean definedAlignment = false;

		// A paragraph that follows text first ends the current line, so the paragraph starts on
		// its own line.
		if (ReportGroupType.PARAGRAPH.equals(type)) {
			if (justAfterText) {
				doLineBreak();
			}

		} else if (ReportGroupType.IMAGE_CONTAINER.equals(type)) {
			// An image container sets its own alignment with a center or flushright environment
			// around a one-column tabular, so the general alignment step below is skipped; left
			// alignment pushes an entry that writes nothing, keeping one stack entry per group.
			definedAlignment = true;

			char align = 'l';

			if (ReportTextAlignment.CENTER.equals(getTextAlignment())) {
				align = 'c';
				getStringBuilder().append("\\begin{center}\n ");
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(true, "\n\\end{center}\n\n"));
			} else if (ReportTextAlignment.RIGHT.equals(getTextAlignment())) {
				align = 'r';
				getStringBuilder().append("\\begin{flushright}\n");
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(true, "\n\\end{flushright}\n\n"));
			} else {
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(false, null));
			}

			getStringBuilder().append("\\begin{tabular}{");
			getStringBuilder().append(align);
			getStringBuilder().append("}\n");
		}

		justAfterText = false;

		// All other group types push their single end entry through this call, which doEndGroup
		// pops.
		if (!definedAlignment) {
			defineAndGenerateBlockTextAlignment();
		}
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndGroup(net.sf.garronia.core.ReportGroupType)
	 */
	@Override
	protected void doEndGroup(ReportGroupType type) throws Exception {
		// justAfterText is cleared even inside a header or footer, before the early return.
		justAfterText = false;

		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// The tabular closes before the alignment environment around it, reversing the order used
		// in doBeginGroup.
		if (ReportGroupType.IMAGE_CONTAINER.equals(type)) {
			getStringBuilder().append("\\end{tabular}\n\n");
		}

		TeXEndBlockInfo endBlockInfo = shouldExplicitlyEndBlock.pop();

		if (endBlockInfo.shouldExplicitlyEnd()) {
			getStringBuilder().append(endBlockInfo.getEndString());
		}

		// justAfterText is false at this point, so doLineBreak writes a blank line, which LaTeX
		// treats as a paragraph break.
		if (!ReportGroupType.INLINE.equals(type)) {
			doLineBreak();
		}
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddImage(byte[], java.lang.String, int)
	 */
	@Override
	protected void doAddImage(byte[] img, String imgName, int width) throws Exception {
		// A height of 0 tells the four-argument overload to write no height option.
		this.doAddImage(img, imgName, width, 0);
	}

	@Override
	protected void doAddImage(byte[] img, String imgName, int width, int height) throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// The bytes are Base64-encoded into a filecontents* block, then a write18 shell call
		// decodes them to a PDF file named after the job, which includegraphics loads; the decode
		// only runs when the LaTeX run allows shell escape.
		String imgEncoded = Base64.getEncoder().encodeToString(img);
		// The name is reduced to letters, digits and underscore escapes so it can appear in TeX
		// file names and in the shell command without special characters.
		String imgFileName = toFileNameToken(imgName);

		// embed the base64 image and decode it to a file at compile time
		getStringBuilder().append("\\begin{filecontents*}{\\jobname-");
		getStringBuilder().append(imgFileName);
		getStringBuilder().append(".64}\n");
		getStringBuilder().append(imgEncoded);
		getStringBuilder().append("\n\\end{filecontents*}\n");

		getStringBuilder().append("\\immediate\\write18{base64 -d \\jobname-");
		getStringBuilder().append(imgFileName);
		getStringBuilder().append(".64 > \\jobname-");
		getStringBuilder().append(imgFileName);
		getStringBuilder().append("-tmp.pdf}\n\n");

		getStringBuilder().append("\\includegraphics[width=");
		// Width and height only get the resolution factor and are truncated, without the size
		// scale factor used for margins and columns: a width of 200 gives 172px.
		getStringBuilder().append((int) (width * RESOLUTION_CORRECTION_FACTOR));

		if (height != 0) {
			getStringBuilder().append("px, height=");
			getStringBuilder().append((int) (height * RESOLUTION_CORRECTION_FACTOR));
		}

		getStringBuilder().append("px]{\\jobname-");
		getStringBuilder().append(imgFileName);
		getStringBuilder().append("-tmp.pdf}\n\n");

		justAfterText = false;
	}

	/**
	 * Converts an image name into a file name token made only of ASCII letters and digits; every other
	 * character is written as '_' followed by the hexadecimal value of each of its UTF-8 bytes.
	 * 
	 * @param name
	 * the image name
	 * @return the file name token
	 */
	private static String toFileNameToken(String name) {
		// Works on UTF-8 bytes, so a non-ASCII character gives one escape per byte, and '_' itself
		// is escaped, so the prefix never appears bare. Example: "a b.png" becomes a_20b_2epng. A
		// null name becomes the text null through String.valueOf.
		StringBuilder token = new StringBuilder();

		for (byte b : String.valueOf(name).getBytes(StandardCharsets.UTF_8)) {
			// Masking with 0xff maps the signed byte to 0–255, so bytes of multi-byte characters
			// fall outside the ASCII ranges and are hex-encoded.
			char c = (char) (b & 0xff);

			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				token.append(c);
			} else {
				token.append('_').append(String.format("%02x", b & 0xff));
			}
		}

		return token.toString();
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddLinkedImage(java.lang.String, int)
	 */
	@Override
	protected void doAddLinkedImage(String imgLink, int width) throws Exception {
		this.doAddLinkedImage(imgLink, width, 0);
	}

	@Override
	protected void doAddLinkedImage(String imgLink, int width, int height) throws Exception {
		// Unlike doAddImage, linked images are written even inside page headers and footers, with
		// the link passed to includegraphics unescaped; width and height get only the resolution
		// factor.
		getStringBuilder().append("\\includegraphics[width=");
		getStringBuilder().append((int) (width * RESOLUTION_CORRECTION_FACTOR));

		if (height != 0) {
			getStringBuilder().append("px, height=");
			getStringBuilder().append((int) (height * RESOLUTION_CORRECTION_FACTOR));
		}

		getStringBuilder().append("px]{");
		getStringBuilder().append(imgLink);
		getStringBuilder().append("}");

		// Inside a header or footer the break is requested through addLineBreak; doLineBreak
		// itself writes nothing while a header or footer is open.
		if (isPageHeaderOrFooterOpened()) {
			addLineBreak();
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doCreateLineSpaces(int)
	 */
	@Override
	protected void doCreateLineSpaces(int n) throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// Vertical space is skipped inside any table as well as in headers and footers; each
		// requested line adds 0.1cm, and n of zero or less writes nothing.
		if (tableInfoStack.size() > 0) {
			return;
		}

		for (int i = 0; i < n; i++) {
			getStringBuilder().append("\\vspace*{0.1cm}\n");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doLineBreak()
	 */
	@Override
	protected void doLineBreak() throws Exception {
		if (isPageHeaderOrFooterOpened()) {
			return;
		}

		// After text a forced break ends the current line; otherwise a blank line is written,
		// because LaTeX reports an error for a double backslash when there is no line to end.
		if (justAfterText) {
			getStringBuilder().append("\\\\\n");
		} else {
			getStringBuilder().append("\n\n");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddText(java.lang.String)
	 */
	@Override
	protected void doAddText(String text) throws Exception {
		// Inside a table cell whose span buffers its content, text goes to that span's builder
		// instead of the document, so a multirow cell can later be written as one piece.
		StringBuilder builder = getStringBuilder();

		if (tableInfoStack.size() > 0 && tableInfoStack.peek().getSpanList().size() > 0) {
			LinkedList<TeXSpanInfo> spanList = tableInfoStack.peek().getSpanList();

			if ((spanList.size() > 0) && spanList.getLast().getUseStringBuilder()) {
				builder = spanList.getLast().getStringBuilder();
			}
		}

		// Each size other than NORMAL opens a brace group closed at the end; NORMAL opens none and
		// the closing check below skips it, so braces stay balanced.
		switch (getFontSize()) {
		case HUGE:
			builder.append("{\\Huge ");
			break;
		case EXTRA_LARGE:
			builder.append("{\\LARGE ");
			break;
		case LARGE:
			builder.append("{\\large ");
			break;
		case NORMAL:
			break;
		case SMALL:
			builder.append("{\\small ");
			break;
		case EXTRA_SMALL:
			builder.append("{\\footnotesize ");
			break;
		case TINY:
			builder.append("{\\tiny ");
			break;
		default:
			throw new IllegalArgumentException("Unknown or unsupported font size.");
		}

		if (isBold()) {
			builder.append("{\\bf ");
		}

		if (isItalic()) {
			builder.append("{\\it ");
		}

		// Black is the document default, so only other colours get a textcolor wrapper.
		if (!ReportColors.BLACK.equals(getTextColor())) {
			builder.append("\\textcolor{");
			builder.append(getTextColor().getName());
			builder.append("}{");
		}

		// replaceEach substitutes all characters in one pass, so backslashes introduced by the
		// replacements are not escaped again: "50% & more" becomes 50\% \& more.
		builder.append(StringUtils.replaceEach(text,
				new String[] { "\\", "%", "&", "$", "_", "#", "{", "}", "^", "~" },
				new String[] { "\\textbackslash{}", "\\%", "\\&", "\\$", "\\_", "\\#", "\\{", "\\}",
						"\\textasciicircum{}", "\\textasciitilde{}" }));

		// Groups close in the reverse order of opening: colour, italic, bold, then size.
		if (!ReportColors.BLACK.equals(getTextColor())) {
			builder.append("}");
		}

		if (isItalic()) {
			builder.append("}");
		}

		if (isBold()) {
			builder.append("}");
		}

		if (!ReportFontSize.NORMAL.equals(getFontSize())) {
			builder.append("}");
		}

		// Marks text as the last output, so the next doLineBreak writes a double backslash and a
		// following paragraph group first ends the line.
		justAfterText = true;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddSeparatorLine()
	 */
	@Override
	protected void doAddSeparatorLine() throws Exception {
		// Footer is checked before header, so a separator inside a footer sets the footer flag
		// even if a header block is also counted as open; outside both, a 1pt rule across the text
		// width is written at once.
		if (currentOpenedPageFooterBlocks > 0) {
			definedFooterSeparatorLine = true;
		} else if (currentOpenedPageHeaderBlocks > 0) {
			definedHeaderSeparatorLine = true;
		} else {
			getStringBuilder().append("\\rule{\\textwidth}{1pt}\n");
		}

		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddCurrentPageNumber()
	 */
	@Override
	protected void doAddCurrentPageNumber() throws Exception {
		// justAfterText is set as for text, so a following line break ends the line with a double
		// backslash.
		getStringBuilder().append("{\\thepage}");
		justAfterText = true;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doAddTotalPagesCount()
	 */
	@Override
	protected void doAddTotalPagesCount() throws Exception {
		// The LastPage label comes from the lastpage package loaded in the document head.
		getStringBuilder().append("\\pageref{LastPage}");
		justAfterText = true;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginPageHeaderLeft()
	 */
	@Override
	protected void doBeginPageHeaderLeft() throws Exception {
		// Each header and footer begin raises a counter read by isPageHeaderOrFooterOpened; the
		// matching end must close the brace and lower it, or later body content would keep being
		// dropped.
		getStringBuilder().append("\\lhead{");
		currentOpenedPageHeaderBlocks++;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndPageHeaderLeft()
	 */
	@Override
	protected void doEndPageHeaderLeft() throws Exception {
		getStringBuilder().append("}\n");
		currentOpenedPageHeaderBlocks--;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginPageHeaderCenter()
	 */
	@Override
	protected void doBeginPageHeaderCenter() throws Exception {
		getStringBuilder().append("\\chead{");
		currentOpenedPageHeaderBlocks++;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndPageHeaderCenter()
	 */
	@Override
	protected void doEndPageHeaderCenter() throws Exception {
		getStringBuilder().append("}\n");
		currentOpenedPageHeaderBlocks--;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginPageHeaderRight()
	 */
	@Override
	protected void doBeginPageHeaderRight() throws Exception {
		getStringBuilder().append("\\rhead{");
		currentOpenedPageHeaderBlocks++;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndPageHeaderRight()
	 */
	@Override
	protected void doEndPageHeaderRight() throws Exception {
		getStringBuilder().append("}\n");
		currentOpenedPageHeaderBlocks--;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginPageFooterLeft()
	 */
	@Override
	protected void doBeginPageFooterLeft() throws Exception {
		// Footer content is also wrapped in footnotesize, so each footer end closes two braces.
		getStringBuilder().append("\\lfoot{\\footnotesize{");
		currentOpenedPageFooterBlocks++;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndPageFooterLeft()
	 */
	@Override
	protected void doEndPageFooterLeft() throws Exception {
		getStringBuilder().append("}}\n");
		currentOpenedPageFooterBlocks--;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginPageFooterCenter()
	 */
	@Override
	protected void doBeginPageFooterCenter() throws Exception {
		getStringBuilder().append("\\cfoot{\\footnotesize{");
		currentOpenedPageFooterBlocks++;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndPageFooterCenter()
	 */
	@Override
	protected void doEndPageFooterCenter() throws Exception {
		getStringBuilder().append("}}\n");
		currentOpenedPageFooterBlocks--;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doBeginPageFooterRight()
	 */
	@Override
	protected void doBeginPageFooterRight() throws Exception {
		getStringBuilder().append("\\rfoot{\\footnotesize{");
		currentOpenedPageFooterBlocks++;
		justAfterText = false;
	}

	/**
	 * @see net.sf.garronia.core.ReportGenerator#doEndPageFooterRight()
	 */
	@Override
	protected void doEndPageFooterRight() throws Exception {
		getStringBuilder().append("}}\n");
		currentOpenedPageFooterBlocks--;
		justAfterText = false;
	}

	/**
	 * Checks if page header or footer block are opened.
	 * 
	 * @return true, if this page header or footer are opened.
	 */
	private boolean isPageHeaderOrFooterOpened() {
		// Nonzero counters mean output is going into a fancyhdr command argument, where body
		// structures are suppressed.
		return (currentOpenedPageFooterBlocks > 0 || currentOpenedPageHeaderBlocks > 0);
	}

	/**
	 * Defines and generates the block text alignment.
	 */
	private void defineAndGenerateBlockTextAlignment() {
		// Inside a table, alignment uses a brace group with a declaration instead of an
		// environment; outside, a center or flushright environment. Each case, including left
		// alignment, pushes one end entry for doEndGroup to pop.
		boolean insideTable = tableInfoStack.size() > 0;

		if (ReportTextAlignment.CENTER.equals(getTextAlignment())) {
			if (insideTable) {
				getStringBuilder().append("{\\centering ");
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(true, "\n\n}\n"));
			} else {
				getStringBuilder().append("\\begin{center}\n");
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(true, "\n\\end{center}\n\n"));
			}
		} else if (ReportTextAlignment.RIGHT.equals(getTextAlignment())) {
			if (insideTable) {
				getStringBuilder().append("{\\raggedleft ");
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(true, "\n\n}\n"));
			} else {
				getStringBuilder().append("\\begin{flushright}\n");
				shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(true, "\n\\end{flushright}\n\n"));
			}
		} else {
			shouldExplicitlyEndBlock.push(new TeXEndBlockInfo(false, null));
		}
	}
}
