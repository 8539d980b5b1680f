/*
 * Base for data access objects holding a Hibernate SessionFactory, with a start-up check that it
 * is set and a mapper of failures to DataException.
 */
package com.beltelix.data;

import java.net.ConnectException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;

public class AbstractHibernateDAOImpl {
	
	private static final Log LOG = LogFactory.getLog(AbstractHibernateDAOImpl.class);
	
	SessionFactory sessionFactory;
	
	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void initialize() throws Exception {
		Exception ex = null;
		if (this.sessionFactory == null)
		{
			ex = new IllegalStateException("sessionFactory is null");
			LOG.error("SessionFactory is required for database access", ex);
		}
		if (ex != null){
			throw ex;
		}
	}
	
	protected DataException generateDataException(Throwable ex) {
			
		if (ex instanceof DataException){
			return (DataException)ex;
		}
		
	    Throwable rootEx = ex;
	    Throwable childEx = null;
	    
	    // Walks the cause chain, stopping at a self-cause or at a cause of the same class as the
	    // current one.
	    while (null != (childEx = rootEx.getCause())){
	    	if (childEx == rootEx){
	    		break;
	    	}
	    	if (childEx.getClass().equals(rootEx.getClass())){
	    		break;
	    	}
	    	rootEx = childEx;
	    }
	    // Falls back to toString when the root has no message.
	    String msg = (rootEx.getMessage() != null) ? rootEx.getMessage() : rootEx.toString();
	    
	    // Only a ConnectException at the root gives the connection subtype, and the original
	    // exception, not the root, stays the cause.
	    if (rootEx instanceof ConnectException){
	    	return new DataConnectionException(msg, ex);
	    } else {
	    	return new DataException(msg, ex);
	    }
	}
}
