/*
 * Finds the @RequestMapping handler method of a controller class that fits a request's lookup path
 * and HTTP method. The constructor lets the Spring HandlerMethodResolver base class scan the
 * handler type; resolveHandlerMethod then reads the type-level mapping and the collected handler
 * methods. Type and method paths are joined with an Ant path matcher, and Spring's pattern
 * comparator keeps the most specific match.
 */
package com.al.validation.spring;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.support.HandlerMethodResolver;

/**
 * 注解Controller的处理方法解析器.<br/>
 * 按查找路径和请求方法,找出{@link org.springframework.web.bind.annotation.RequestMapping}标注的处理方法
 */
@SuppressWarnings("deprecation")
public class ValidServletHandlerMethodResolver extends HandlerMethodResolver {

    private final PathMatcher pathMatcher = new AntPathMatcher();

    public ValidServletHandlerMethodResolver(Class<?> handlerType) {
        init(handlerType);
    }

    /**
     * The type-level paths are combined with each method's paths (Ant-style patterns), and the
     * most specific pattern that matches lookupPath wins. The HTTP method must be allowed at type
     * and method level. Returns null when no method fits.
     */
    public Method resolveHandlerMethod(HttpServletRequest request, String lookupPath) {
        // A type without paths contributes one empty prefix, so the loops below still run once.
        String[] typePaths = { "" };
        if (hasTypeLevelMapping()) {
            // A type-level HTTP method restriction that rejects the request rules out every
            // method.
            if (!supportsMethod(getTypeLevelMapping(), request)) {
                return null;
            }
            if (getTypeLevelMapping().value().length > 0) {
                typePaths = getTypeLevelMapping().value();
            }
        }
        Comparator<String> patternComparator = pathMatcher.getPatternComparator(lookupPath);
        String bestPattern = null;
        Method bestMethod = null;
        for (Method method : getHandlerMethods()) {
            RequestMapping mapping = AnnotationUtils.findAnnotation(method, RequestMapping.class);
            if (!supportsMethod(mapping, request)) {
                continue;
            }
            // A method mapping without paths is treated as the empty path, so it matches on the
            // type path alone.
            String[] methodPaths = mapping.value().length > 0 ? mapping.value() : new String[] { "" };
            for (String typePath : typePaths) {
                for (String methodPath : methodPaths) {
                    String pattern = pathMatcher.combine(typePath, methodPath);
                    // combine can give a pattern without a leading slash, for example "" when both
                    // parts are empty; the slash is added so it can match lookup paths, which
                    // begin with one.
                    if (!pattern.startsWith("/")) {
                        pattern = "/" + pattern;
                    }
                    if (pathMatcher.match(pattern, lookupPath)
                            && (bestPattern == null || patternComparator.compare(pattern, bestPattern) < 0)) {
                        bestPattern = pattern;
                        bestMethod = method;
                    }
                }
            }
        }
        return bestMethod;
    }

    // 未指定请求方法时支持所有方法
    private boolean supportsMethod(RequestMapping mapping, HttpServletRequest request) {
        // RequestMethod.valueOf throws IllegalArgumentException for a method name that is not one
        // of the enum's constants.
        return mapping.method().length == 0
                || Arrays.asList(mapping.method()).contains(RequestMethod.valueOf(request.getMethod()));
    }
}
