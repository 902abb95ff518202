package com.al.validation.error;

import com.al.validation.util.MessageFormat;

import java.util.List;

/**
 * 错误消息提示格式化处理
 * 
 *
 */
public abstract  class ErrorFormat {
	
	
	
	/**
	 * 错误信息错误提示格式化
	 * 
	 * @param error
	 * @param handlerObject
	 */
	public static void format(Error error,Object handlerObject){
		String errorMsg = error.getError() ;
		// Plain "{}" slots take the rule value first; the result is then formatted against the
		// handler object. A null error text stays null.
		if(errorMsg!=null && errorMsg.indexOf(MessageFormat.PLACEHOLDER)!=-1){
			errorMsg = MessageFormat.format(errorMsg, error.getRule().getValue()) ;
		}
		errorMsg = MessageFormat.format(errorMsg, handlerObject) ;
		error.setError(errorMsg) ;
	}
	protected static void format(Errors errors, Object handlerObject){
		List<Error> list = errors.getAllErrors() ;
		for (Error error : list) {
			format(error,handlerObject);
		}
	}
	
	
	
}
