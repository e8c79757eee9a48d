package net.sf.garronia.core.charsets;

/**
 * The charsets of a report, with the LaTeX font and input encodings for each.
 */
public enum ReportCharset {
	LATIN1("T1", "latin1"), UTF8("T1", "utf8");

	/**
	 * The LaTeX font encoding.
	 */
	private final String laTeXFontEnc;

	/**
	 * The LaTeX input encoding.
	 */
	private final String laTeXInputEnc;

	private ReportCharset(String laTeXFontEnc, String laTeXInputEnc) {
		this.laTeXFontEnc = laTeXFontEnc;
		this.laTeXInputEnc = laTeXInputEnc;
	}

	/** Gets the LaTeX font encoding. */
	public String getLaTeXFontEnc() {
		return laTeXFontEnc;
	}

	/** Gets the LaTeX input encoding. */
	public String getLaTeXInputEnc() {
		return laTeXInputEnc;
	}
}
