/*
 * Unit tests that drive a CSV generator call by call and compare its whole text with an expected
 * string. The helpers open and close a document and write rows of single cells. Tests that skip
 * the helpers check table output alone, with no document lines around it. Together the tests pin
 * down quoting, padding for spans, the footer line that ends a document, what release clears, and
 * the use of a subclass's separator.
 */
package net.sf.garronia.generators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import net.sf.garronia.core.ReportGroupType;

import org.junit.Test;

public class CSVReportGeneratorTest {

    private final CSVReportGenerator generator = new CSVReportGenerator();

    /**
     * The expected strings show that these head calls add no text.
     */
    private void beginBody(CSVReportGenerator gen) throws Exception {
        gen.beginDocument();
        gen.beginDocumentHead();
        gen.hintLanguage("english");
        gen.endDocumentHead();
        gen.beginDocumentBody();
    }

    private void end(CSVReportGenerator gen) throws Exception {
        gen.endDocumentBody();
        gen.endDocument();
    }

    private void row(CSVReportGenerator gen, String... texts) throws Exception {
        gen.beginTableRow();
        for (String text : texts) {
            cell(gen, 1, 1, text);
        }
        gen.endTableRow();
    }

    private void cell(CSVReportGenerator gen, int colspan, int rowspan, String text) throws Exception {
        gen.beginTableCell(colspan, rowspan);
        gen.addText(text);
        gen.endTableCell();
    }

    @Test
    public void writesTextGroupsTablesAndSeparators() throws Exception {
        beginBody(generator);
        generator.addText("Report");
        generator.beginGroup(ReportGroupType.BLOCK, "title");
        generator.addText("Title");
        generator.endGroup(ReportGroupType.BLOCK);
        generator.beginTable(2, null);
        generator.beginTableHeaderRow();
        generator.addTableHeaderCell("Name", 1);
        generator.addTableHeaderCell("Qty", 1);
        generator.endTableHeaderRow();
        row(generator, "say \"hi\"", "2");
        row(generator, "b", "3");
        generator.endTable();
        generator.addSeparatorLine();
        end(generator);

        // The quotes inside say "hi" are dropped and every field is quoted. The closing ,, line
        // has the same form as the next test's footer line, here with all three footers empty.
        assertEquals("Report\nTitle\n\n\"Name\",\"Qty\"\n\"say hi\",\"2\"\n\"b\",\"3\"\n\n,,\n",
                generator.getStringBuilder().toString());
    }

    @Test
    public void pageFootersEndTheDocumentAsOneLine() throws Exception {
        beginBody(generator);
        generator.beginPageFooterLeft();
        generator.addText("Page ");
        generator.addCurrentPageNumber();
        generator.addText(" of ");
        generator.addTotalPagesCount();
        generator.endPageFooterLeft();
        generator.beginPageFooterCenter();
        generator.addText("Center");
        generator.endPageFooterCenter();
        generator.beginPageFooterRight();
        generator.addText("Right");
        generator.endPageFooterRight();
        generator.addText("Body");
        generator.addSeparatorLine();
        end(generator);

        // The footers are not written where they are declared but after the body, joined by the
        // separator. Both the page number and the page count come out as 1.
        assertEquals("Body\nPage 1 of 1,Center,Right\n", generator.getStringBuilder().toString());
    }

    @Test
    public void rowspanPadsOnlyLaterRowsAndColspanPutsTextLast() throws Exception {
        generator.beginTable(3, null);
        generator.beginTableHeaderRow();
        generator.addTableHeaderCell("H", 2);
        generator.addTableHeaderCell("I", 1);
        generator.endTableHeaderRow();
        generator.beginTableRow();
        cell(generator, 1, 1, "A");
        cell(generator, 2, 2, "B");
        generator.endTableRow();
        row(generator, "C");
        row(generator, "D", "E", "F");
        generator.endTable();

        // H spans two columns, so one empty field comes before it. B spans two columns and two
        // rows, so its own row has an empty field before B, and the next row gets two empty fields
        // ahead of C. By the third row the span is used up and D, E, F fill the row normally.
        assertEquals("\n,\"H\",\"I\"\n\"A\",,\"B\"\n,,\"C\"\n\"D\",\"E\",\"F\"\n",
                generator.getStringBuilder().toString());
    }

    @Test
    public void nestedTableKeepsQuotingAndBlocksInTablesAddNoBlankLines() throws Exception {
        generator.beginTable(2, null);
        generator.beginTableRow();
        cell(generator, 1, 1, "x");
        generator.beginTableCell(1, 1);
        generator.beginTable(1, null);
        row(generator, "y");
        generator.endTable();
        generator.beginGroup(ReportGroupType.BLOCK, "b");
        generator.addText("z");
        generator.endGroup(ReportGroupType.BLOCK);
        generator.endTableCell();
        generator.endTableRow();
        generator.endTable();

        // The inner table's field y keeps its quotes, and the block z inside the cell adds no
        // blank line.
        assertEquals("\n\"x\",\n\"y\"\n\"z\"\n", generator.getStringBuilder().toString());
    }

    @Test
    public void releaseLetsTheGeneratorWriteAnotherDocument() throws Exception {
        beginBody(generator);
        generator.beginPageFooterLeft();
        generator.addText("L");
        generator.endPageFooterLeft();
        generator.beginTable(1, null);
        generator.addText("first");
        generator.release();

        beginBody(generator);
        generator.addText("Two");
        generator.addSeparatorLine();
        end(generator);

        // The second document shows neither footer L nor the first table's text, so release leaves
        // nothing that the next document would print.
        assertEquals("Two\n,,\n", generator.getStringBuilder().toString());
    }

    @Test
    public void subclassSeparatorIsUsedEverywhere() throws Exception {
        CSVReportGenerator semicolon = new CSVReportGenerator() {
            @Override
            protected String getSeparator() {
                return ";";
            }
        };
        beginBody(semicolon);
        semicolon.beginTable(2, null);
        semicolon.beginTableHeaderRow();
        semicolon.addTableHeaderCell("h1", 1);
        semicolon.addTableHeaderCell("h2", 1);
        semicolon.endTableHeaderRow();
        semicolon.beginTableRow();
        cell(semicolon, 2, 1, "a");
        semicolon.endTableRow();
        semicolon.endTable();
        end(semicolon);

        // Cell a spans both columns, so it follows one empty field. The closing ;; line shows that
        // the overridden separator also joins the empty footers.
        assertEquals("\n\"h1\";\"h2\"\n;\"a\"\n;;\n", semicolon.getStringBuilder().toString());
    }

    @Test
    public void everyImageCallIsUnsupported() {
        assertThrows(UnsupportedOperationException.class, () -> generator.addImage(new byte[1], "i", 10));
        assertThrows(UnsupportedOperationException.class, () -> generator.addImage(new byte[1], "i", 10, 20));
        assertThrows(UnsupportedOperationException.class, () -> generator.addLinkedImage("i.pdf", 10));
        assertThrows(UnsupportedOperationException.class, () -> generator.addLinkedImage("i.pdf", 10, 20));
    }

}
