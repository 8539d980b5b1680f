/*
 * Adds an ordered list of name/value headers to a Message, with JiBX hook methods that read and
 * write each header as Name and Value elements. Duplicate names are allowed. appendHeader always
 * adds, setHeader overwrites the last match or appends, getHeaderValue(String) returns the last
 * match, and getHeaderValues returns every match in insertion order. Names are trimmed when stored
 * but not when looked up, so lookups must use the trimmed form.
 */
package com.beltelix.message;

import java.util.ArrayList;
import java.util.List;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class HeaderedMessage extends Message {
	
	public static class HeaderEntry {
		String name;
		String value;
		
        /**
         * Reuses the instance JiBX passes in, creating one only when it is null.
         */
        public static HeaderEntry JiBX_jibx_binding_newinstance_1_0(HeaderEntry instance, 
        		UnmarshallingContext ctx) throws JiBXException {
            if (instance == null) {
                instance = new HeaderEntry();
            }
            return instance;
        }
        
        /**
         * Reads Name, then Value, so the XML must list them in that order; marshal writes them the
         * same way, in namespace index 0.
         */
        public static HeaderEntry JiBX_jibx_binding_unmarshal_1_0(HeaderEntry instance, UnmarshallingContext ctx)
            throws JiBXException {
            ctx.pushTrackedObject(instance);
            instance.name = ctx.parseElementText(null, "Name");
            instance.value = ctx.parseElementText(null, "Value");
            ctx.popObject();
            return instance;
        }
        
        public static void JiBX_jibx_binding_marshal_1_0(HeaderEntry instance, MarshallingContext ctx)
            throws JiBXException {
            ctx.pushObject(instance);            
            ctx.element(0, "Name", instance.name).element(0, "Value", instance.value);
            ctx.popObject();           
        }
	}
	
	protected ArrayList<HeaderEntry> headers = new ArrayList<HeaderedMessage.HeaderEntry>();

	/**
	 * Rejects a null name or value and any name that is blank after trimming, and returns the
	 * trimmed name, e.g. " Host " becomes "Host"; an empty value is accepted.
	 */
	private String validateHeader(String name, String value) {
		if (name==null || value==null) throw new IllegalArgumentException("name and value must not be null");
		
		// will always use the trimmed name
		name = name.trim();
		if (name.isEmpty()) throw new IllegalArgumentException("name must not be empty");
		
		return name;
	}
	
	public void appendHeader(String name, String value) {
		name = validateHeader(name, value);
		
		HeaderEntry header = new HeaderEntry();
		header.name = name;
		header.value = value;
		headers.add(header);
	}
	
	public void setHeader(String name, String value) {
		name = validateHeader(name, value);
		// Scanning from the end updates the most recently added duplicate, the same one
		// getHeaderValue(String) reports.
		for (int nIndex = headers.size() - 1; nIndex >= 0; nIndex--) {
			HeaderEntry header = headers.get(nIndex);
			if (header.name.equals(name) == true) {
				header.value = value;
				return;
			}
		}
		
		appendHeader(name, value);
	}
	
	public String getHeaderValue(String name) {
		for (int nIndex = headers.size() - 1; nIndex >= 0; nIndex--) {
			HeaderEntry header = headers.get(nIndex);
			if (header.name.equals(name) == true) {
				return header.value;
			}
		}
		// Also reached for a null name, since equals(null) is false for every stored name.
		return null;
	}
	
	public List<String> getHeaderValues(String name) {
		List<String> values = new ArrayList<String>();
		// Scans forward so the values come back in insertion order; the list is empty when nothing
		// matches.
		for (int nIndex = 0; nIndex < headers.size(); nIndex++) {
			HeaderEntry header = headers.get(nIndex);
			if (header.name.equals(name) == true) {
				values.add(header.value);
			}
		}
		return values;
	}
	
	public int getHeaderCount() {
		return headers.size();
	}
	
	/**
	 * index runs from 0 to getHeaderCount()-1 in insertion order; indexes out of range throw from
	 * ArrayList.
	 */
	public String getHeaderName(int index) {
		return headers.get(index).name;
	}
	
	public String getHeaderValue(int index) {
		return headers.get(index).value;
	}
	
	public void removeHeader(int index) {
		headers.remove(index);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		
		for (HeaderEntry header : headers) {
			// Each header goes on its own line as "name: value" after the base text.
			builder.append('\n').append(header.name).append(": ").append(header.value);
		}
		
		return builder.toString();
	}
}
