package org.pelrarix.demo;

/**
 * a Bookmark with start-index and end-index inside a written sentence
 *
 */

public class BookmarkWithIndex {

    private String bookmarkName;
    private int indexStart;
    private int indexEnd;
    
    /**
     * Fields are set only here, so instances never change; nothing checks that indexStart <=
     * indexEnd or that the name is non-null.
     */
    public BookmarkWithIndex(String bookmarkName, int indexStart, int indexEnd) {
        this.bookmarkName = bookmarkName;
        this.indexStart = indexStart;
        this.indexEnd = indexEnd;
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
        return "BookmarkWithIndex [bookmarkName=" + bookmarkName + ", indexStart=" + indexStart + ", indexEnd=" + indexEnd + "]";
    }
}
