package net.sf.garronia.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The colors every report knows.
 */
public final class ReportColors {

	/**
	 * Black.
	 */
	public static final ReportColor BLACK = new ReportColor("black", 0, 0, 0);

	/**
	 * White.
	 */
	public static final ReportColor WHITE = new ReportColor("white", 255, 255, 255);

	/**
	 * The colors defined in every document head.
	 */
	public static final List<ReportColor> DEFINED_COLORS = Collections.unmodifiableList(Arrays.asList(BLACK, WHITE));

	private ReportColors() {
	}
}
