/*
 * Writer that accumulates all text in a StringBuilder in memory; toString returns everything
 * written so far.
 */
package app.common;

import java.io.Writer;

public class StringBuilderWriter extends Writer {
    private final StringBuilder builder;

    public StringBuilderWriter() {
        this.builder = new StringBuilder();
    }

    public Writer append(char value) {
        this.builder.append(value);
        return this;
    }

    public Writer append(CharSequence value) {
        this.builder.append(value);
        return this;
    }

    public Writer append(CharSequence value, int start, int end) {
        this.builder.append(value, start, end);
        return this;
    }

    /**
     * No resources are held, so close and flush do nothing and writing after close still works.
     */
    public void close() {
    }

    public void flush() {
    }

    public void write(String value) {
        // Null strings and arrays are ignored rather than appended.
        if(value != null) {
            this.builder.append(value);
        }

    }

    public void write(char[] value, int offset, int length) {
        if(value != null) {
            this.builder.append(value, offset, length);
        }

    }

    public String toString() {
        return this.builder.toString();
    }
}
