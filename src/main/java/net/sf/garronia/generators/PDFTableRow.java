/*
 * Lays out one table row as cells placed left to right from a starting x, and tracks the row's top
 * y and its height, taken as the tallest cell's needed height. The height is computed once and
 * cached until reset. The copy constructor builds an empty row with the same cell positions and
 * widths at a new y.
 */
package net.sf.garronia.generators;

import java.util.ArrayList;

class PDFTableRow {
	private float initialY;
	private float neededHeight;
	private boolean definedNeededHeight;
	private final ArrayList<PDFTableCell> cells;
	private boolean containsTable = false;

	PDFTableRow(int totalColumns, float initialX, float initialY, float pageWidth, int[] columnWidth) {
		this.initialY = initialY;
		// Without explicit widths each cell gets pageWidth / totalColumns rounded, e.g. 500 over 3
		// gives 167, so three cells span 501; with widths, columnWidth needs at least totalColumns
		// entries.
		int averageWidth = Math.round(pageWidth / totalColumns);
		float curX = initialX;
		this.cells = new ArrayList<>();

		for (int i = 0; i < totalColumns; i++) {
			int cellWidth = columnWidth != null ? columnWidth[i] : averageWidth;
			cells.add(new PDFTableCell(curX, cellWidth));
			curX += cellWidth;
		}

		definedNeededHeight = false;
		neededHeight = 0;
	}

	PDFTableRow(PDFTableRow row, float initialY) {
		this.initialY = initialY;
		this.cells = new ArrayList<>();
		for (PDFTableCell cell : row.cells) {
			cells.add(new PDFTableCell(cell.getInitialX(), cell.getMaxWidth()));
		}
		definedNeededHeight = false;
		neededHeight = 0;
	}

	void reset(float initialY) {
		for (PDFTableCell cell : cells) {
			cell.reset();
		}

		definedNeededHeight = false;
		containsTable = false;
		neededHeight = 0;
		this.initialY = initialY;
	}

	/**
	 * The first call caches the maximum, so cell content added afterwards is not reflected until
	 * reset clears the flag.
	 */
	float getNeededHeight() {
		if (!definedNeededHeight) {
			neededHeight = 0;
			definedNeededHeight = true;
			for (PDFTableCell cell : cells) {
				if (cell.getNeededHeight() > neededHeight) {
					neededHeight = cell.getNeededHeight();
				}
			}
		}

		return neededHeight;
	}

	PDFTableCell getCell(int index) {
		if (index >= cells.size()) {
			throw new IllegalArgumentException("Index beyond the total.");
		}
		return cells.get(index);
	}

	ArrayList<PDFTableCell> getCells() {
		return cells;
	}

	float getInitialY() {
		return initialY;
	}

	void setContainsTable() {
		containsTable = true;
	}

	boolean containsTable() {
		return containsTable;
	}
}
