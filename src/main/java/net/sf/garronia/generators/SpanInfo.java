/*
 * Tracks a cell spanning several rows; colSpan is the number of separators it pads, and
 * remainingRows counts down once per finished row.
 */
package net.sf.garronia.generators;

@SuppressWarnings("javadoc")
class SpanInfo {
    int rowSpan;
    int colSpan;
    int remainingRows;

    SpanInfo(int rowSpan, int colSpan) {
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.remainingRows = rowSpan;
    }

    boolean decRemainingRows() {
        if (this.remainingRows > 0) {
            this.remainingRows--;
        }

        // Returns false once the count reaches zero, which tells the caller to drop the span; the
        // count never goes below zero.
        return this.remainingRows > 0;
    }
}
