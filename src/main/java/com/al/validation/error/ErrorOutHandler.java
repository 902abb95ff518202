/*
 * Contract for acting on a form's validation Errors after a request's checks fail.
 */
package com.al.validation.error;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 错误信息处理处理接口类
 * 
 *
 */
public interface ErrorOutHandler {
	
	public void handle(Errors errors, Object handler, HttpServletRequest  request, HttpServletResponse response) ;
	
}
