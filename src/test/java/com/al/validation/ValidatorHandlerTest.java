/*
 * Unit tests for ValidatorHandler, driven by JSON rule files next to the test beans. The check
 * helper runs doCheck against Rules-Valid.json and turns the collected Errors into a
 * field-to-message map sorted by name, so results can be compared as text. The tests cover how the
 * config is located (by object class, explicit class, path or URL), each built-in rule, the page
 * output of a form's rules, message placeholders, extension files, list targets, and custom
 * validators loaded from a properties file or a class scan.
 */
package com.al.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.al.validation.bean.User;
import com.al.validation.config.DefValidOutParser;
import com.al.validation.config.Rule;
import com.al.validation.config.ValidConfigure;
import com.al.validation.error.Error;
import com.al.validation.error.Errors;
import com.al.validation.spring.ValidatorRegistry;
import com.al.validation.util.MessageFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

public class ValidatorHandlerTest {

	/**
	 * Config path shared by check and the output test; the latter strips the -Valid.json suffix to
	 * get the name it passes to ValidConfigure.getValid.
	 */
	private static final String RULES = "/com/al/validation/bean/Rules-Valid.json";

	private final ValidatorHandler handler = ValidatorHandler.getHandler();

	/** 字段 -> 错误提示,按字段排序 */
	static Map<String, String> messages(Errors errors) {
		// The TreeMap gives alphabetical keys; if one field has several errors, only the last one
		// added is kept.
		Map<String, String> map = new TreeMap<String, String>();
		for (Error error : errors.getAllErrors()) {
			map.put(error.getProperty(), error.getError());
		}
		return map;
	}

	private Map<String, String> check(Object target, String validId) {
		Errors errors = new Errors();
		handler.doCheck(RULES, target, validId, errors);
		return messages(errors);
	}

	@Test
	public void doCheckFindsTheConfigByObjectClassPathAndUrl() {
		Errors errors = new Errors();
		// With no class or path given, the config is looked up from the target's own class, and
		// the form id from validId is stored in errors.
		handler.doCheck(new User("", "bad", "a", "a"), "register", errors);
		assertEquals("{email=请输入正确的邮箱地址, name=该字段必须填写}", messages(errors).toString());
		assertEquals("register", errors.getFormId());

		errors = new Errors();
		// register.base names a form and a fragment, so only that fragment's rules run; six
		// characters break the name limit of five.
		handler.doCheck(User.class, new User("abcdef", "a@b.cn", "a", "b"), "register.base", errors);
		assertEquals("{name=名字不能超过5个字符}", messages(errors).toString());

		errors = new Errors();
		handler.doCheck("/com/al/validation/bean/User-Valid.json", new User("", "", "a", "b"), "register.pwd", errors);
		assertEquals("{password2=该字段必须与a一致}", messages(errors).toString());

		errors = new Errors();
		handler.doCheck(ValidConfigure.getUrlForClass(User.class), new User("ab", "a@b.cn", "x", "x"), "register", errors);
		assertFalse(errors.havError());

		errors = new Errors();
		// A config file that cannot be used yields no errors rather than an exception.
		handler.doCheck("/com/al/validation/bean/Broken-Valid.json", new User("", "", "a", "b"), "register", errors);
		assertFalse(errors.havError());
	}

	@Test
	public void eachBuiltInRuleRejectsBadAndPassesGoodValues() {
		Map<String, Object> bad = new HashMap<String, Object>();
		// Each pair is a field name and a value chosen to fail the rule checked on that field in
		// the rules form.
		String[][] values = { { "req", "" }, { "off", "" }, { "same", "x" }, { "other", "y" }, { "minl", "ab" },
				{ "maxl", "abcd" }, { "rl", "a" }, { "mn", "4" }, { "mx", "6" }, { "rg", "11" }, { "has", "xyz" },
				{ "mail", "bad" }, { "code", "12a" }, { "len", "ab" }, { "time", "1230" } };
		for (String[] v : values) {
			bad.put(v[0], v[1]);
		}
		bad.put("sel", new String[] { "a" });
		bad.put("minsel", new String[] { "a" });
		bad.put("maxsel", new String[] { "a", "b" });
		bad.put("rsel", new String[] { "a", "b", "c" });
		// off and other are missing from the expected keys, so their values raise no error here.
		Map<String, String> errors = check(bad, "rules");
		assertEquals("[code, has, len, mail, maxl, maxsel, minl, minsel, mn, mx, req, rg, rl, rsel, same, sel, time]",
				errors.keySet().toString());
		assertEquals("长度不能超过3个字符", errors.get("maxl"));
		assertEquals("该字段必须与y一致", errors.get("same"));
		assertEquals("时间格式不对", errors.get("time"));
		// Non-numeric text still fails mn and mx, an int array counts as a selection for sel, and
		// same now reports the element 7 from other in its message.
		bad.put("mn", "abc");
		bad.put("mx", "x");
		bad.put("sel", new int[] { 1 });
		bad.put("other", new int[] { 7 });
		errors = check(bad, "rules");
		assertEquals("不能小于5", errors.get("mn"));
		assertEquals("不能大于5", errors.get("mx"));
		assertEquals("必须选择2项", errors.get("sel"));
		assertEquals("该字段必须与7一致", errors.get("same"));

		Map<String, Object> good = new HashMap<String, Object>();
		String[][] goodValues = { { "req", "x" }, { "same", "y" }, { "other", "y" }, { "minl", "abc" },
				{ "maxl", "abc" }, { "rl", "ab" }, { "mn", "5" }, { "mx", "5" }, { "rg", "10" }, { "has", "xbz" },
				{ "mail", "a.b@c.cn" }, { "code", "123" }, { "len", "abc" }, { "time", "12:30" } };
		for (String[] v : goodValues) {
			good.put(v[0], v[1]);
		}
		good.put("sel", new String[] { "a", "b" });
		good.put("minsel", new String[] { "a", "b" });
		// A plain string for maxsel passes as well.
		good.put("maxsel", "a");
		good.put("rsel", new String[] { "a", "b" });
		assertEquals("{}", check(good, "rules").toString());
	}

