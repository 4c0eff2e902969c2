/*
 * Holds the URI of the resource a processing run wrote, set once at construction.
 */
package de.belvonia.its.process;

import java.net.URI;

public class IOResult {

	private URI resourcePath;

	public IOResult(URI resourcePath) {
		this.resourcePath = resourcePath;
	}

	public URI getResourcePath() {
		return this.resourcePath;
	}
}
