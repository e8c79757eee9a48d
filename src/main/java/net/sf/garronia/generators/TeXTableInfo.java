package net.sf.garronia.generators;

import java.util.LinkedList;

/**
 * The state of an open LaTeX table.
 */
class TeXTableInfo {

	/**
	 * The column widths, or null.
	 */
	private final int[] columnWidth;

	/**
	 * The border width, or null if there is no border.
	 */
	private final Float borderWidth;

	/**
	 * The total number of columns.
	 */
	private final int totalColumns;

	/**
	 * The spans of the current cell and of the cells spanning into later rows.
	 */
	private final LinkedList<TeXSpanInfo> spanList = new LinkedList<TeXSpanInfo>();

	/**
	 * The column of the next header cell.
	 */
	private int currentTableHeaderElement;

	/**
	 * The column of the next row cell.
	 */
	private int currentTableRowElement;

	/**
	 * The number of row lines begun, which picks even or odd row colors.
	 */
	private int currentTableLineCounter;

	/**
	 * Instantiates a new table info.
	 * 
	 * @param columnWidth
	 * the column widths, or null
	 * @param borderWidth
	 * the border width, or null if there is no border
	 * @param totalColumns
	 * the total number of columns
	 */
	TeXTableInfo(int[] columnWidth, Float borderWidth, int totalColumns) {
		this.columnWidth = columnWidth;
		this.borderWidth = borderWidth;
		this.totalColumns = totalColumns;
	}

	/**
	 * Gets the column widths.
	 * 
	 * @return the column widths, or null
	 */
	int[] getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Gets the border width.
	 * 
	 * @return the border width, or null if there is no border
	 */
	Float getBorderWidth() {
		return borderWidth;
	}

	/**
	 * Gets the total number of columns.
	 * 
	 * @return the total number of columns
	 */
	int getTotalColumns() {
		return totalColumns;
	}

	/**
	 * Gets the span list.
	 * 
	 * @return the span list
	 */
	LinkedList<TeXSpanInfo> getSpanList() {
		return spanList;
	}

	/**
	 * Starts the header cell count again.
	 */
	void clearCurrentTableHeaderElement() {
		currentTableHeaderElement = 0;
	}

	/**
	 * Gets the column of the next header cell.
	 * 
	 * @return the column
	 */
	int getCurrentTableHeaderElement() {
		return currentTableHeaderElement;
	}

	/**
	 * Counts a header cell.
	 * 
	 * @param colspan
	 * the columns the cell spans
	 */
	void incCurrentTableHeaderElement(int colspan) {
		currentTableHeaderElement += colspan;
	}

	/**
	 * Starts the row cell count again.
	 */
	void resetCurrentTableRowElement() {
		currentTableRowElement = 0;
	}

	/**
	 * Gets the column of the next row cell.
	 * 
	 * @return the column
	 */
	int getCurrentTableRowElement() {
		return currentTableRowElement;
	}

	/**
	 * Counts a row cell.
	 * 
	 * @param colspan
	 * the columns the cell spans
	 */
	void incCurrentTableRowElement(int colspan) {
		currentTableRowElement += colspan;
	}

	/**
	 * Checks whether the next row cell is the first of its row.
	 * 
	 * @return true, if it is
	 */
	boolean isFirstTableRowElement() {
		return currentTableRowElement == 0;
	}

	/**
	 * Counts a row line.
	 */
	void incCurrentTableLineCounter() {
		currentTableLineCounter++;
	}

	/**
	 * Gets the number of row lines begun.
	 * 
	 * @return the line counter
	 */
	int getCurrentTableLineCounter() {
		return currentTableLineCounter;
	}
}
