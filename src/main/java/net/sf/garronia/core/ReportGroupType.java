package net.sf.garronia.core;

/**
 * The kinds of group a report's content is put in.
 */
public enum ReportGroupType {
	BLOCK, PARAGRAPH, INLINE, IMAGE_CONTAINER
}
