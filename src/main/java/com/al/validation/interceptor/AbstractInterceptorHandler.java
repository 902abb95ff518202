/*
 * Runs validation for one web request and passes any failures to an error output handler. handle
 * asks the subclass for the target method and object, turns the request into check data through a
 * ParameterResolver, and then checks that data once for a method-level Validated annotation and
 * once for each parameter-level one. Every check for a request reads the same resolved data and
 * adds to one shared Errors, so the result holds the failures of all checks. The resolver and the
 * error handler are created lazily with defaults unless set first; with the default handler, a
 * failure ends in a thrown ValidateException.
 */
package com.al.validation.interceptor;

import com.al.validation.ValidatorHandler;
import com.al.validation.annotation.Validated;
import com.al.validation.config.ValidConfigure;
import com.al.validation.error.DefaultErrorOutHandler;
import com.al.validation.error.ErrorOutHandler;
import com.al.validation.error.Errors;
import com.al.validation.util.ParameterNameHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.UrlPathHelper;

public abstract class AbstractInterceptorHandler implements InterceptorHandlerAdapter {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Null until set; the first failure that finds no handler installs DefaultErrorOutHandler.
	 */
	private ErrorOutHandler errorHandler = null;
	/**
	 * 处解析容器参数
	 */
	private ParameterResolver parameterResolver = null;

	private static UrlPathHelper urlPathHelper = new UrlPathHelper();


	private Object resolveParameter(HttpServletRequest request, Method handlerMethod) {
		if (parameterResolver == null) {
			this.parameterResolver = new DefParameterResolver();
		}
		Object data = null;
		try {
			data = parameterResolver.resolveParameter(request, handlerMethod);
		} catch (Exception e) {
			// Any resolver failure, such as malformed JSON, falls back to the raw request
			// parameter map, so validation still runs.
			data = request.getParameterMap();
		}
		return data;
	}

	@Override
	public Errors handle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

		Method handlerMethod = getHandlerMethod(request, response, handler);
		Object handlerObject = getHandlerObject(request, response, handler);
		Errors errors = doCheck(handlerObject, handlerMethod, resolveParameter(request, handlerMethod),request);
		// 如果有出错情况进行以下处理，否则无需特别处理
		if (errors.havError()) {
			if (logger.isDebugEnabled()) {
				logger.debug("{}方法校验出不满足的条件:\n{}", new Object[] { handlerMethod, errors });
			}
			handleError(errors, handlerObject, request, response);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("{}方法校验满足条件!", handlerMethod);
			}
		}
		// Errors is returned after handleError; with the default handler a failing request never
		// gets here because that handler throws.
		return errors;
	}

	/**
	 * 校验连
	 * 
	 * @param handler
	 * @param handlerMethod
	 * @return 错误信息
	 */
	protected Errors doCheck(Object handler, Method handlerMethod, Object data,HttpServletRequest request) {
		Errors errors = new Errors();
		if (handlerMethod != null) {
			Class<?>[] parameterTypes = handlerMethod.getParameterTypes();
			// A method with no parameters is never validated, even when the method itself carries
			// Validated.
			if (parameterTypes.length == 0) {
				return errors;
			}
			
			Validated methodValidated = handlerMethod.getAnnotation(Validated.class);
			
			if (methodValidated != null && methodValidated.enable()) {
				// The method-level check passes "*" as the parameter name, so its default id looks
				// like "save.*".
				doCheckParameter(handler, handlerMethod, "*", methodValidated, data, errors,request);
			}
			Annotation[][] annotations = handlerMethod.getParameterAnnotations();
			if (annotations == null || annotations.length <= 0) {
				return errors;
			}

			// Names are read by parameter position, so the array must hold one name for each
			// parameter.
			String[] paramNames = ParameterNameHelper.getMethodParamNames(handler.getClass(), handlerMethod);
			
			for (int i = 0; i < annotations.length; i++) {
				for (Annotation a : annotations[i]) {
					if (!(a instanceof Validated))
						continue;
					Validated validated = (Validated) a;
					if (validated == null || !validated.enable())
						continue;
					doCheckParameter(handler, handlerMethod, paramNames[i], validated, data, errors,request);
				}
			}

		}
		return errors;

	}

	private void doCheckParameter(Object handler, Method handlerMethod, String parameterName, Validated validated, Object data,
			Errors errors,HttpServletRequest request) {
		String pathPattern = validated.path() ;
		ValidatorHandler validatorHandler = ValidatorHandler.getHandler() ;
		// A non-empty path takes precedence over value: the pattern is resolved against the
		// request's lookup path and split into the two ids that the check uses.
		if(pathPattern.length()>0){
			String lookupPath= urlPathHelper.getLookupPathForRequest(request);
			String path = ValidConfigure.getRealPath(pathPattern, lookupPath) ;
			String[] ids = ValidConfigure.parserValidIdByPath(path) ;
			validatorHandler.doCheck(ValidConfigure.getValidPath(handler, handlerMethod, path), data, ids[0], ids[1], errors);
		}else{
			String validId = validated.value() ;
			if(validId.length()==0){
				// Without a value, the id defaults to the method and parameter names, for example
				// "save.user".
				validId = handlerMethod.getName() + "." +parameterName ;
			}
			String[] urlAndValidId = ValidConfigure.getUrlAndValidId(validId) ;
			// With no URL part, the rules are looked up for the handler's own class.
			if(urlAndValidId[0]==null){
				validatorHandler.doCheck(handler.getClass(), data, urlAndValidId[1], errors);
			}else{
				// The path names the config as ValidConfigure does: '/a/b/C' -> '/a/b/C-Valid.json'.
				validatorHandler.doCheck(ValidConfigure.getURLForPath(urlAndValidId[0]), data, urlAndValidId[1], errors);
			}
		}
		
	}


	public void handleError(Errors errors, Object handler, HttpServletRequest request, HttpServletResponse response) {
		if (errorHandler == null) {
			this.errorHandler = new DefaultErrorOutHandler();
		}
		errorHandler.handle(errors, handler, request, response);
	}

	public void setErrorHandler(ErrorOutHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * @param parameterResolver
	 *            the parameterResolver to set
	 */
	public void setParameterResolver(ParameterResolver parameterResolver) {
		this.parameterResolver = parameterResolver;
	}

	protected abstract Method getHandlerMethod(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception;

	protected abstract Object getHandlerObject(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception;

}
