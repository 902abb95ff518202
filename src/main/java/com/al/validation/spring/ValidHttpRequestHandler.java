/*
 * Answers requests under the validation prefix with JSON that describes the validation rules of
 * whichever controller method would serve the rest of the path. handleRequest strips the prefix,
 * and lookupHandler then walks the application's handler mappings in order until one of them
 * yields a handler. The method is taken from a HandlerMethod or found by a per-class
 * ValidServletHandlerMethodResolver, and ValidConfigure builds the JSON that is written to the
 * response. The handler mappings are gathered once when the context is set, and the
 * request-mapping maps are read on first use and kept. Exceptions are logged, not rethrown.
 */
package com.al.validation.spring;

import com.al.validation.config.ValidConfigure;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.core.OrderComparator;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.ClassUtils;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.util.PathMatcher;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.handler.AbstractUrlHandlerMapping;
import org.springframework.web.servlet.handler.BeanNameUrlHandlerMapping;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.mvc.annotation.DefaultAnnotationHandlerMapping;
import org.springframework.web.servlet.mvc.condition.RequestMethodsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.servlet.mvc.support.ControllerBeanNameHandlerMapping;
import org.springframework.web.servlet.mvc.support.ControllerClassNameHandlerMapping;
import org.springframework.web.servlet.support.WebContentGenerator;
import org.springframework.web.util.UrlPathHelper;

/**
 * 自定义的{@link org.springframework.web.HttpRequestHandler}.<br/>
 * 用于生成页面验证表单需要的校验JSON.<br/>
 * 映射 {@link ValidatorRegistry#prefixPath}
 */
