/*
 * Turns the current request into the data object that validation checks for a handler method;
 * DefParameterResolver is the default.
 */
package com.al.validation.interceptor;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

/**
 * 校验用实参解析器
 * 
 *
 */
public interface ParameterResolver {

	public Object resolveParameter(HttpServletRequest request, Method handlerMethod) throws Exception;
	
}