	@Test
	public void configFormsAreParsedAndWrittenOutForThePage() {
		// The form's fragment rules are written as JSON keyed by "#field", each entry holding the
		// rule string with any messages and the events "keyup focus".
		String json = new DefValidOutParser().transform(ValidConfigure.getValid(RULES.replace("-Valid.json", ""))
				.getFormValid("forms").getFragmentValids());
		assertEquals("{\"#a\":[\"required,maxlength(5):最多5个,\",\"keyup focus\"],"
				+ "\"#b\":[\"minlength(2):至少2个,\",\"keyup focus\"],"
				+ "\"#c\":[\"required:请填写c,\",\"keyup focus\"]}", json);
		Map<String, Object> target = new HashMap<String, Object>();
		target.put("a", "abcdef");
		target.put("b", "x");
		assertEquals("{a=最多5个, b=至少2个, c=请填写c}", check(target, "forms.f").toString());
		// c only has a required rule in this form, so any non-empty text clears it.
		target.put("c", "not an email, but longer");
		assertEquals("{a=最多5个, b=至少2个}", check(target, "forms.f").toString());
	}

	@Test
	public void messagesFillEveryPlaceholderAndAMissingOneStaysNull() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("a", "1");
		data.put("b", "2");
		assertEquals("12", MessageFormat.format("{a}{b}", data));
		Rule rule = new Rule();
		rule.setValid("unknown");
		Errors errors = new Errors();
		// A rule without a message leaves the error text null even after formatting against the
		// data.
		errors.addErrorAndFormat(new Error("p", rule, "v"), data);
		assertNull(errors.getAllErrors().get(0).getError());
	}

	@Test
	public void extensionFilesAddAPatternAndReplaceAMessage() {
		Map<String, Object> target = new HashMap<String, Object>();
		target.put("code", "12a");
		assertEquals("不符合格式要求", check(target, "rules").get("code"));
		target.put("zip", "12345");
		target.put("even", "2");
		target.put("odd", "1");
		// Only zip fails in the custom form: even is 2 and odd is 1, so both custom validators
		// accept them.
		assertEquals("{zip=邮编格式不正确}", check(target, "custom").toString());
		// Six digits satisfy the added zip pattern, where five did not.
		target.put("zip", "123456");
		assertEquals("{}", check(target, "custom").toString());
	}

	@Test
	public void aFragmentSeqPicksTheElementOfAListTarget() {
		List<User> users = new ArrayList<User>();
		// The list fragment is applied to each element, giving one error per user in list order:
		// the empty name fails required, and the four-letter one fails the three-character limit.
		users.add(new User("", null, null, null));
		users.add(new User("abcd", null, null, null));
		Errors errors = new Errors();
		handler.doCheck(User.class, users, "list", errors);
		assertEquals(2, errors.getAllErrors().size());
		assertEquals("该字段必须填写", errors.getAllErrors().get(0).getError());
		assertEquals("长度不能超过3个字符", errors.getAllErrors().get(1).getError());
	}

	@Test
	public void customValidatorsComeFromTheExtFileAndTheScan() {
		// The scan of this package registers OddValidator, which is marked @Validator.
		ValidatorRegistry registry = new ValidatorRegistry();
		registry.setScanValidator("Y");
		registry.setScanPath("com/al/validation/scan/");
		registry.postProcessBeanDefinitionRegistry(new DefaultListableBeanFactory());
		Map<String, Object> target = new HashMap<String, Object>();
		target.put("even", "3");
		target.put("odd", "2");
		// even comes from the extension file; odd has an empty message, so the rejected 2 shows
		// empty text.
		assertEquals("{even=必须是偶数, odd=}", check(target, "custom").toString());
	}
}