public class ValidHttpRequestHandler extends WebContentGenerator implements HttpRequestHandler {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());

    // 配置一个特定的subPath,用于构建里面的url路径
    private String prefixPath = ValidatorRegistry.DEF_PREFIX_PATH;

    /**
     * Stays null until initHandlerMappings finds HandlerMapping beans; once filled, the list is
     * kept sorted by order.
     */
    private List<HandlerMapping> handlerMappings;
    /**
     * RequestMappingHandlerMapping的urlMap<br/>
     * key:正则表达式 <br/>
     * value:RequestMappingInfo
     */
    private MultiValueMap<String, RequestMappingInfo> urlMap = null;

    // handlerMethods缓存
    private Map<RequestMappingInfo, HandlerMethod> handlerMethods = null;

    private UrlPathHelper urlPathHelper = new UrlPathHelper();
    private PathMatcher pathMatcher = new AntPathMatcher();

    // handler和方法名对应的缓存
    private final Map<Class<?>, ValidServletHandlerMethodResolver> methodResolverCache = new ConcurrentHashMap<Class<?>, ValidServletHandlerMethodResolver>();

    public ValidHttpRequestHandler() {
        // Declares POST and GET as the methods this WebContentGenerator supports.
        super(new String[] { "POST", "GET" });
    }

    /**
     * Initialize the HandlerMappings used by this class from the
     * HandlerMapping beans found in the ApplicationContext.
     */
    private void initHandlerMappings(ApplicationContext context) {
        // The mappings are collected only once; if the context has no HandlerMapping beans, the
        // list stays null.
        if (this.handlerMappings != null)
            return;

        // May return an empty collection.
        Map<String, HandlerMapping> matchingBeans = BeanFactoryUtils.beansOfTypeIncludingAncestors(context,
                HandlerMapping.class, true, false);
        // The lookup above includes ancestor contexts and non-singletons but does not eagerly
        // initialise beans. Sorting by order means lookupHandler asks mappings with low order
        // values first.
        if (!matchingBeans.isEmpty()) {
            this.handlerMappings = new ArrayList<HandlerMapping>(matchingBeans.values());
            // We keep HandlerMappings in sorted order.
            OrderComparator.sort(this.handlerMappings);
        }
    }

    @Override
    protected void initApplicationContext() {
        super.initApplicationContext();
        // Spring calls this when the application context is set, so the mappings are gathered
        // before any request arrives.
        this.initHandlerMappings(getApplicationContext());
    }

    public void setPrefixPath(String prefixPath) {
        this.prefixPath = prefixPath;
    }

    public UrlPathHelper getUrlPathHelper() {
        return urlPathHelper;
    }

    @Override
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        final boolean isDebugEnabled = logger.isDebugEnabled();
        String lookupPath = getLookupPath(request);
        if (isDebugEnabled) {
            logger.debug("解析出的校验点路径为:{}", lookupPath);
        }

        try {
            Object handler = lookupHandler(lookupPath, request);
            if (handler != null) {

                Method handlerMethod = null;
                if (handler.getClass().isAssignableFrom(HandlerMethod.class)) {
                    HandlerMethod hm = (HandlerMethod) handler;
                    // 支持@RequestMapping的方式
                    handlerMethod = hm.getMethod();
                    // createWithResolvedBean replaces a bean name held by the HandlerMethod with
                    // the bean instance, so handler becomes the controller object that is passed
                    // to ValidConfigure.
                    handler = hm.createWithResolvedBean().getBean();
                } else {

                    // 如果其中含有继承自Controller的，需要处理
                    // ValidServletHandlerMethodResolver
                    ValidServletHandlerMethodResolver servletHandlerMethodResolver = getMethodResolver(handler,
                            lookupPath);
                    // Other handlers are controller objects, and the cached resolver for their
                    // class picks the method from the request and the stripped path.
                    handlerMethod = servletHandlerMethodResolver.resolveHandlerMethod(request, lookupPath);
                }

                if (isDebugEnabled) {
                    logger.debug("{}对应的处理对象和访问为:{}#{}", new Object[] { lookupPath, handler, handlerMethod });
                }

                // If no handler or no method is found, nothing is written.
                if (handlerMethod != null) {
                    // The JSON stays "{}" when the method has a path pattern but getRealPath
                    // yields null for this lookup path.
                    String json = "{}";
                    String pathPattern = ValidConfigure.getValidPath(handlerMethod);
                    if (pathPattern != null) {
                        String path = ValidConfigure.getRealPath(pathPattern, lookupPath);
                        if (path != null) {
                            json = ValidConfigure.getValidToJson(handler, handlerMethod, path);
                        }
                    } else {
                        // Without a path pattern, the JSON is built from the handler and the
                        // method alone.
                        json = ValidConfigure.getValidToJson(handler, handlerMethod);
                    }
                    setHeaders(response, json);
                    writeContent(response, json);
                }
            }
        } catch (Exception e) {
            logger.error("获取校验JSON时异常", e);
        }

    }

    private String getLookupPath(HttpServletRequest request) {
        StringBuffer lookupPath = new StringBuffer(getUrlPathHelper().getLookupPathForRequest(request));
        // This removes as many leading characters as prefixPath has, without checking that they
        // match. For example, with the prefix /valid, the lookup path /valid/user/save becomes
        // /user/save.
        lookupPath.delete(0, prefixPath.length());
        return lookupPath.toString();
    }

    @SuppressWarnings("unchecked")
    protected Object lookupHandler(String urlPath, HttpServletRequest request) throws Exception {
        Object handler = null;

        // The comparator is built once for this URL and shared by every mapping checked below.
        Comparator<String> patternComparator = getPathMatcher().getPatternComparator(urlPath);

        for (HandlerMapping hm : this.handlerMappings) {
            Class<?> clazz = hm.getClass();
            Map<String, Object> handlerMap = null;
            // These mapping types all extend AbstractUrlHandlerMapping, whose handler map can be
            // read through its public getter.
            if (DefaultAnnotationHandlerMapping.class.isAssignableFrom(clazz)
                    || SimpleUrlHandlerMapping.class.isAssignableFrom(clazz)
                    || BeanNameUrlHandlerMapping.class.isAssignableFrom(clazz)
                    || ControllerBeanNameHandlerMapping.class.isAssignableFrom(clazz)
                    || ControllerClassNameHandlerMapping.class.isAssignableFrom(clazz)) {
                handlerMap = ((AbstractUrlHandlerMapping) hm).getHandlerMap();
            } else {

                if (RequestMappingHandlerMapping.class.isAssignableFrom(clazz)) {
                    RequestMappingHandlerMapping rmhm = (RequestMappingHandlerMapping) hm;

                    if (urlMap == null) {
                        // urlMap is a non-public field, so it is read by reflection with access
                        // forced. It and handlerMethods are taken from the first
                        // RequestMappingHandlerMapping met here and reused for later requests and
                        // for any other such mapping.
                        urlMap = (MultiValueMap<String, RequestMappingInfo>) FieldUtils.readField(hm, "urlMap", true);
                    }
                    if (handlerMethods == null) {
                        handlerMethods = rmhm.getHandlerMethods();
                    }
                    // An exact path key is tried first, then the best Ant pattern among the
                    // registered keys.
                    List<RequestMappingInfo> infos = urlMap.get(urlPath);
                    if (infos == null) {
                        // No direct hit, try standard HandlerMapping matching.
                        String bestPatternMatch = getBestPatternMatch(urlPath, urlMap.keySet(), patternComparator);
                        if (bestPatternMatch != null) {
                            infos = urlMap.get(bestPatternMatch);
                        }
                    }
                    // Without a match here, the later mappings are tried.
                    if (infos == null || infos.size() == 0) {
                        continue;
                    }
                    // When several infos share a pattern, the one whose HTTP methods fit the
                    // request best is used (params are not compared), else the first.
                    RequestMappingInfo bestInfo = infos.get(0);
                    RequestMethodsRequestCondition bestMethods = null;
                    for (RequestMappingInfo info : infos) {
                        // getMatchingCondition returns null when the request's HTTP method is not
                        // allowed, and a compareTo result below zero means a closer fit. Example:
                        // with GET and POST infos on /user/save and a POST request, the GET info
                        // yields null, so the POST info is chosen.
                        RequestMethodsRequestCondition methods = info.getMethodsCondition()
                                .getMatchingCondition(request);
                        if (methods != null && (bestMethods == null || methods.compareTo(bestMethods, request) < 0)) {
                            bestInfo = info;
                            bestMethods = methods;
                        }
                    }
                    // This returns straight away, even when the map holds no entry for the info,
                    // so later mappings are not consulted once a pattern has matched here.
                    return handlerMethods.get(bestInfo);
                } else {
                    // handlerMap is read only if it is declared on the mapping's own class, not on
                    // a superclass; a mapping without one is skipped.
                    Field handlerMapField = FieldUtils.getDeclaredField(clazz, "handlerMap", true);
                    if (handlerMapField != null) {
                        handlerMap = (Map<String, Object>) FieldUtils.readField(handlerMapField, hm);
                    }
                }
            }

            if (handlerMap == null || handlerMap.isEmpty()) {
                continue;
            }

            // Direct match?
            handler = handlerMap.get(urlPath);
            if (handler != null) {
                // A String value is treated as a bean name and replaced by that bean from the
                // application context.
                if (handler instanceof String) {
                    String handlerName = (String) handler;
                    handler = getApplicationContext().getBean(handlerName);
                }
            } else {
                // Pattern match?
                String bestPatternMatch = getBestPatternMatch(urlPath, handlerMap.keySet(), patternComparator);
                if (bestPatternMatch != null) {
                    handler = handlerMap.get(bestPatternMatch);
                    if (handler instanceof String) {
                        String handlerName = (String) handler;
                        handler = getApplicationContext().getBean(handlerName);
                    }
                }
            }
            // The first mapping in order that yields a handler wins.
            if (handler != null) {
                break;
            }
        }
        return handler;
    }

    private String getBestPatternMatch(String urlPath, Set<String> registeredPatterns, Comparator<String> patternComparator) {
        // Find the best matching pattern, if any.
        List<String> matchingPatterns = new ArrayList<String>();
        for (String registeredPattern : registeredPatterns) {
            // Every registered pattern is tested, and all hits are collected before one is chosen.
            if (getPathMatcher().match(registeredPattern, urlPath)) {
                matchingPatterns.add(registeredPattern);
            }
        }

        String bestPatternMatch = null;
        if (!matchingPatterns.isEmpty()) {
            Collections.sort(matchingPatterns, patternComparator);
            if (logger.isDebugEnabled()) {
                logger.debug("请求路径参数[" + urlPath + "] 所匹配的表达式为: " + matchingPatterns);
            }
            bestPatternMatch = matchingPatterns.get(0);
        }
        return bestPatternMatch;
    }

    /**
     * Return the PathMatcher implementation to use for matching URL paths
     * against registered URL patterns.
     */
    public PathMatcher getPathMatcher() {
        return pathMatcher;
    }

    private ValidServletHandlerMethodResolver getMethodResolver(Object handler, String lookupPath) {
        // getUserClass maps a CGLIB subclass back to the user class, so proxies share one cache
        // entry. The lock is taken only on a miss, and the second get under the lock keeps a
        // single resolver per class.
        Class<?> handlerClass = ClassUtils.getUserClass(handler);
        ValidServletHandlerMethodResolver resolver = this.methodResolverCache.get(handlerClass);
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

    // 设置返回json头信息
    protected void setHeaders(HttpServletResponse response, String json) throws IOException {
        response.setContentType("application/json");
        // The content type and charset are set before writeContent calls getWriter, because the
        // servlet API fixes the writer's encoding once the writer has been obtained.
        response.setCharacterEncoding(ValidConfigure.Encoding);
    }

    // 输出内容
    protected void writeContent(HttpServletResponse response, String json) throws IOException {
        // FileCopyUtils.copy writes the whole string and then closes the writer.
        FileCopyUtils.copy(json, response.getWriter());
    }

}
