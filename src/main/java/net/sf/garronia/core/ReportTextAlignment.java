package net.sf.garronia.core;

/**
 * The alignments of report text.
 */
public enum ReportTextAlignment {
	LEFT, CENTER, RIGHT
}
