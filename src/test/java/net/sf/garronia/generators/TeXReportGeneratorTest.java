/*
 * Unit tests that drive a LaTeX generator and compare its text with expected LaTeX. They cover the
 * head built from margins, paper format, charset, colors, font and language; escaped and styled
 * text; aligned groups; tables with spans, borders, row colors and a nested table; images; and
 * headers and footers declared in the head. Several tests clear the buffer partway through, so
 * each assertion covers only the output after that point.
 */
package net.sf.garronia.generators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.sf.garronia.core.ReportColor;
import net.sf.garronia.core.ReportColors;
import net.sf.garronia.core.ReportFontSize;
import net.sf.garronia.core.ReportGroupType;
import net.sf.garronia.core.ReportPaperFormat;
import net.sf.garronia.core.ReportTextAlignment;
import net.sf.garronia.core.charsets.ReportCharset;

import org.junit.Test;

public class TeXReportGeneratorTest {

	/**
	 * Every expected head repeats these lines after the input encoding. They end with one
	 * definecolor for black and one for white.
	 */
	private static final String PACKAGES = "\\usepackage{filecontents}\n\\usepackage{graphicx}\n\\usepackage{epsfig}\n"
			+ "\\usepackage{lastpage}\n\\usepackage{multirow}\n\\usepackage{longtable}\n\\usepackage{fancyhdr}\n"
			+ "\\pagestyle{fancy}\n\\fancyhf{}\n\\usepackage{color, colortbl}\n"
			+ "\\definecolor{black}{rgb}{0,0,0}\n\\definecolor{white}{rgb}{1,1,1}\n";

	private final TeXReportGenerator generator = new TeXReportGenerator();

	private final ReportColor gray = new ReportColor("gray", 128, 128, 128);

	private String text() {
		return generator.getStringBuilder().toString();
	}

	private void cell(int colspan, int rowspan, String text) throws Exception {
		generator.beginTableCell(colspan, rowspan);
		generator.addText(text);
		generator.endTableCell();
	}

	@Test
	public void writesTheDocumentHead() throws Exception {
		generator.beginDocument();
		generator.defineMargins(10, 20, 30, 40);
		generator.beginDocumentHead();
		generator.addColor(gray);
		generator.endDocumentHead();
		generator.beginDocumentBody();

		// Margins 10, 20, 30, 40 come out as 11, 22, 32, 43 px, written left, right, top, bottom.
		// Gray's 128 becomes 128/255 ≈ 0.502. With no charset set the input is latin1, and with no
		// font hint the head uses palatino.
		assertEquals("\\documentclass[10pt,a4paper]{article}\n"
				+ "\\usepackage[a4paper,includeheadfoot,left=11px,right=32px,top=22px,bottom=43px]{geometry}\n"
				+ "\\usepackage[T1]{fontenc}\n\\usepackage[latin1]{inputenc}\n" + PACKAGES
				+ "\\definecolor{gray}{rgb}{0.502,0.502,0.502}\n\\usepackage{palatino}\n\\usepackage[english]{babel}\n"
				+ "\\renewcommand{\\headrulewidth}{0.0pt}\n\\renewcommand{\\footrulewidth}{0.0pt}\n\\begin{document}\n",
				text());

		// The second generator checks the other choices: letter paper, utf8 input, a sans-serif
		// hint that changes the default family, german, and default margins of 50 shown as 54px.
		TeXReportGenerator letter = new TeXReportGenerator();
		letter.setPaperFormat(ReportPaperFormat.LETTER);
		letter.setReportCharset(ReportCharset.UTF8);
		letter.beginDocument();
		letter.beginDocumentHead();
		letter.hintFont(false);
		letter.hintLanguage("german");
		letter.endDocumentHead();

		assertEquals("\\documentclass[10pt,letterpaper]{article}\n"
				+ "\\usepackage[letterpaper,includeheadfoot,left=54px,right=54px,top=54px,bottom=54px]{geometry}\n"
				+ "\\usepackage[T1]{fontenc}\n\\usepackage[utf8]{inputenc}\n" + PACKAGES
				+ "\\usepackage{avant}\n\\renewcommand*{\\familydefault}{\\sfdefault}\n\\usepackage[german]{babel}\n",
				letter.getStringBuilder().toString());
	}

