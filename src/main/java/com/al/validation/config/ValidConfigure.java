/*
 * Resolves validation configuration for handler methods and renders it as JSON. @Validated
 * annotations on a method and on its parameters become ValidConfigURL entries, each naming a
 * classpath resource ending in "-Valid.json", a form id and a fragment id. Each resource is parsed
 * through ValidParserFactory, the matching fragment validations are gathered and turned into one
 * JSON string, and that string is cached under the method plus its sources. When AL.RunMode is
 * "development", cached entries are checked against the resource's last-modified time and rebuilt
 * once the resource is newer. A separate path-based route finds the resource from the handler's
 * package or from configured prefixes.
 */
package com.al.validation.config;

import com.al.validation.annotation.Validated;
import com.al.validation.util.ParameterNameHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ValidConfigure {
	/**
	 * Holds the prefixes that getValidPath tries when the handler's package has no resource; it
	 * stays null until setValidConfigurePath is called.
	 */
	private static String[] config_paths = null;
	private static final String FILE_NAME_SUFFIX = "-Valid.json";
	private static final Map<String, Valid> validMap = new HashMap<>();
	/**
	 * Maps a key from getMethodHandlerValidKey to the built JSON and the source timestamps that
	 * JSON was built from.
	 */
	private static final Map<List<Object>, MethodHandlerValid> methodHandlerValidCache = new ConcurrentHashMap<>();
	public static String Encoding = "UTF-8";
	/**
	 * Read once when the class loads, so changing the property later has no effect.
	 */
	public static boolean debug = "development".equals(System.getProperty("AL.RunMode"));

	public static void setValidConfigurePath(String... paths) {
		config_paths = paths;
	}

	/**
	 * Gives -1 when the connection throws; URLConnection itself reports 0 when the time is
	 * unknown.
	 */
	private static long getLastModified(URL url) {
		long lastModified = -1L;
		try {
			lastModified = url.openConnection().getLastModified();
		} catch (IOException e) {
		}
		return lastModified;
	}

	/**
	 * Outside debug mode, any stored entry counts. In debug mode, an entry stamped before the
	 * resource's current modification time is removed and false is returned, so the caller
	 * reparses; for example, stamp 1000 against file time 1500 drops the entry.
	 */
	public static boolean havValid(URL url) {
		if (debug) {
			Valid valid = validMap.get(url.toString());
			if (valid == null) {
				return false;
			}
			long lastModified = getLastModified(url);
			if (valid.getLastModified() >= lastModified) {
				return true;
			} else {
				validMap.remove(url.toString());
				return false;
			}
		}
		return validMap.containsKey(url.toString());

	}

	/**
	 * The first entry stored for a URL is kept, and later ones for the same URL are ignored.
	 */
	public static void addValid(URL url, Valid valid) {
		if (!validMap.containsKey(url.toString())) {
			validMap.put(url.toString(), valid);
		}
	}

	/**
	 * A missing resource reaches here as a null URL and yields null.
	 */
	public static Valid getValid(URL url) {
		if (url == null) {
			return null;
		}
		if (!havValid(url)) {
			ValidParser validParser = ValidParserFactory.getValidParser(url);
			Valid valid = validParser.parser();
			// Stamps the parse time, not the file's time, so the entry stays current until the
			// file changes after this moment. A file that fails to parse gives null.
			if (valid != null) {
				valid.setLastModified(System.currentTimeMillis());
			}
			return valid;
		}
		return validMap.get(url.toString());
	}

	public static Valid getValid(Class<?> clazz) {
		return getValid(getUrlForClass(clazz));
	}

	public static Valid getValid(String url) {
		return getValid(getURLForPath(url));
	}

	/**
	 * Turns dots into slashes and adds a leading slash, so "com.x.UserCtl" becomes
	 * "/com/x/UserCtl".
	 */
	private static String replacePath(String path) {
		path = path.replaceAll("\\.", "/");
		if (!path.startsWith("/")) {
			path = new StringBuilder("/").append(path).toString();
		}
		return path;
	}

	/**
	 * Class.getResource resolves names without a leading '/' relative to this class's package. For
	 * example, "/com/x/UserCtl" looks up "/com/x/UserCtl-Valid.json", and the result is null when
	 * that resource is absent.
	 */
	public static URL getURLForPath(String path) {
		return ValidConfigure.class
				.getResource(new StringBuilder(String.valueOf(path)).append(FILE_NAME_SUFFIX).toString());
	}

	public static URL getUrlForClass(Class<?> clazz) {
		String classPath = clazz.getName();
		classPath = replacePath(classPath);
		return getURLForPath(classPath);
	}

	public static URL getUrlForObject(Object object) {
		return getUrlForClass(object.getClass());
	}

	public static URL getUrlForPath(String path) {
		return null;
	}

	/**
	 * Splits at the first '#', so "/a/B#save.user" gives {"/a/B", "save.user"}. Without a '#', the
	 * first element is null, which callers read as the handler class's own resource.
	 */
	public static String[] getUrlAndValidId(String validId) {
		int start = validId.indexOf("#");
		if (start != -1) {
			String url = validId.substring(0, start);
			validId = validId.substring(start + 1);
			return new String[] { url, validId };
		}
		return new String[] { null, validId };

	}

	/**
	 * Splits on every dot: "save.user" gives {"save", "user"}, while "save" gives {"save", "*"},
	 * where "*" selects all fragments of the form. Callers read only the first two parts.
	 */
	public static String[] parserValidId(String validId) {
		String[] ids = validId.split("\\.");
		if (ids.length == 1) {
			ids = new String[] { validId, "*" };
		}
		return ids;
	}

	/**
	 * The form id comes from the second segment when there is one, else from the first: "/login"
	 * splits into {"", "login"} and gives "login", and "login" also gives "login". The fragment id
	 * is always "*".
	 */
	public static String[] parserValidIdByPath(String path) {
		String[] subs = path.split("/");
		String forimId = subs[0];
		String fragmentId = "*";
		if (subs.length > 1) {
			forimId = subs[1];
		}
		return new String[] { forimId, fragmentId };
	}

	/**
	 * Adds the method-level source first, then at most one source per parameter in parameter
	 * order. The method-level entry is left out when its resource is not found, but parameter
	 * entries are added even when their URL is null.
	 */
	private static ValidConfigURL[] getValidConfigURL(Object handler, Method handlerMethod) {
		Vector<ValidConfigURL> urls = new Vector<>();
		Validated methodValidated = handlerMethod.getAnnotation(Validated.class);
		if (methodValidated != null) {
			String validId = methodValidated.value();
			// A blank value defaults to "<method>.*", which means every fragment of the form named
			// after the method.
			if (validId == null || validId.trim().length() == 0) {
				validId = new StringBuilder(handlerMethod.getName()).append(".*").toString();
			}
			String[] urlAndValidId = getUrlAndValidId(validId);
			URL url = null;
			if (urlAndValidId[0] == null) {
				url = getUrlForClass(handler.getClass());
			} else {
				url = getURLForPath(urlAndValidId[0]);
			}
			if (url != null) {
				String[] ids = parserValidId(urlAndValidId[1]);
				ValidConfigURL validConfigURL = new ValidConfigURL(ids[0], ids[1], url);
				urls.add(validConfigURL);
			}

		}
		Annotation[][] annotations = handlerMethod.getParameterAnnotations();
		if (annotations != null && annotations.length > 0) {
			// Parameter names are used only to build default ids for parameters whose annotation
			// value is empty.
			String[] paramNames = ParameterNameHelper.getMethodParamNames(handler.getClass(), handlerMethod);
			for (int i = 0; i < annotations.length; i++) {
				for (Annotation annotation : annotations[i]) {
					if (!(annotation instanceof Validated)) {
						continue;
					}
					Validated validated = (Validated) annotation;
					String validId = validated.value();
					// The default id is "<method>.<param>", so save(User user) gives "save.user".
					if (validId.length() == 0) {
						validId = new StringBuilder(handlerMethod.getName()).append(".").append(paramNames[i])
								.toString();
					}
					String[] urlAndValidId = getUrlAndValidId(validId);
					URL url = null;
					if (urlAndValidId[0] == null) {
						url = getUrlForClass(handler.getClass());
					} else {
						url = getURLForPath(urlAndValidId[0]);
					}
					String[] ids = parserValidId(urlAndValidId[1]);
					ValidConfigURL validConfigURL = new ValidConfigURL(ids[0], ids[1], url);
					urls.add(validConfigURL);
					// Only the first @Validated on a parameter is used.
					break;
				}

			}
		}
		return urls.toArray(new ValidConfigURL[urls.size()]);
	}

	/**
	 * Builds a fresh result. For each source that parses, it records the resource's modification
	 * time and finds the form, then adds either all of the form's fragments ("*") or only those
	 * matching the fragment id. Sources with no form add nothing. The gathered fragments are
	 * rendered to JSON and then released, so only the string is kept.
	 */
	public static MethodHandlerValid getMethodHandlerValid(Object handler, Method handlerMethod) {
		MethodHandlerValid methodHandlerValid = new MethodHandlerValid();
		Valid valid = null;
		ValidConfigURL[] urls = getValidConfigURL(handler, handlerMethod);
		for (ValidConfigURL validConfigURL : urls) {
			URL url = validConfigURL.getUrl();
			valid = getValid(url);
			if (valid != null) {
				// These times are what getValidToJson later compares against in debug mode.
				methodHandlerValid.getUrls().put(url, getLastModified(url));
				FormValid formValid = valid.getFormValid(validConfigURL.getFormId());
				if (formValid == null) {
					continue;
				}
				if ("*".equals(validConfigURL.getFragmentId())) {
					methodHandlerValid.getFragmentValids().addAll(formValid.getFragmentValids());
				} else {
					List<FragmentValid> fragmentValids = formValid.getFragmentValid(validConfigURL.getFragmentId());
					if (!fragmentValids.isEmpty()) {
						methodHandlerValid.getFragmentValids().addAll(fragmentValids);
					}
				}
			}
		}
		String json = ValidParserFactory.getValidOutParser().transform(methodHandlerValid.getFragmentValids());
		methodHandlerValid.setFragmentValids(null);
		methodHandlerValid.setValidJsonBody(json);
		return methodHandlerValid;
	}

	// Cache key: the method together with all its validation sources
	private static List<Object> getMethodHandlerValidKey(Object handler, Method handlerMethod) {
		// Lists compare their elements with equals, so cache hits depend on how Method and
		// ValidConfigURL define equality.
		List<Object> key = new ArrayList<>();
		key.add(handlerMethod);
		for (ValidConfigURL validConfigURL : getValidConfigURL(handler, handlerMethod)) {
			key.add(validConfigURL);
		}
		return key;
	}

	/**
	 * Looks for "<handler package><first path segment>-Valid.json": handler com.x.UserCtl with
	 * path "user/save" tries "/com/x/user-Valid.json". If that is missing, each configured prefix
	 * plus the segment is tried in order, and the first one found is returned.
	 */
	public static Valid getValidPath(Object handler, Method handlerMethod, String path) {
		if (path == null || handler == null) {
			return null;
		}
		String[] subs = path.split("/");

		String className = handler.getClass().getName();
		String simpleName = handler.getClass().getSimpleName();
		String fullPath = className.substring(0, className.length() - simpleName.length());
		fullPath = new StringBuilder(replacePath(fullPath)).append(subs[0]).toString();
		Valid valid = getValid(fullPath);
		if (valid == null && config_paths != null) {
			for (String configPath : config_paths) {
				valid = getValid(new StringBuilder(String.valueOf(configPath)).append(subs[0]).toString());
				if (valid != null) {
					return valid;
				}
			}
		} else {
			return valid;
		}
		return valid;
	}

	/**
	 * With path "user/save", the resource comes from "user", the form is "save", and all of the
	 * form's fragments are rendered. The result is "{}" when no configuration or form matches.
	 */
	public static String getValidToJson(Object handler, Method handlerMethod, String path) {
		Valid valid = getValidPath(handler, handlerMethod, path);
		String[] ids = parserValidIdByPath(path);

		if (valid != null) {
			FormValid formValid = valid.getFormValid(ids[0]);
			if (formValid != null) {
				List<FragmentValid> fragmentValids = formValid.getFragmentValid(ids[1]);
				return ValidParserFactory.getValidOutParser().transform(fragmentValids);
			}
		}
		return "{}";
	}

	// A "{}" in the pattern marks the part of the path to extract
	public static String getRealPath(String pattern, String path) {
		// A null, blank, "*" or "/" pattern leaves the path unchanged.
		if (pattern == null || pattern.equals("*") || pattern.equals("/") || pattern.trim().length() == 0) {
			return path;
		}
		int index = pattern.indexOf("{}");
		if (index != -1) {
			String prefix = pattern.substring(0, index);
			String suffix = pattern.substring(index + 2);
			// The text around "{}" is cut off by length alone: pattern "/api/{}.do" with path
			// "/api/user/save.do" gives substring(5, 14), which is "user/save".
			return path.substring(prefix.length(), path.length() - suffix.length());
		}
		// Without "{}", the result is whatever follows the first occurrence of the pattern, so
		// "/api" in "/v1/api/user" gives "/user".
		index = path.indexOf(pattern);
		if (index == -1) {
			return path;
		}
		return path.substring(index + pattern.length());
	}

	/**
	 * A non-blank path on the method wins; otherwise the first non-blank path found on a parameter
	 * is used, and null is returned when there is none.
	 */
	public static String getValidPath(Method handlerMethod) {
		String path = null;
		Validated methodValidated = handlerMethod.getAnnotation(Validated.class);
		if (methodValidated != null) {
			path = methodValidated.path();
		}
		if (path == null || path.trim().length() == 0) {
			Annotation[][] annotations = handlerMethod.getParameterAnnotations();
			if (annotations != null && annotations.length > 0) {
				outer: for (int i = 0; i < annotations.length; i++) {
					for (Annotation annotation : annotations[i]) {
						if (!(annotation instanceof Validated)) {
							continue;
						}
						Validated validated = (Validated) annotation;
						path = validated.path();
						if (path != null && path.trim().length() != 0) {
							break outer;
						}
					}

				}
			}
		}
		if (path != null && path.trim().length() != 0) {
			return path;
		}
		return null;
	}

	/**
	 * The key is rebuilt on every call, which re-reads the annotations and resolves the resources.
	 * In debug mode, any source newer than its recorded time removes the entry and forces a
	 * rebuild; otherwise the cached JSON is returned.
	 */
	public static String getValidToJson(Object handler, Method handlerMethod) {
		List<Object> key = getMethodHandlerValidKey(handler, handlerMethod);
		MethodHandlerValid methodHandlerValid = methodHandlerValidCache.get(key);
		if (methodHandlerValid != null) {
			boolean modified = false;
			if (debug) {
				Map<URL, Long> urls = methodHandlerValid.getUrls();
				for (Map.Entry<URL, Long> entry : urls.entrySet()) {
					long lastModified = getLastModified(entry.getKey());
					if (lastModified > entry.getValue()) {
						modified = true;
						methodHandlerValidCache.remove(key);
						break;
					}
				}
			}
			if (!modified) {
				return methodHandlerValid.getValidJsonBody();
			}
		}
		methodHandlerValid = getMethodHandlerValid(handler, handlerMethod);
		methodHandlerValidCache.put(key, methodHandlerValid);
		return methodHandlerValid.getValidJsonBody();
	}

}
