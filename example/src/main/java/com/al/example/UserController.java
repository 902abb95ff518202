/*
 * Example controller whose save handler is marked @Validated, so the validation layer checks its
 * request parameters before the handler returns a confirmation built from the name.
 */
package com.al.example;

import com.al.validation.annotation.Validated;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 示例Controller,校验配置为 UserController-Valid.json
 */
@Controller
public class UserController {

	@Validated
	@RequestMapping("/user/save")
	@ResponseBody
	public String save(String name, String email) {
		return "saved " + name;
	}
}
