/*
 * Builds the set of validator classes and picks, for a rule, an instance that accepts it.
 * Validator class names are gathered from VALID_ keys in the bundled and optional extension
 * properties and, if enabled, from a Spring classpath scan. The scan finds classes that directly
 * implement the Validator interface or carry the Validator annotation. The names are then loaded
 * into an ordered static set. getValidator triggers init while that set is still null. It then
 * creates candidates and caches the first one that supports the rule under the rule's valid id.
 */
package com.al.validation;

import com.al.validation.config.Rule;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;

/**
 * 类功能: 自定义验证器工厂类 
 */
public class ValidatorFatory {

	/**
	 * 默认的校验器配置文件
	 */
	private static final String VALIDATION_CONF = "/com/al/validation/validator.properties";
	/**
	 * 扩展的校验器配置文件
	 */
	private static final String VALIDATION_EXT_CONF = "/validator-ext.properties";
	/**
	 * 校验器配置键前缀
	 */
	private static final String VALID_HADER_PREFIX = "VALID_";
	
	/* ============配置文件标签==================== */
	/** 是否扫描接口类型: 扫描com.al.validation.Validator的实现类  */     
	public static String SCAN_INTERFACE = "N";              
	/** 是否扫描验证: 扫描com.al.validation.annotation.Validator的类 */    
	public static String SCAN_VALIDATOR = "N";
	/** 扫描路径  */    
	public static String SCAN_PATH = "";
	
	/**
	 * Null means not yet initialised. If loading the bundled file throws an IOException before
	 * initValidator runs, it stays null and the next getValidator call tries init again.
	 */
	private static Set<Class<? extends Validator>> validators = null;
	
	/**
	 * 通过key来获取验证器（注：配置文件中应没有完全相同的以防被覆盖） 
	 */
	private static final Map<String, Validator> validatorMaps = new HashMap<String, Validator>();
	
	/** Spring资源模糊匹配 */
	private static ResourcePatternResolver resourcePatternResolver = 
		new PathMatchingResourcePatternResolver();
	/** Spring metadata的读取工厂  */
	private static MetadataReaderFactory metadataReaderFactory = 
		new CachingMetadataReaderFactory(resourcePatternResolver);
	
