/*
 * Opens streams through the Spring ApplicationContext's resource loading, so names may use Spring
 * resource prefixes such as "classpath:". Spring injects the context through
 * setApplicationContext, which must happen before getInputStream is called.
 */
package com.beltelix.security;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ResourceInputStreamFactory implements InputStreamFactory,  ApplicationContextAware {
	ApplicationContext applicationContext;
	
	@Override
	public InputStream getInputStream(String aFileName) throws IOException {
		return applicationContext.getResource(aFileName).getInputStream();
	}
	
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
