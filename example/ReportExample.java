/*
 * Writes one small sales report with each of two generators by making the same calls, then saves
 * each generator's text to a file named after its extension. The write method keeps the
 * head-then-body order, puts the page footer in the head or the body as the generator asks, and
 * adds a bold title, a table with spanned cells and a separator line.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.sf.garronia.core.ReportGenerator;
import net.sf.garronia.core.ReportGroupType;
import net.sf.garronia.generators.CSVReportGenerator;
import net.sf.garronia.generators.TeXReportGenerator;

/**
 * Drives both generators through the same calls and writes report.csv and report.tex.
 */
public class ReportExample {

	public static void main(String[] args) throws Exception {
		// Each format gets its own generator, so neither run shares text or style state with the
		// other.
		for (ReportGenerator generator : new ReportGenerator[] { new CSVReportGenerator(), new TeXReportGenerator() }) {
			write(generator);
			String fileName = "report." + generator.getFileExtension();
			// the TeX head declares latin1 input when no charset is set
			Files.write(Paths.get(fileName), generator.getStringBuilder().toString().getBytes(StandardCharsets.ISO_8859_1));
			System.out.println("wrote " + fileName);
		}
	}

	/**
	 * Margins are set before the head begins because a generator may read them there.
	 */
	private static void write(ReportGenerator generator) throws Exception {
		generator.beginDocument();
		generator.defineMargins(40, 40, 40, 40);
		generator.beginDocumentHead();
		generator.hintLanguage("english");
		// Only one of this check and the one after the head can be true, so the footer is written
		// once: either in the head or at the start of the body.
		if (generator.isHeaderAndFooterDeclarationAtDocumentHead()) {
			footer(generator);
		}
		generator.endDocumentHead();
		generator.beginDocumentBody();
		if (!generator.isHeaderAndFooterDeclarationAtDocumentHead()) {
			footer(generator);
		}

		// Bold is generator state that later text reads, so it is turned off after the title to
		// keep the table text plain.
		generator.setBold(true);
		generator.beginGroup(ReportGroupType.BLOCK, "title");
		generator.addText("Sales by region");
		generator.endGroup(ReportGroupType.BLOCK);
		generator.setBold(false);

		generator.beginTable(3, new int[] { 150, 150, 150 });
		generator.beginTableHeaderRow();
		generator.addTableHeaderCell("Region", 1);
		generator.addTableHeaderCell("Quarter", 1);
		generator.addTableHeaderCell("Sales", 1);
		generator.endTableHeaderRow();
		// South spans two rows, so the next row gives only Q2 and 90 toward the three columns.
		// Total spans two columns, which puts 270 in the third.
		row(generator, 1, 1, "North", "Q1", "100");
		row(generator, 1, 2, "South", "Q1", "80");
		row(generator, 1, 1, "Q2", "90");
		row(generator, 2, 1, "Total", "270");
		generator.endTable();
		generator.addSeparatorLine();

		generator.endDocumentBody();
		generator.endDocument();
	}

	private static void footer(ReportGenerator generator) throws Exception {
		generator.beginPageFooterLeft();
		generator.addText("Page ");
		generator.addCurrentPageNumber();
		generator.addText(" of ");
		generator.addTotalPagesCount();
		generator.endPageFooterLeft();
	}

	/** Writes a row whose first cell spans the given columns and rows. */
	private static void row(ReportGenerator generator, int firstColspan, int firstRowspan, String... texts)
			throws Exception {
		generator.beginTableRow();
		for (int i = 0; i < texts.length; i++) {
			generator.beginTableCell(i == 0 ? firstColspan : 1, i == 0 ? firstRowspan : 1);
			generator.addText(texts[i]);
			generator.endTableCell();
		}
		generator.endTableRow();
	}
}
