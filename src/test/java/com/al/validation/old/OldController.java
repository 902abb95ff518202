/*
 * Controller with two handlers on /old/save told apart by HTTP method: GET returns the form text
 * without validation, while POST is @Validated.
 */
package com.al.validation.old;

import com.al.validation.annotation.Validated;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 由 DefaultAnnotationHandlerMapping 映射的Controller
 */
@Controller
@RequestMapping("/old")
public class OldController {

	@RequestMapping(value = "/save", method = RequestMethod.GET)
	@ResponseBody
	public String form() {
		return "form";
	}

	@Validated
	@RequestMapping(value = "/save", method = RequestMethod.POST)
	@ResponseBody
	public String save(String name) {
		return "saved " + name;
	}
}
