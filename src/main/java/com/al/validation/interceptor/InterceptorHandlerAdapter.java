/*
 * Contract for a pluggable validation interceptor: supports tests a handler, handle validates a
 * request and returns its Errors, and the setters swap in custom error output and parameter
 * resolution. AbstractInterceptorHandler implements every method except supports.
 */
package com.al.validation.interceptor;

import com.al.validation.error.ErrorOutHandler;
import com.al.validation.error.Errors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 校验拦截中心系统扩展支撑接口程序
 * 
 * 
 */
public interface InterceptorHandlerAdapter {

	boolean supports(Object handler);

	Errors handle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception;

	/**
	 * 错误信息处理，用户可自行实现该方法处理模式，比如转发，直接返回给用户都可,框架已有默认处理方式
	 * 直接新增{@link ErrorOutHandler}扩展点来处理。
	 * 
	 * @see com.al.validation.error.DefaultErrorOutHandler
	 * @param errors
	 * @param handler
	 * @param request
	 * @param response
	 */
	void handleError(Errors errors, Object handler, HttpServletRequest request, HttpServletResponse response);
 
	void setErrorHandler(ErrorOutHandler errorHandler);

	void setParameterResolver(ParameterResolver parameterResolver);
}
