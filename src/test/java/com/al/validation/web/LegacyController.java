/*
 * Controller without @Controller, reached through a URL-based mapping. NoMapping returns no
 * handler for any request. save is validated under its own name, while none names the form
 * "nosuch".
 */
package com.al.validation.web;

import com.al.validation.annotation.Validated;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.handler.AbstractHandlerMapping;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

/**
 * 没有@Controller,由 URL 映射(SimpleUrlHandlerMapping 的子类)映射的Controller;
 * 另一种映射(NoMapping)排在它之前
 */
public class LegacyController {

	public static class UrlMapping extends SimpleUrlHandlerMapping {
	}

	/** 既非URL映射也非RequestMappingHandlerMapping的映射 */
	public static class NoMapping extends AbstractHandlerMapping {
		protected Object getHandlerInternal(HttpServletRequest request) {
			return null;
		}
	}

	@Validated
	@RequestMapping(value = "/legacy/save", method = RequestMethod.POST)
	public String save(String name) {
		return "saved " + name;
	}

	/**
	 * WebValidationTest expects an empty rule set for this method's path.
	 */
	@Validated("nosuch")
	@RequestMapping("/legacy/none")
	public String none(String name) {
		return "none " + name;
	}
}
