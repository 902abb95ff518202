package com.al.validation.config;

import java.net.URL;
import java.util.Objects;

/**
 * 校验配置位置类: 配置文件URL及其中的formId和fragmentId
 * 
 *
 */
public class ValidConfigURL {
	private final String formId;
	private final String fragmentId;
	private final URL url;
	
	public ValidConfigURL(String formId, String fragmentId, URL url) {
		this.formId = formId;
		this.fragmentId = fragmentId;
		this.url = url;
	}
	public String getFormId() {
		return formId;
	}
	public String getFragmentId() {
		return fragmentId;
	}
	public URL getUrl() {
		return url;
	}

	/**
	 * Follows the three values, so equal locations give equal cache keys. The URL is compared as
	 * text, which needs no host lookup.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(formId, fragmentId, String.valueOf(url));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ValidConfigURL)) {
			return false;
		}
		ValidConfigURL other = (ValidConfigURL) obj;
		return Objects.equals(formId, other.formId) && Objects.equals(fragmentId, other.fragmentId)
				&& String.valueOf(url).equals(String.valueOf(other.url));
	}
}
