package net.sf.garronia.core;

/**
 * A named color of a report, with red, green and blue from 0 to 255.
 */
public class ReportColor {

	/**
	 * The color name.
	 */
	private final String name;

	/**
	 * The red component.
	 */
	private final int red;

	/**
	 * The green component.
	 */
	private final int green;

	/**
	 * The blue component.
	 */
	private final int blue;

	/**
	 * Creates a color from its name and its red, green and blue components.
	 */
	public ReportColor(String name, int red, int green, int blue) {
		this.name = name;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	/** Gets the color name. */
	public String getName() {
		return name;
	}

	/** Gets the red component. */
	public int getRed() {
		return red;
	}

	/** Gets the green component. */
	public int getGreen() {
		return green;
	}

	/** Gets the blue component. */
	public int getBlue() {
		return blue;
	}
}
