package de.belvonia.its.okapi.ext;

import net.sf.okapi.common.Event;
import net.sf.okapi.common.resource.RawDocument;

/**
 * A filter that reads a document and hands it on as Okapi events.
 */
public interface IFilter {

	void open(RawDocument input);

	boolean hasNext();

	Event next();
}
