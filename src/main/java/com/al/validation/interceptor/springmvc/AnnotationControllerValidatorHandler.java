/*
 * Decides whether a handler is an annotated controller and, for such handlers, finds the method a
 * request maps to, so that the inherited interceptor handling can validate it. supports accepts a
 * class that carries @Controller, or a class with any public method annotated with
 * @RequestMapping. getHandlerMethod turns the request into its lookup path and asks a
 * ValidServletHandlerMethodResolver to pick the method. Each resolver is built once per class and
 * kept in a shared cache. The handler object itself is the validation target.
 */
package com.al.validation.interceptor.springmvc;

import com.al.validation.interceptor.AbstractInterceptorHandler;
import com.al.validation.spring.ValidServletHandlerMethodResolver;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.util.UrlPathHelper;

/**
 * AnnotateController的校验器处理类.<br/>
 * {@link org.springframework.stereotype.Controller}注解解析的校验器
 */
public class AnnotationControllerValidatorHandler extends AbstractInterceptorHandler {

    private UrlPathHelper urlPathHelper = new UrlPathHelper();
    // handler和方法名对应的缓存
    private final Map<Class<?>, ValidServletHandlerMethodResolver> methodResolverCache = new ConcurrentHashMap<Class<?>, ValidServletHandlerMethodResolver>();

    // 只适用于注解Controller
    @Override
    public boolean supports(Object handler) {

        Class<?> clazz = handler.getClass();
        // findAnnotation also searches superclasses, interfaces and meta-annotations, so a
        // stereotype that is itself annotated with @Controller counts as well.
        Controller c = AnnotationUtils.findAnnotation(clazz, Controller.class);
        if (c != null) // 注解Controller，返回true
            return true;
        else {
            // 是否有RequestMapping的注解方法
            Method[] methods = clazz.getMethods();
            // getMethods returns public methods only, inherited ones included, and the first
            // @RequestMapping found is enough to accept the handler.
            for (Method method : methods) {
                RequestMapping r = AnnotationUtils.findAnnotation(method, RequestMapping.class);
                if (r != null)
                    return true;
            }
        }
        return false;

    }

    protected Method getHandlerMethod(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {

        // The lookup path is the request URL within the servlet mapping, which is the form the
        // resolver matches against.
        String lookupPath = getUrlPathHelper().getLookupPathForRequest(request);
        ValidServletHandlerMethodResolver methodResolver = getMethodResolver(handler);
        return methodResolver.resolveHandlerMethod(request, lookupPath);
    }

    @Override
    protected Object getHandlerObject(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        return handler;
    }

    public UrlPathHelper getUrlPathHelper() {
        return urlPathHelper;
    }

    private ValidServletHandlerMethodResolver getMethodResolver(Object handler) {
        // getUserClass maps a CGLIB subclass back to the user class, so a proxied controller
        // shares one cache entry with the plain class.
        Class<?> handlerClass = ClassUtils.getUserClass(handler);
        ValidServletHandlerMethodResolver resolver = this.methodResolverCache.get(handlerClass);
        // This is a double-checked lookup: the lock is taken only on a miss, and the second get
        // under the lock stops two threads from each building a resolver for the same class.
        if (resolver == null) {
            synchronized (this.methodResolverCache) {
                resolver = this.methodResolverCache.get(handlerClass);
                if (resolver == null) {
                    resolver = new ValidServletHandlerMethodResolver(handlerClass);
                    this.methodResolverCache.put(handlerClass, resolver);
                }
            }
        }
        return resolver;
    }

}
