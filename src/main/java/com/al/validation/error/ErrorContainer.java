/*
 * Holds the built-in table of validation messages, a static map from rule key to message text that
 * is filled once when the class is first initialised. The bundled properties file is read first
 * and an optional file at the classpath root after it, so a key in the extension file replaces the
 * bundled message. Errors.addErrorAndFormat reads the table through getError to supply text for an
 * error that has none.
 */
package com.al.validation.error;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.util.DefaultPropertiesPersister;
import org.springframework.util.PropertiesPersister;

/**
 * 内置错误提示容器
 * 
 *
 */
public abstract class ErrorContainer {

	
	private static final String ERROR_CONF =  "/com/al/validation/error/valid-errors.properties" ;
	
	/**
	 * Optional; when getResourceAsStream finds nothing it returns null, and only the bundled
	 * messages are used.
	 */
	private static final String ERROR_CONF_EXT = "/valid-errors-ext.properties";
	
	private static Map<String,String> errors = new HashMap<String,String>();
	
	private static PropertiesPersister propertiesPersister = new DefaultPropertiesPersister() ;
	
	/**
	 * Returns the shared map itself, so a caller's changes affect every later lookup.
	 */
	public static Map<String,String> getErrors(){
		return errors ;
	}
	
	/**
	 * Null when no message is stored for the key.
	 */
	public static String getError(String key){
		return errors.get(key) ;
	}
	
	public static void init(){
		Properties properties = new Properties() ;
		InputStream inputStream = null;
		Properties propertiesExt = new Properties() ;
		InputStream inputStreamExt = null;
		try{
			inputStream = ErrorContainer.class.getResourceAsStream(ERROR_CONF) ;
			// Both files are read as UTF-8, so non-ASCII messages need no escapes.
			propertiesPersister.load(properties, new InputStreamReader(inputStream,"UTF-8"));
	  		initErrors(properties) ;
	  		inputStreamExt = ErrorContainer.class.getResourceAsStream(ERROR_CONF_EXT) ;
	  		if(inputStreamExt!=null){
	  			propertiesPersister.load(propertiesExt, new InputStreamReader(inputStreamExt,"UTF-8"));
	  			initErrors(propertiesExt) ;
	  		}
		}catch(Exception e){
			// A load failure is only printed and not rethrown; the map keeps whatever entries were
			// stored before it.
			e.printStackTrace() ;
		}finally{
			if(inputStream!=null){
				try{
					inputStream.close() ;
				}catch(IOException ioe){
					
				}
			}
			if(inputStreamExt!=null){
				try{
					inputStreamExt.close() ;
				}catch(IOException ioe){
					
				}
			}
			
			properties.clear() ;
			propertiesExt.clear() ;
		}
	}
	
	
	
	private static void initErrors(Properties properties){
		if(!properties.isEmpty()){
			for ( Map.Entry<Object, Object> entry : properties.entrySet()) {
				errors.put(entry.getKey().toString(), entry.getValue().toString()) ;
			}
		}
	}
	
	static{
		// Runs init when the class is initialised, so the map is filled before any getError call
		// can read it.
		init();
	}
	
	
}
