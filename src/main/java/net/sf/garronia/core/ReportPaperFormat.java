package net.sf.garronia.core;

/**
 * The paper formats of a report.
 */
public enum ReportPaperFormat {
	A4("a4paper"), LETTER("letterpaper");

	/**
	 * The LaTeX name of the format.
	 */
	private final String teXName;

	private ReportPaperFormat(String teXName) {
		this.teXName = teXName;
	}

	/** Gets the LaTeX name of the format. */
	public String getTeXName() {
		return teXName;
	}
}
