/*
 * Holds one footer's text in its own buffer, plus a flag saying whether text should go there now;
 * initCreation starts a new buffer, and endCreation only clears the flag, so the text stays until
 * release.
 */
package net.sf.garronia.generators;

@SuppressWarnings("javadoc")
class CSVFooterBuilder {

    private boolean isOpened;
    private StringBuilder stringBuilder;

    public void initCreation() {
        this.isOpened = true;
        this.stringBuilder = new StringBuilder();
    }

    public void endCreation() {
        this.isOpened = false;
    }

    public StringBuilder getStringBuilder() {
        return this.stringBuilder;
    }

    public boolean isOpened() {
        return this.isOpened;
    }

    @Override
    public String toString() {
        // Before initCreation or after release the buffer is null, so an empty string is returned.
        if (this.stringBuilder != null) {
            return this.stringBuilder.toString();
        }

        return "";
    }

    public void release() {
        this.isOpened = false;
        this.stringBuilder = null;
    }

}
