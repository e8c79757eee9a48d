/*
 * Holds per-table state: the row spans that still pad later rows, and flags marking whether the
 * next header or data cell is the first in its row.
 */
package net.sf.garronia.generators;

import java.util.LinkedList;

@SuppressWarnings("javadoc")
class CSVTableInfo {
    final LinkedList<SpanInfo> rowSpanList;
    boolean firstTableHeaderElement;
    boolean firstTableRowElement;

    public CSVTableInfo() {
        this.rowSpanList = new LinkedList<SpanInfo>();
    }
}
