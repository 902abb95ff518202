/*
 * Unchecked exception for failed validation that keeps the collected Errors and uses their text as
 * its message.
 */
package com.al.validation.exception;

import com.al.validation.error.Errors;

/**
 * 校验不通过异常,带有校验出的错误信息
 * 
 *
 */
public class ValidateException extends RuntimeException{

	private static final long serialVersionUID = -2793155208415366381L;
	
	private final Errors errors;

	public ValidateException(Errors errors){
		super(String.valueOf(errors));
		this.errors = errors;
	}

	public Errors getErrors() {
		return errors;
	}
}
