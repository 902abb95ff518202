/*
 * Implements ErrorOutHandler by dropping the handler object and passing only the errors, request
 * and response to the subclass's doHandle; DefaultErrorOutHandler and JsonErrorOutHandler build on
 * it.
 */
package com.al.validation.error;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回错误信息处理服务
 * 
 *
 */
public abstract class AbstractErrorOutHandler implements ErrorOutHandler{
	
	
	@Override
	public void handle(Errors errors, Object handler,HttpServletRequest request,HttpServletResponse response) {
		doHandle(errors, request,response);

	}
	/**
	 * 错误信息具体处理
	 * @param errors
	 * @param request
	 * @param response
	 */
	public abstract void doHandle(Errors errors,HttpServletRequest request,HttpServletResponse response);
	
}
