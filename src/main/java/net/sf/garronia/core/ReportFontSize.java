package net.sf.garronia.core;

/**
 * The font sizes of report text.
 */
public enum ReportFontSize {
	HUGE, EXTRA_LARGE, LARGE, NORMAL, SMALL, EXTRA_SMALL, TINY
}
