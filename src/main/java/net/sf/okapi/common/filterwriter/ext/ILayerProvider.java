/*
 * Extends IEncoder with strings for the start and end of codes, inline content and segments, plus
 * an indexed mid-segment string.
 */
package net.sf.okapi.common.filterwriter.ext;

import net.sf.okapi.common.encoder.IEncoder;

public interface ILayerProvider extends IEncoder {
	
	String startCode();
	String endCode();
	String startInline();
	String endInline();
	String startSegment();
	String endSegment();
	
	String midSegment(int index);

}
