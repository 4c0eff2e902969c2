package org.pelrarix.demo;

/**
 * a Bookmark with start-index and end-index inside a written sentence
 *
 */

public class Range {

    private String bookmarkName;
    private int indexStart;
    private int indexEnd;
    
    /**
     * Fields are set only here, so instances never change; nothing checks that indexStart <=
     * indexEnd or that the name is non-null.
     */
    public Range(String bookmarkName, int indexStart, int indexEnd) {
        this.bookmarkName = bookmarkName;
        this.indexStart = indexStart;
        this.indexEnd = indexEnd;
    }

    /**
     * An unnamed range, such as the current selection.
     */
    public Range(int indexStart, int indexEnd) {
        this(null, indexStart, indexEnd);
    }

    /**
     * True when this range lies within the other one, ends included, so marked text, a part of
     * it or a cursor inside it matches the mark.
     */
    public boolean match(Range other) {
        return other.indexStart <= indexStart && indexEnd <= other.indexEnd;
    }
    
    public String getName() {
        return bookmarkName;
    }
    
    public int getIndexStart() {
        return indexStart;
    }
    
    public int getIndexEnd() {
        return indexEnd;
    }
    
    @Override
    public String toString() {
        return "Range [bookmarkName=" + bookmarkName + ", indexStart=" + indexStart + ", indexEnd=" + indexEnd + "]";
    }
}