	@Test
	public void writesStyledTextAndAlignedGroups() throws Exception {
		generator.setFontSize(ReportFontSize.LARGE);
		generator.setBold(true);
		generator.setItalic(true);
		generator.setTextColor(gray);
		// Every special character here must be escaped, and the backslash, caret and tilde become
		// text commands. The expected output nests size, bold, italic and color in that order.
		generator.addText("a\\b % & $ _ # {} ^ ~");
		generator.setFontSize(ReportFontSize.NORMAL);
		generator.setBold(false);
		generator.setItalic(false);
		generator.setTextColor(ReportColors.BLACK);
		generator.setTextAlignment(ReportTextAlignment.CENTER);
		generator.beginGroup(ReportGroupType.PARAGRAPH, "p");
		generator.addText("c");
		generator.endGroup(ReportGroupType.PARAGRAPH);
		generator.setTextAlignment(ReportTextAlignment.RIGHT);
		generator.beginGroup(ReportGroupType.BLOCK, "b");
		generator.addText("r");
		generator.addLineBreak();
		generator.addLineBreak();
		generator.createLineSpaces(2);
		generator.endGroup(ReportGroupType.BLOCK);
		generator.addSeparatorLine();

		assertEquals("{\\large {\\bf {\\it \\textcolor{gray}{a\\textbackslash{}b \\% \\& \\$ "
				+ "\\_ \\# \\{\\} \\textasciicircum{} \\textasciitilde{}}}}}\\\\\n"
				+ "\\begin{center}\nc\n\\end{center}\n\n\n\n"
				+ "\\begin{flushright}\nr\\\\\n\n\n\\vspace*{0.1cm}\n\\vspace*{0.1cm}\n\n\\end{flushright}\n\n\n\n"
				+ "\\rule{\\textwidth}{1pt}\n", text());

		// Alignment stays RIGHT after the clear, which the table's column spec r shows. Inside a
		// cell, the block and inline groups become braced raggedleft and centering groups, not
		// environments.
		generator.getStringBuilder().setLength(0);
		generator.beginTable(1, null);
		generator.beginTableRow();
		generator.beginTableCell(1, 1);
		generator.beginGroup(ReportGroupType.BLOCK, "b");
		generator.addText("t");
		generator.createLineSpaces(1);
		generator.endGroup(ReportGroupType.BLOCK);
		generator.setTextAlignment(ReportTextAlignment.CENTER);
		generator.beginGroup(ReportGroupType.INLINE, "i");
		generator.addText("u");
		generator.endGroup(ReportGroupType.INLINE);

		assertEquals("\\begin{longtable}{r}\n{\\raggedleft t\n\n}\n\n\n{\\centering u\n\n}\n", text());
	}

	@Test
	public void writesTablesWithSpansBordersAndRowColors() throws Exception {
		Locale locale = Locale.getDefault();
		// Under a German locale, decimal widths such as 178.650px must still use a point.
		Locale.setDefault(Locale.GERMANY);
		ReportColor blue = new ReportColor("blue", 0, 0, 255);
		generator.setBorderWidth(1f);
		generator.setHeaderBackgroundColor(gray);
		generator.setEvenRowColor(gray);
		generator.setOddRowColor(blue);
		generator.beginTable(3, new int[] { 100, 100, 100 });
		generator.beginTableHeaderRow();
		generator.addTableHeaderCell("H1", 2);
		generator.addTableHeaderCell("H2", 1);
		generator.endTableHeaderRow();
		generator.beginTableRow();
		cell(1, 2, "R");
		cell(2, 1, "C");
		generator.endTableRow();
		generator.beginTableRow();
		cell(1, 1, "a");
		cell(1, 1, "b");
		generator.endTableRow();
		generator.beginTableRow();
		cell(1, 1, "x");
		generator.beginTableCell(1, 1);
		generator.setBorderWidth(null);
		generator.beginTable(1, null);
		generator.beginTableRow();
		cell(1, 1, "n");
		generator.endTableRow();
		generator.endTable();
		generator.endTableCell();
		cell(1, 1, "z");
		generator.endTableRow();
		generator.endTable();
		Locale.setDefault(locale);

		// Each width of 100 shows as 83px, and a two-column span as 178.650px. R spans two rows,
		// so its row gets an empty first cell, and R is written one row later with multirow -2.
		// The nested table begins after the border width is set to null, so it has no rules.
		assertEquals("\\begin{longtable}{|p{83px}|p{83px}|p{83px}|}\n\\hline \n"
				+ "\\rowcolor{gray}\\multicolumn{2}{|p{178.650px}|}{H1} & H2\\\\ \n\\hline \n"
				+ "\\rowcolor{blue} & \\multicolumn{2}{p{178.650px}}{C}\\\\ \n"
				+ "\\rowcolor{blue}\\multirow{-2}{*}{R} & a & b\\\\ \n\\hline \n"
				+ "\\rowcolor{gray}x & \\begin{tabular}{l}\n\\rowcolor{blue}n\\\\ \n\\end{tabular}\n\n & z\\\\ \n\\hline \n"
				+ "\\end{longtable}\n\n", text());
	}