	/**
	 * 通过字段配置取的自定义验证器(未初始化时先从配置文件中加载)
	 * @return 支持该规则的验证器,未找到或出错时为null
	 */
	public static Validator getValidator(Rule rule) {
		if(validators==null)
			init();
			
		Validator v=null;
		String validId = rule.getValid();
		if(validId==null)
			return null;
		try {
			// The cache is keyed only by validId. The first class, in set order, whose new
			// instance supports the rule is cached. Later rules with the same validId reuse that
			// instance only while it supports them, so a rule set to false stays off.
			if(!validatorMaps.containsKey(validId)){
				for(Class<? extends Validator> c:validators){
					// Each candidate needs a public no-arg constructor. A candidate that throws is
					// printed and skipped, and the search goes on.
					try {
						Constructor<? extends Validator> cr = c.getConstructor();
						v = cr.newInstance();
						if(v.supports(rule)){
							validatorMaps.put(validId, v);
							break;
						}else{
							// Cleared so that, if no class accepts the rule, the loop ends with
							// null instead of the last rejected instance.
							v = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Also cleared after a failed candidate so a half-made instance is never
						// returned.
						v = null;
					}
				}
			}else{
				v = validatorMaps.get(validId);
				if(!v.supports(rule))
					v = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return v;
	}

	/**
	 * 初始化
	 */
	public static void init() {
		
		Properties properties = new Properties();
		InputStream inputStream = null;
		
		Properties propertiesExt = new Properties();
		InputStream inputStreamExt = null;
		try {
			inputStream = ValidatorFatory.class.getResourceAsStream(VALIDATION_CONF);
			properties.load(inputStream);
			
			inputStreamExt = ValidatorFatory.class.getResourceAsStream(VALIDATION_EXT_CONF);
			if(inputStreamExt!=null){
				propertiesExt.load(inputStreamExt);
				//存在此配置则合并
				if (propertiesExt != null) {
					// Merging before initValidator lets an extension entry replace a bundled entry
					// with the same key, such as a VALID_ class name or a SCAN_ flag.
					properties.putAll(propertiesExt);
				}
			}
			//初始化校验器列表
			initValidator(properties);
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inputStream!=null)
				try {inputStream.close();} catch (IOException e){}
			if(inputStreamExt!=null)
				try {inputStreamExt.close();} catch (IOException e){}
			
			// The class names are already loaded into the validators set, so clearing these local
			// Properties loses nothing.
			properties.clear();
			propertiesExt.clear();
		}
	}
	
	/**
	 * 初始化验证器列表(注:这里既采用配置文件方式,又采用接口实现查找方式)
	 */
	@SuppressWarnings("unchecked")
	private static void  initValidator(Properties properties){
		// The set is created before the empty check, so even an empty configuration marks the
		// factory as initialised.
		if(validators==null){
			validators = new LinkedHashSet<Class<? extends Validator>>();
		}
		
		if (properties.isEmpty()) {
			return;
		}
		
		Set<String> validClasses = new LinkedHashSet<String>();//这里之所以用String,而不用Class,主要是为了防止扫描时加载类
		
		String stringKey;
		//1.动态加载配置校验器
		for(Object key:properties.keySet()){
			stringKey = key.toString();
			// Only the value of a VALID_ key matters; the rest of the key is ignored, and two keys
			// naming one class give one entry.
			if(stringKey.startsWith(VALID_HADER_PREFIX)){
				String val = properties.getProperty(stringKey);
				if(!validClasses.contains(val)){
					validClasses.add(val);
				}
			}
		}
		//2.查找实现了com.al.validation.Validator的类
		String sc_inter = properties.getProperty("SCAN_INTERFACE");
		// A value in the file overrides the public static default, and only the exact string "Y"
		// turns scanning on.
		if(sc_inter==null)
			sc_inter = SCAN_INTERFACE;
		//3.查找具有注解com.al.validation.annotation.Validator标注的类
		String sc_valid = properties.getProperty("SCAN_VALIDATOR");
		if(sc_valid==null)
			sc_valid= SCAN_VALIDATOR;
		//4.扫描路径
		String sc_path = properties.getProperty("SCAN_PATH");
		if(sc_path==null)
			sc_path= SCAN_PATH;
		
		if("Y".equals(sc_inter)||"Y".equals(sc_valid)){
			String packageSearchPath = "classpath*:" +sc_path+ "**/*.class";
			try {
				Resource[] resources = resourcePatternResolver.getResources(packageSearchPath);
				boolean isIntf;//是否实现
				
				String vc;//校验器类名称
				String inter = com.al.validation.Validator.class.getName();
				
				MetadataReader metadataReader;
				for (Resource resource : resources) {
					metadataReader = metadataReaderFactory.getMetadataReader(resource);
					vc=null;
					isIntf = false;
					//类.class信息的注解
					ClassMetadata classMetadata = metadataReader.getClassMetadata();
					if("Y".equals(sc_inter)){//实现 com.al.validation.Validator的类
						// getInterfaceNames lists only interfaces the class itself declares, so a
						// class that gets Validator through a superclass or another interface is
						// not found here.
						for(String interfac:classMetadata.getInterfaceNames()){
							if(inter.equals(interfac)){
								isIntf = true;
								vc= classMetadata.getClassName();
								break;
							}
						}
					}
					// The annotation is checked only when the interface test did not already
					// match, so each class is added at most once per resource.
					if(!isIntf && "Y".equals(sc_valid)){//查找具注解com.al.validation.annotation.Validator已标记的类
						AnnotationMetadata annotationMetadata = metadataReader.getAnnotationMetadata();
						if(annotationMetadata.hasAnnotation(com.al.validation.annotation.Validator.class.getName())){
							vc= classMetadata.getClassName();
						}
					}
					// Configured names come first and scanned names follow; the LinkedHashSet
					// keeps that order, which getValidator uses when it searches.
					if(vc!=null && !validClasses.contains(vc))
						validClasses.add(vc);
				}
			} catch (Exception e1) {
				// A failure here ends the scan, but the names gathered so far are still loaded
				// below.
				e1.printStackTrace();
			}
		}
		
		//通过配置文件,装载验证器实现类(既:将校验器装入集合)
		Class<? extends Validator> c;
		for(String vstr:validClasses){
			try {
				// A name that cannot be loaded is printed and skipped, and the remaining names are
				// still tried.
				c = (Class<? extends Validator>) Class.forName(vstr);
				validators.add(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
