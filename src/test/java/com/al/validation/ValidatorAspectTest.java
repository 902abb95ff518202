/*
 * Spring test that calls UserService through the validation aspect set up in aop-context.xml. It
 * checks that an invalid User raises a ValidateException before the service records it, while a
 * valid one is registered.
 */
package com.al.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.al.validation.bean.User;
import com.al.validation.bean.UserService;
import com.al.validation.bean.UserServiceImpl;
import com.al.validation.exception.ValidateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:aop-context.xml")
public class ValidatorAspectTest {

	@Autowired
	private UserService userService;

	@Test
	public void badArgumentsStopTheMethodAndGoodOnesPass() {
		try {
			userService.register(new User("", "bad", null, null));
			fail("ValidateException expected");
		} catch (ValidateException e) {
			// messages sorts by field name, so the expected text does not depend on the order in
			// which errors were added.
			assertEquals("{email=请输入正确的邮箱地址, name=该字段必须填写}",
					ValidatorHandlerTest.messages(e.getErrors()).toString());
		}
		// The rejected call never reached register, so the static list is still empty.
		assertEquals(0, UserServiceImpl.registered.size());
		userService.register(new User("tom", "tom@a.cn", null, null));
		assertEquals(1, UserServiceImpl.registered.size());
	}
}
