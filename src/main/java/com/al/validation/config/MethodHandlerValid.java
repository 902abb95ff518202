/*
 * Mutable holder with no logic of its own: a list of fragment configurations, a map from URL to a
 * Long, and a text body, each exposed through a getter and a setter.
 */
package com.al.validation.config;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 校验配置方法缓存处理器
 * 
 *
 */
public class MethodHandlerValid {
	//所有模块
	private List<FragmentValid> fragmentValids = new LinkedList<FragmentValid>();
    //可扩展
	private Map<URL,Long> urls = new HashMap<URL,Long>();
	//其它格式
	private String validJsonBody = null;
	
	
	public List<FragmentValid> getFragmentValids() {
		return fragmentValids;
	}
	public void setFragmentValids(List<FragmentValid> fragmentValids) {
		this.fragmentValids = fragmentValids;
	}
	public Map<URL, Long> getUrls() {
		return urls;
	}
	public void setUrls(Map<URL, Long> urls) {
		this.urls = urls;
	}
	public String getValidJsonBody() {
		return validJsonBody;
	}
	public void setValidJsonBody(String validJsonBody) {
		this.validJsonBody = validJsonBody;
	}
	
}
