/*
 * Turns the generator's document callbacks into comma-separated text: each table row becomes one
 * line, cells are joined by the separator, and text inside tables is wrapped in double quotes. A
 * stack of per-table state follows the innermost open table, holding first-cell flags and the row
 * spans that still need padding. Text written while a footer section is open goes to that footer's
 * own buffer instead of the main one, and doEndDocument appends the three footers as a last line.
 * Page headers, fonts, colors, margins and line breaks produce no output, and image calls throw.
 */
package net.sf.garronia.generators;

import java.util.ArrayList;
import java.util.Stack;

import net.sf.garronia.core.ReportColor;
import net.sf.garronia.core.ReportGenerator;
import net.sf.garronia.core.ReportGroupType;

import org.apache.commons.lang3.StringUtils;

/**
 * Report generator responsible for building CSV reports.
 */
public class CSVReportGenerator extends ReportGenerator {

    private static final String CSV_FILE_FORMAT = "csv";
    /**
     * Returned by getSeparator, which a subclass may override to pick another separator.
     */
    protected static final String DEFAULT_SEPARATOR = ",";

    /**
     * Holds one entry per open table, with the innermost on top. Table callbacks peek at it, so
     * doBeginTable must run first, or Stack.peek throws EmptyStackException.
     */
    private Stack<CSVTableInfo> tableInfoStack = new Stack<CSVTableInfo>();

    private CSVFooterBuilder leftFooter;
    private CSVFooterBuilder centralFooter;
    private CSVFooterBuilder rightFooter;

    /**
     * Read once from getSeparator in the constructor, so later changes to what getSeparator
     * returns have no effect.
     */
    private final String curSeparator;

    protected String getSeparator() {
        return DEFAULT_SEPARATOR;
    }

    /**
     * @see net.sf.garronia.core.ReportGenerator#ReportGenerator()
     */
    public CSVReportGenerator() {
        this.leftFooter = new CSVFooterBuilder();
        this.centralFooter = new CSVFooterBuilder();
        this.rightFooter = new CSVFooterBuilder();
        this.curSeparator = getSeparator();
    }

    @Override
    public void release() {
        // Clears table state and drops the footer buffers, so footer text written before release
        // is not emitted by a later doEndDocument.
        super.release();
        this.tableInfoStack.clear();
        this.leftFooter.release();
        this.centralFooter.release();
        this.rightFooter.release();
    }

    public String getFileExtension() {
        return CSV_FILE_FORMAT;
    }

    /**
     * Both image flags are false, and every image method throws UnsupportedOperationException.
     */
    public boolean supportImages() {
        return false;
    }

    public boolean supportImagesOfJarFilesOrURLs() {
        return false;
    }

    public boolean isHeaderAndFooterDeclarationAtDocumentHead() {
        return false;
    }

    protected void doBeginDocument() throws Exception {
    }

    protected void doEndDocument() throws Exception {
        // Writes the footers as one final line in left, center, right order. A footer that was
        // never begun contributes an empty string, so with no footers the line is just two
        // separators.
        this.getStringBuilder().append(this.leftFooter.toString());
        this.getStringBuilder().append(curSeparator);
        this.getStringBuilder().append(this.centralFooter.toString());
        this.getStringBuilder().append(curSeparator);
        this.getStringBuilder().append(this.rightFooter.toString());
        this.getStringBuilder().append('\n');
    }

    protected void doBeginDocumentHead() throws Exception {
        // not used
    }

    protected void doAddColor(ReportColor color) throws Exception {
        // not used
    }

    protected void doHintFont(boolean serifedFont) throws Exception {
        // not used
    }

    protected void doHintLanguage(String language) throws Exception {
        // not used
    }

    protected void doDefineMargins(int left, int top, int right, int bottom) throws Exception {
        // not used
    }

    protected void doEndDocumentHead() throws Exception {
        // not used
    }

    protected void doBeginDocumentBody() throws Exception {
        // not used
    }

    protected void doEndDocumentBody() throws Exception {
        // not used
    }

    protected void doBeginTable(int totalColumns, int[] colIndexWidth) throws Exception {
        // Starts each table on a fresh line in whichever buffer is currently the target.
        this.getStringBuilderToUse().append("\n");
        this.tableInfoStack.push(new CSVTableInfo());
    }

    protected void doEndTable() throws Exception {
        this.tableInfoStack.pop();
    }

    protected void doBeginTableHeaderRow() throws Exception {
        CSVTableInfo tableInfo = this.tableInfoStack.peek();
        // Suppresses the separator before the first cell of the header row.
        tableInfo.firstTableHeaderElement = true;
    }

    protected void doAddTableHeaderCell(String columnName, int colspan) throws Exception {
        CSVTableInfo tableInfo = this.tableInfoStack.peek();
        // Every cell after the first is preceded by one separator; e.g. header cells A and then B
        // with colspan 2 give "A",,"B".
        if (tableInfo.firstTableHeaderElement == false) {
            this.getStringBuilderToUse().append(curSeparator);
        }
        // As in data rows, a cell spanning columns puts its name in the last of them.
        for (int i = 0; i < colspan - 1; i++) {
            this.getStringBuilderToUse().append(curSeparator);
        }
        this.doAddText(columnName);
        tableInfo.firstTableHeaderElement = false;
    }

    protected void doEndTableHeaderRow() throws Exception {
        this.getStringBuilderToUse().append("\n");
    }

    protected void doBeginTableRow() throws Exception {
        CSVTableInfo tableInfo = this.tableInfoStack.peek();
        tableInfo.firstTableRowElement = true;
    }

