package net.sf.garronia.generators;

/**
 * The span of a LaTeX table cell; the text of a cell spanning several rows is held until the last row of the span.
 */
class TeXSpanInfo extends SpanInfo {

	/**
	 * The alignment string of the cell when it spans several columns.
	 */
	private final String alignmentStringForColSpanedCell;

	/**
	 * The held text of the cell.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();

	/**
	 * Indicates whether the cell text goes to {@link #stringBuilder}.
	 */
	private boolean useStringBuilder;

	/**
	 * Instantiates a new span info.
	 * 
	 * @param rowSpan
	 * the row span
	 * @param colSpan
	 * the column span
	 * @param alignmentStringForColSpanedCell
	 * the alignment string of the cell when it spans several columns
	 */
	TeXSpanInfo(int rowSpan, int colSpan, String alignmentStringForColSpanedCell) {
		super(rowSpan, colSpan);
		this.alignmentStringForColSpanedCell = alignmentStringForColSpanedCell;
		this.useStringBuilder = rowSpan > 1;
	}

	/**
	 * Gets the row span.
	 * 
	 * @return the row span
	 */
	int getRowSpan() {
		return rowSpan;
	}

	/**
	 * Gets the column span.
	 * 
	 * @return the column span
	 */
	int getColSpan() {
		return colSpan;
	}

	/**
	 * Gets the rows that the span still covers, the current one included.
	 * 
	 * @return the remaining rows
	 */
	int getRemainingRows() {
		return remainingRows;
	}

	/**
	 * Gets the alignment string of the cell when it spans several columns.
	 * 
	 * @return the alignment string
	 */
	String getAlignmentStringForColSpanedCell() {
		return alignmentStringForColSpanedCell;
	}

	/**
	 * Gets the held text of the cell.
	 * 
	 * @return the string builder
	 */
	StringBuilder getStringBuilder() {
		return stringBuilder;
	}

	/**
	 * Checks whether the cell text goes to {@link #getStringBuilder()}.
	 * 
	 * @return true, if it does
	 */
	boolean getUseStringBuilder() {
		return useStringBuilder;
	}

	/**
	 * Stops sending the cell text to {@link #getStringBuilder()}.
	 */
	void doneWithStringBuilder() {
		useStringBuilder = false;
	}
}
