/*
 * Unchecked exception that carries a message and no cause, so callers need not declare it.
 */
package com.al.validation.exception;

/**
 * 校验一个JAVABEAN为NULL的情况
 * 
 *
 */
public class ValidateTargetNullException  extends RuntimeException{
 
	private static final long serialVersionUID = 5356762879801030486L;

	public ValidateTargetNullException(String message){
		super(message);
	}
}
