/*
 * Holds one configured property: its name, its sequence number among siblings and the rules to
 * apply to it; toString prints all three for debugging.
 */
package com.al.validation.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验配置属性类
 * 
 *
 */
public class PropertyValid {
	//属性名称
	private String property;
	//在同父查询层级的序号
	private int seq;
	//多个校验规则
	private List<Rule> rules = new ArrayList<Rule>();
	
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public List<Rule> getRules() {
		return rules;
	}
	/**
	 * Rules are appended, so the list keeps the order in which they were added.
	 */
	public void addRule(Rule rule) {
		rules.add(rule);
	}

	public String toString(){
		StringBuilder buff  = new StringBuilder("\n\t\tPropertyValid [property=");
		buff.append(property).append(", seq=").append(seq);
		buff.append(", rules=").append(rules).append("]");
		return buff.toString();
	}
}
