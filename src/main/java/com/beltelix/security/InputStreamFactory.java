/*
 * Opens an input stream for a named file or resource; the callers shown here close it.
 */
package com.beltelix.security;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamFactory {
	InputStream getInputStream(String aFileName) throws IOException;
}
