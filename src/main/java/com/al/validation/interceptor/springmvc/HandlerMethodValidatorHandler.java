/*
 * Adapts handlers that Spring MVC has already resolved to a HandlerMethod by reading the target
 * method and the bean straight from it, so no path matching is needed.
 */
package com.al.validation.interceptor.springmvc;

import com.al.validation.interceptor.AbstractInterceptorHandler;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.method.HandlerMethod;

/**
 * HandlerMethod类型校验器.<br/>
 *
 */
public class HandlerMethodValidatorHandler extends AbstractInterceptorHandler {

    @Override
    public boolean supports(Object handler) {
        // 判断是否HandlerMethod类型
        return (handler instanceof HandlerMethod);
    }

    @Override
    protected Method getHandlerMethod(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        // The cast holds only after supports has returned true for this same handler.
        HandlerMethod handlerMethod = (HandlerMethod)handler;
        return handlerMethod.getMethod();
    }

    @Override
    protected Object getHandlerObject(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        HandlerMethod handlerMethod = (HandlerMethod)handler;
        // The object returned is whatever bean the HandlerMethod holds; it becomes the object that
        // is validated.
        return handlerMethod.getBean();
    }

}