    protected void doBeginTableCell(int colspan, int rowspan) throws Exception {
        CSVTableInfo tableInfo = this.tableInfoStack.peek();
        // At the first cell of a row, adds colSpan separators for every row span still active from
        // earlier rows; e.g. one active span with colspan 2 puts two separators before the first
        // cell.
        if (tableInfo.firstTableRowElement) {
            for (SpanInfo spanInfo : tableInfo.rowSpanList) {
                for (int i = 0; i < spanInfo.colSpan; i++) {
                    this.getStringBuilderToUse().append(curSeparator);
                }
            }
        } else {
            this.getStringBuilderToUse().append(curSeparator);
        }

        // The span starts with remainingRows equal to rowspan, and doEndTableRow of this same row
        // already counts it down, so only the next rowspan - 1 rows are padded; e.g. rowspan 3
        // pads two rows.
        if (rowspan > 1) {
            tableInfo.rowSpanList.add(new SpanInfo(rowspan, colspan));
        }

        // A cell after the first with colspan 3 emits three separators in all before its text.
        if (colspan > 1) {
            for (int i = 0; i < colspan - 1; i++) {
                this.getStringBuilderToUse().append(curSeparator);
            }
        }
        tableInfo.firstTableRowElement = false;
    }

    protected void doEndTableCell() throws Exception {
        // not used
    }

    protected void doEndTableRow() throws Exception {
        // Ends the line, then counts every active row span down by one row.
        this.getStringBuilderToUse().append("\n");

        // Removals are collected and applied after the loop, because removing from the LinkedList
        // while iterating it with for-each would throw ConcurrentModificationException.
        ArrayList<SpanInfo> spansToRemove = null;
        for (SpanInfo span : this.tableInfoStack.peek().rowSpanList) {
            if (!span.decRemainingRows()) {
                if (spansToRemove == null) {
                    spansToRemove = new ArrayList<SpanInfo>();
                }
                spansToRemove.add(span);
            }
        }

        if (spansToRemove != null) {
            this.tableInfoStack.peek().rowSpanList.removeAll(spansToRemove);
        }
    }

    protected void doBeginGroup(ReportGroupType type, String name) throws Exception {
        // Block groups outside any table are set off by line breaks, while inside a table they add
        // nothing, which keeps each row on one line.
        if (ReportGroupType.BLOCK.equals(type) && this.tableInfoStack.size() == 0) {
            this.getStringBuilderToUse().append("\n");
        }
    }

    protected void doEndGroup(ReportGroupType type) throws Exception {
        if (ReportGroupType.BLOCK.equals(type) && this.tableInfoStack.size() == 0) {
            this.getStringBuilderToUse().append("\n");
        }
    }

    protected void doAddImage(byte[] img, String imgName, int width) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected void doAddImage(byte[] img, String imgName, int width, int height) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected void doAddLinkedImage(String imgLink, int width) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected void doAddLinkedImage(String imgLink, int width, int height) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected void doCreateLineSpaces(int n) throws Exception {
        // not used
    }

    protected void doLineBreak() throws Exception {
        // not used
    }

    protected void doAddText(String text) throws Exception {
        // Inside a table, text is quoted so that separators in it stay in one field. Embedded
        // double quotes are removed rather than escaped, both inside and outside tables.
        if (this.tableInfoStack.size() > 0) {
            this.getStringBuilderToUse().append('\"');
        }
        this.getStringBuilderToUse().append(StringUtils.remove(text, "\""));
        if (this.tableInfoStack.size() > 0) {
            this.getStringBuilderToUse().append('\"');
        }
    }

    protected void doAddSeparatorLine() throws Exception {
        // A separator line becomes a bare newline.
        this.getStringBuilderToUse().append("\n");
    }

    protected void doAddCurrentPageNumber() throws Exception {
        // Both page counters are written as the literal text 1, quoted when inside a table.
        this.doAddText("1");
    }

    protected void doAddTotalPagesCount() throws Exception {
        this.doAddText("1");
    }

    protected void doBeginPageHeaderLeft() throws Exception {
    }

    protected void doEndPageHeaderLeft() throws Exception {
    }

    protected void doBeginPageHeaderCenter() throws Exception {
    }

    protected void doEndPageHeaderCenter() throws Exception {
    }

    protected void doBeginPageHeaderRight() throws Exception {
    }

    protected void doEndPageHeaderRight() throws Exception {
    }

    protected void doBeginPageFooterLeft() throws Exception {
        // Opening a footer gives it a new empty buffer, which discards earlier content, and sends
        // later text there until the matching end call.
        this.leftFooter.initCreation();
    }

    protected void doEndPageFooterLeft() throws Exception {
        this.leftFooter.endCreation();
    }

    protected void doBeginPageFooterCenter() throws Exception {
        this.centralFooter.initCreation();
    }

    protected void doEndPageFooterCenter() throws Exception {
        this.centralFooter.endCreation();
    }

    protected void doBeginPageFooterRight() throws Exception {
        this.rightFooter.initCreation();
    }

    protected void doEndPageFooterRight() throws Exception {
        this.rightFooter.endCreation();
    }

    private StringBuilder getStringBuilderToUse() {
        // Checks left, then right, then center, so if several footers are open at once the left
        // one wins; with none open, output goes to the inherited buffer.
        if (this.leftFooter.isOpened()) {
            return this.leftFooter.getStringBuilder();
        }

        if (this.rightFooter.isOpened()) {
            return this.rightFooter.getStringBuilder();
        }

        if (this.centralFooter.isOpened()) {
            return this.centralFooter.getStringBuilder();
        }

        return this.getStringBuilder();
    }

}
