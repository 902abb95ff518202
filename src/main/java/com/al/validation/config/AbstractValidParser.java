/*
 * Base for configuration parsers: holds the URL of a configuration resource and reads its whole
 * text for subclasses. A String path is resolved through the concrete subclass's
 * Class.getResource, so a missing resource leaves url null.
 */
package com.al.validation.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验配置解析器
 * 
 *
 */
public abstract  class AbstractValidParser implements ValidParser{
	protected final Logger logger =  LoggerFactory.getLogger(getClass());
	protected URL url = null;

	public AbstractValidParser(String u){
		url = this.getClass().getResource(u);
	}
	
	public AbstractValidParser(URL url){
		this.url = url;
	}
	
	protected InputStream getInputStream(){
		try {
			// A null url or a failed open yields null instead of an exception.
			return url != null ?url.openStream():null;
		} catch (IOException e) {}
		return null;
	}
	
	protected String getContent(){
		InputStream is = getInputStream();
		String content = null;
		if(is !=null){
			StringBuilder buff = new StringBuilder();
	    	BufferedReader reader = null;
	    	try {
	    		String line;
	    		reader = new BufferedReader(new InputStreamReader(is, ValidConfigure.Encoding), 8 * 1024);
				while ((line = reader.readLine()) != null) {
				   // Each line gets a trailing space, so line breaks in the file become spaces.
				   buff.append(line + " ");
				}
			} catch (IOException e) {
				// A read error discards the partial text, so the content becomes an empty string.
				buff.delete(0, buff.length());
			} finally{
				try {
					reader.close();
					is.close();
				} catch (IOException e) {
					// A failure while closing returns null from inside finally, discarding the
					// content.
					return null;
				}
			}
	    	content = buff.toString();
		}
		 return content;
	}

}
