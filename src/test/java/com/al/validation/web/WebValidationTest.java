/*
 * MockMvc tests on web-context.xml for request parameter validation. perform builds a POST from
 * name/value pairs; rejected expects the ALRetCode header -91001 and a JSON body with the form id
 * and one field error, and accepted expects the handler's own response. The tests cover parameter
 * and method annotations, path templates and named files, the al-parameter-json-data parameter
 * that replaces the request parameters for checking, and the /valid prefix that returns a method's
 * page rules.
 */
package com.al.validation.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:web-context.xml")
public class WebValidationTest {

	@Autowired
	private WebApplicationContext wac;

	private MockMvc mvc;

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	private ResultActions perform(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url);
		// params must hold name and value pairs; an odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc.perform(request);
	}

	private void rejected(String url, String formId, String field, String error, String... params) throws Exception {
		// The body is compared as exact text, so field order and escaping must match what the JSON
		// writer produces.
		perform(url, params).andExpect(header().string("ALRetCode", "-91001")).andExpect(content().string(
				"{\"formId\":\"" + formId + "\",\"errors\":[{\"field\":\"" + field + "\",\"error\":\"" + error + "\"}]}"));
	}

	private void accepted(String url, String body, String... params) throws Exception {
		perform(url, params).andExpect(content().string(body));
	}

	@Test
	public void parameterAndMethodAnnotationsCheckTheRequestParameters() throws Exception {
		rejected("/user/save", "save", "name", "名字太长", "name", "abcdef");
		accepted("/user/save", "saved tom", "name", "tom");
		rejected("/user/register", "register", "email", "请输入正确的邮箱地址", "name", "tom", "email", "bad");
		accepted("/user/register", "registered tom", "name", "tom", "email", "tom@a.cn");
	}

	@Test
	public void pathAnnotationsAndNamedFilesFindTheirConfigs() throws Exception {
		// One method, two limits: /order/add checks a range of 1 to 9 and /shop/add a maximum of
		// 3.
		rejected("/user/order/add", "add", "count", "必须在1,9之间", "count", "10");
		accepted("/user/order/add", "added 9", "count", "9");
		rejected("/user/shop/add", "add", "count", "不能大于3", "count", "4");
		rejected("/user/other", "check", "code", "不符合格式要求", "code", "abc");
		accepted("/user/other", "other ABC", "code", "ABC");
	}

	@Test
	public void jsonDataParameterIsCheckedInsteadOfTheParameters() throws Exception {
		rejected("/user/register", "register", "name", "该字段必须填写", "al-parameter-json-data",
				"{\"name\":\"\",\"email\":\"tom@a.cn\"}");
		// The JSON only feeds validation; the handler's name parameter is absent from the request,
		// hence "registered null".
		accepted("/user/register", "registered null", "al-parameter-json-data", "{\"name\":\"tom\"}");
	}

	@Test
	public void validPathAnswersTheRulesOfTheMethod() throws Exception {
		mvc.perform(get("/valid/user/save")).andExpect(
				content().string("{\"#name\":[\"required,maxlength(5):名字太长,\",\"keyup focus\"]}"));
		mvc.perform(post("/valid/user/register")).andExpect(content().string(
				"{\"#name\":[\"required,\",\"keyup focus\"],\"#email\":[\"EMAIL,\",\"keyup focus\"]}"));
		mvc.perform(get("/valid/user/shop/add")).andExpect(content().string("{\"#count\":[\"max(3),\",\"keyup focus\"]}"));
		mvc.perform(post("/valid/user/edit")).andExpect(
				content().string("{\"#name\":[\"required,maxlength(5):名字太长,\",\"keyup focus\"]}"));
		// GET /user/edit goes to editForm, which has no validation, so the rules are empty.
		mvc.perform(get("/valid/user/edit")).andExpect(content().string("{}"));
		mvc.perform(post("/valid/legacy/save")).andExpect(content().string("{\"#name\":[\"required,\",\"keyup focus\"]}"));
		// The legacy controller is found through the URL mapping even though NoMapping also
		// exists; none gives no rules, hence {}.
		mvc.perform(get("/valid/legacy/none")).andExpect(content().string("{}"));
	}
}
