/*
 * A bean-definition post-processor that wires the validation module into a Spring MVC context. Its
 * setters either store values for registration or write straight into static settings of
 * ValidConfigure and ValidatorFatory. When Spring calls postProcessBeanDefinitionRegistry, it
 * registers three infrastructure beans: the JSON rule handler with its prefix, a
 * SimpleUrlHandlerMapping that routes the prefix and everything below it to that handler, and a
 * MappedInterceptor that runs ValidatorInterceptor on the configured patterns. It then initialises
 * the validator factory.
 */
package com.al.validation.spring;

import com.al.validation.ValidatorFatory;
import com.al.validation.config.ValidConfigure;
import com.al.validation.error.JsonErrorOutHandler;
import com.al.validation.interceptor.springmvc.ValidatorInterceptor;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.web.servlet.handler.MappedInterceptor;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

/**
 * 校验注册器<br/>
 */
public class ValidatorRegistry implements BeanDefinitionRegistryPostProcessor {

    /**
     * This is also the default prefix of ValidHttpRequestHandler, so both sides agree when no
     * prefix is set.
     */
    protected static final String DEF_PREFIX_PATH = "/valid";

    // 注册的共享映射头
    private String prefixPath = DEF_PREFIX_PATH;
    // 匹配的patterns
    private String patterns = "/**";

    /**
     * Holds the bean name of the error output handler; when it is null, a JsonErrorOutHandler is
     * created for the interceptor.
     */
    private String errorHandler = null;

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    public void setDebug(boolean debug) {
        // The setting is static, so it applies to every use of ValidConfigure in the class loader,
        // not only to beans from this registry.
        ValidConfigure.debug = debug;
    }

    public void setPrefixPath(String prefixPath) {
        this.prefixPath = prefixPath;
    }

    public void setValidConfigurePath(String... paths) {
        ValidConfigure.setValidConfigurePath(paths);
    }

    public void setPatterns(String patterns) {
        this.patterns = patterns;
    }

    public void setErrorHandler(String errorHandlerBean) {
        this.errorHandler = errorHandlerBean;
    }

    public void setScanInterface(String scanInterface) {
        // The scan settings are static fields that ValidatorFatory.init reads at the end of
        // registration.
        ValidatorFatory.SCAN_INTERFACE = scanInterface;
    }

    public void setScanValidator(String scanValidator) {
        ValidatorFatory.SCAN_VALIDATOR = scanValidator;
    }

    public void setScanPath(String scanPath) {
        ValidatorFatory.SCAN_PATH = scanPath;
    }

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {

        final String BEAN_HANDLER_NAME = "valid.HttpRequestHandler";
        final String BEAN_HANDLER_MAPPING = "valid.HandlerMapping";
        final String BEAN_MAPPED_INTERCEPTORS = "valid.MappedInterceptor";

        // 自定义的Handler
        RootBeanDefinition httpRequestHandler = new RootBeanDefinition(ValidHttpRequestHandler.class);
        httpRequestHandler.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
        httpRequestHandler.getPropertyValues().add("prefixPath", this.prefixPath);
        registry.registerBeanDefinition(BEAN_HANDLER_NAME, httpRequestHandler);

        // org.springframework.web.servlet.handler.SimpleUrlHandlerMapping
        RootBeanDefinition handlerMappingDef = new RootBeanDefinition(SimpleUrlHandlerMapping.class);
        handlerMappingDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
        // Map<String, String>即可，它会自动转换的
        Map<String, String> urlMap = new ManagedMap<String, String>();

        if (this.prefixPath.endsWith("/")) {
            this.prefixPath += "**";
        } else if (!this.prefixPath.endsWith("*")) {
            this.prefixPath += "/**";
        }
        // 将注册的共享映射加入urlMap中
        urlMap.put(this.prefixPath, BEAN_HANDLER_NAME);
        // 设置urlMap属性
        handlerMappingDef.getPropertyValues().add("urlMap", urlMap);
        // 顺序靠后处理,这里预指定到最带
        handlerMappingDef.getPropertyValues().add("order", Integer.MAX_VALUE - 100);
        // The order Integer.MAX_VALUE - 100 makes DispatcherServlet consult this mapping after
        // mappings with lower order values.
        registry.registerBeanDefinition(BEAN_HANDLER_MAPPING, handlerMappingDef);

        // org.springframework.web.servlet.handler.MappedInterceptor
        RootBeanDefinition mappedInterceptorDef = new RootBeanDefinition(MappedInterceptor.class);
        mappedInterceptorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
        // 处理拦截器
        RootBeanDefinition interceptorDef = new RootBeanDefinition(ValidatorInterceptor.class);
        mappedInterceptorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
        // 拦截器的出错处理接口注入
        if (errorHandler != null) {
            // A named bean is referenced and resolved when the interceptor is created.
            interceptorDef.getPropertyValues().add("errorHandler", new RuntimeBeanReference(errorHandler));
        } else {
            // Otherwise an anonymous inner JsonErrorOutHandler bean is defined, owned by this
            // interceptor alone.
            GenericBeanDefinition errorHandlerDef = new GenericBeanDefinition();
            errorHandlerDef.setBeanClass(JsonErrorOutHandler.class);
            interceptorDef.getPropertyValues().add("errorHandler", errorHandlerDef);
        }
        // 支持多个pattern，用","分割即可
        String[] pathPatterns = patterns.split(",");
        mappedInterceptorDef.getConstructorArgumentValues().addIndexedArgumentValue(0, pathPatterns);
        mappedInterceptorDef.getConstructorArgumentValues().addIndexedArgumentValue(1, interceptorDef);
        // Registration finishes here and the factory is initialised right after. By then the scan
        // settings from the setters are in place, because Spring applies this bean's properties
        // before it calls this method.
        registry.registerBeanDefinition(BEAN_MAPPED_INTERCEPTORS, mappedInterceptorDef);

        // 初始化校验器,扫描有注解的类
        ValidatorFatory.init();

    }

}
