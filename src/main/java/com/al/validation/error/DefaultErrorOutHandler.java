/*
 * Turns a validation failure into a thrown ValidateException that carries the Errors, and writes
 * nothing to the response; AbstractInterceptorHandler falls back to it when no handler is set.
 */
package com.al.validation.error;

import com.al.validation.exception.ValidateException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的错误处理
 * 
 *
 */
public class DefaultErrorOutHandler extends AbstractErrorOutHandler{

	@Override
	public void doHandle(Errors errors, HttpServletRequest request,
			HttpServletResponse response) {
		throw new ValidateException(errors);
	}

}