	@Test
	public void writesEmbeddedAndLinkedImagesAndImageContainers() throws Exception {
		generator.addImage("%PDF".getBytes(StandardCharsets.US_ASCII), "my logo", 100, 50);
		generator.addLinkedImage("logo.pdf", 100);

		// The embedded image's name shows its space as _20. Its bytes go into a filecontents
		// block, which a write18 call turns into a temporary pdf with base64 -d. A size of 100 by
		// 50 becomes 86px by 43px.
		assertEquals("\\begin{filecontents*}{\\jobname-my_20logo.64}\nJVBERg==\n\\end{filecontents*}\n"
				+ "\\immediate\\write18{base64 -d \\jobname-my_20logo.64 > \\jobname-my_20logo-tmp.pdf}\n\n"
				+ "\\includegraphics[width=86px, height=43px]{\\jobname-my_20logo-tmp.pdf}\n\n"
				+ "\\includegraphics[width=86px]{logo.pdf}", text());

		generator.getStringBuilder().setLength(0);
		generator.beginGroup(ReportGroupType.BLOCK, "outer");
		generator.beginGroup(ReportGroupType.IMAGE_CONTAINER, "left");
		generator.addLinkedImage("l.pdf", 10);
		generator.endGroup(ReportGroupType.IMAGE_CONTAINER);
		generator.setTextAlignment(ReportTextAlignment.CENTER);
		generator.beginGroup(ReportGroupType.IMAGE_CONTAINER, "center");
		generator.addLinkedImage("c.pdf", 10);
		generator.endGroup(ReportGroupType.IMAGE_CONTAINER);
		generator.setTextAlignment(ReportTextAlignment.RIGHT);
		generator.beginGroup(ReportGroupType.IMAGE_CONTAINER, "right");
		generator.addLinkedImage("r.pdf", 10);
		generator.endGroup(ReportGroupType.IMAGE_CONTAINER);
		generator.endGroup(ReportGroupType.BLOCK);

		// A left image container is a bare l tabular. Center and right containers are wrapped in
		// center and flushright environments with c and r columns.
		assertEquals("\\begin{tabular}{l}\n\\includegraphics[width=8px]{l.pdf}\\end{tabular}\n\n\n\n"
				+ "\\begin{center}\n \\begin{tabular}{c}\n\\includegraphics[width=8px]{c.pdf}\\end{tabular}\n\n"
				+ "\n\\end{center}\n\n\n\n"
				+ "\\begin{flushright}\n\\begin{tabular}{r}\n\\includegraphics[width=8px]{r.pdf}\\end{tabular}\n\n"
				+ "\n\\end{flushright}\n\n\n\n\n\n", text());
	}

	@Test
	public void writesPageHeadersAndFootersInTheHead() throws Exception {
		generator.beginDocument();
		generator.beginDocumentHead();
		// Clearing after the head begins makes the expected text start at the header declarations.
		generator.getStringBuilder().setLength(0);
		generator.beginPageHeaderLeft();
		generator.addText("L");
		generator.endPageHeaderLeft();
		generator.beginPageHeaderCenter();
		generator.addCurrentPageNumber();
		generator.endPageHeaderCenter();
		generator.beginPageHeaderRight();
		generator.addTotalPagesCount();
		generator.endPageHeaderRight();
		generator.beginPageFooterLeft();
		generator.addText("F");
		generator.addSeparatorLine();
		generator.endPageFooterLeft();
		generator.beginPageFooterCenter();
		generator.beginTable(1, null);
		generator.beginTableRow();
		cell(1, 1, "");
		generator.endTableRow();
		generator.endTable();
		generator.endPageFooterCenter();
		generator.beginPageFooterRight();
		generator.addCurrentPageNumber();
		generator.addText("/");
		generator.addTotalPagesCount();
		generator.endPageFooterRight();
		generator.endDocumentHead();
		generator.beginDocumentBody();

		// Each part becomes one lhead to rfoot line, and footers are wrapped in footnotesize. The
		// separator in the left footer adds no rule there but sets the foot rule to 0.4pt, and the
		// table in the center footer leaves that footer empty.
		assertEquals("\\lhead{L}\n\\chead{{\\thepage}}\n\\rhead{\\pageref{LastPage}}\n\\lfoot{\\footnotesize{F}}\n"
				+ "\\cfoot{\\footnotesize{}}\n\\rfoot{\\footnotesize{{\\thepage}/\\pageref{LastPage}}}\n"
				+ "\\usepackage{palatino}\n\\usepackage[english]{babel}\n"
				+ "\\renewcommand{\\headrulewidth}{0.0pt}\n\\renewcommand{\\footrulewidth}{0.4pt}\n\\begin{document}\n",
				text());
	}

	@Test
	public void colspanPastTheColumnWidthsIsRefused() throws Exception {
		generator.beginTable(2, new int[] { 100, 100 });
		generator.beginTableRow();

		// A cell spanning three columns when only two widths are given is refused as soon as it
		// begins.
		assertThrows(IllegalArgumentException.class, () -> generator.beginTableCell(3, 1));
	}
}
