/*
 * A Spring MVC interceptor that validates a request before its handler runs. It holds two
 * adapters, tried in a fixed order, and preHandle passes the request to the first adapter whose
 * supports method accepts the handler. The Errors the adapter returns decide whether the chain
 * goes on. The error output handler and parameter resolver set through the setters are pushed into
 * the chosen adapter on every lookup, and the error handler is also published to a static store.
 */
package com.al.validation.interceptor.springmvc;

import com.al.validation.error.ErrorOutHandler;
import com.al.validation.error.ErrorOutHandlerStore;
import com.al.validation.error.Errors;
import com.al.validation.interceptor.InterceptorHandlerAdapter;
import com.al.validation.interceptor.ParameterResolver;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * springmvc的验证拦截器.<br/>
 * 支持:
 * <ul>
 * <li>{@link org.springframework.web.method.HandlerMethod}</li>
 * <li>注解{@link org.springframework.stereotype.Controller}或含{@link org.springframework.web.bind.annotation.RequestMapping}方法的Handler</li>
 * </ul>
 *
 */
public class ValidatorInterceptor implements HandlerInterceptor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    // 异常输出处理类
    private ErrorOutHandler errorHandler = null;
    // 参数处理类
    private ParameterResolver parameterResolver = null;
    // 校验器Handler
    private List<InterceptorHandlerAdapter> validatorHandlerAdapters = null;

    public ValidatorInterceptor() {
        // HandlerMethod support is added first, so a HandlerMethod is always taken by that
        // adapter. A handler that neither adapter accepts passes through without validation.
        this.validatorHandlerAdapters = new ArrayList<InterceptorHandlerAdapter>(2);
        validatorHandlerAdapters.add(new HandlerMethodValidatorHandler());
        validatorHandlerAdapters.add(new AnnotationControllerValidatorHandler());
    }

    private InterceptorHandlerAdapter getValidatorHandlerAdapter(Object handler) {
        for (InterceptorHandlerAdapter validatorHandlerAdapter : validatorHandlerAdapters) {
            if (validatorHandlerAdapter.supports(handler)) {
                // The adapters are shared by all requests, so the current error handler and
                // parameter resolver are written into the chosen one before each use. A setter
                // called later is therefore picked up at the next request.
                validatorHandlerAdapter.setErrorHandler(errorHandler);
                validatorHandlerAdapter.setParameterResolver(parameterResolver);
                return validatorHandlerAdapter;
            }
        }
        return null;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        InterceptorHandlerAdapter vha = getValidatorHandlerAdapter(handler);
        if (vha != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("ValidatorHandlerAdapter={}", vha);
            }
            Errors errors = vha.handle(request, response, handler);
            // Returning false makes Spring MVC stop at this point, so the handler is not called.
            if (errors.havError()) {
                return false;
            }
        }
        return true;

    }

    @Override
    public void postHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler,
            final ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {

    }

    // SETTER
    public void setErrorHandler(ErrorOutHandler errorHandler) {
        this.errorHandler = errorHandler;
        // The static store gets the same handler, so any code that reads ErrorOutHandlerStore sees
        // whichever instance was set last.
        ErrorOutHandlerStore.errorOutHandler = errorHandler;
    }

    public void setParameterResolver(ParameterResolver parameterResolver) {
        this.parameterResolver = parameterResolver;
    }

}
