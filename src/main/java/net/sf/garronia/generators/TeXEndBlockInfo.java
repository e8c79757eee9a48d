package net.sf.garronia.generators;

/**
 * Tells how a LaTeX block opened by a group is ended.
 */
class TeXEndBlockInfo {

	/**
	 * Indicates whether the block must be explicitly ended.
	 */
	private final boolean shouldExplicitlyEnd;

	/**
	 * The string that ends the block.
	 */
	private final String endString;

	/**
	 * Instantiates a new end block info.
	 * 
	 * @param shouldExplicitlyEnd
	 * whether the block must be explicitly ended
	 * @param endString
	 * the string that ends the block
	 */
	TeXEndBlockInfo(boolean shouldExplicitlyEnd, String endString) {
		this.shouldExplicitlyEnd = shouldExplicitlyEnd;
		this.endString = endString;
	}

	/**
	 * Checks whether the block must be explicitly ended.
	 * 
	 * @return true, if it must
	 */
	boolean shouldExplicitlyEnd() {
		return shouldExplicitlyEnd;
	}

	/**
	 * Gets the string that ends the block.
	 * 
	 * @return the end string
	 */
	String getEndString() {
		return endString;
	}
}
