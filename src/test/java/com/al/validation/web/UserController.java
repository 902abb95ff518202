/*
 * Test controller for the ways @Validated picks a config: on a parameter, on a method by name, by
 * an explicit form and fragment, by a path template, and by a named file with a form.
 */
package com.al.validation.web;

import com.al.validation.annotation.Validated;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/user")
public class UserController {

	@RequestMapping("/save")
	@ResponseBody
	public String save(@Validated String name) {
		return "saved " + name;
	}

	@Validated
	@RequestMapping("/register")
	@ResponseBody
	public String register(String name, String email) {
		return "registered " + name;
	}

	@RequestMapping(value = "/edit", method = RequestMethod.GET)
	@ResponseBody
	public String editForm() {
		return "form";
	}

	/**
	 * POST edit reuses the name fragment of the save form, which the tests confirm by getting the
	 * same rules as /user/save.
	 */
	@Validated("save.name")
	@RequestMapping(value = "/edit", method = RequestMethod.POST)
	@ResponseBody
	public String edit(String name) {
		return "edited " + name;
	}

	/**
	 * The tests get different rules for /order/add and /shop/add, so the config chosen follows the
	 * mapping the request matched.
	 */
	@Validated(path = "/user/{}")
	@RequestMapping({ "/order/add", "/shop/add" })
	@ResponseBody
	public String add(String count) {
		return "added " + count;
	}

	@Validated("/com/al/validation/web/Other#check")
	@RequestMapping("/other")
	@ResponseBody
	public String other(String code) {
		return "other " + code;
	}
}
