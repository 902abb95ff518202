/*
 * MockMvc tests on the web-old-context.xml setup, where OldController is mapped by path and HTTP
 * method. One test checks that a POST with an empty name is stopped by a ValidateException whose
 * form id is the method name, while valid input and the unvalidated GET pass. The other reads the
 * page rules under the /rules prefix and rewrites the controller's rule file on disk to see that
 * the new content is read.
 */
package com.al.validation.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.al.validation.exception.ValidateException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.util.NestedServletException;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:web-old-context.xml")
public class OldControllerValidationTest {

	@Autowired
	private WebApplicationContext wac;

	private MockMvc mvc;

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	@Test
	public void theMethodIsFoundByPathAndHttpMethodAndTheNamedHandlerThrows() throws Exception {
		try {
			mvc.perform(post("/old/save").param("name", ""));
			fail("ValidateException expected");
		} catch (NestedServletException e) {
			// The exception reaches the test wrapped by the servlet layer, so the cause is
			// unwrapped before its Errors are read.
			assertEquals("save", ((ValidateException) e.getCause()).getErrors().getFormId());
		}
		mvc.perform(post("/old/save").param("name", "tom")).andExpect(content().string("saved tom"));
		mvc.perform(get("/old/save")).andExpect(content().string("form"));
	}

	@Test
	public void movedPrefixAnswersTheRulesAndDebugModeRereadsAChangedFile() throws Exception {
		mvc.perform(post("/rules/old/save")).andExpect(content().string("{\"#name\":[\"required,\",\"keyup focus\"]}"));
		// GET maps to form, which has no validation, so no rules are returned.
		mvc.perform(get("/rules/old/save")).andExpect(content().string("{}"));

		File file = new File(OldController.class.getResource("OldController-Valid.json").toURI());
		byte[] original = Files.readAllBytes(file.toPath());
		// The later of the file time and the clock is used, so the new timestamps are always later
		// than the file's current one.
		long time = Math.max(file.lastModified(), System.currentTimeMillis());
		try {
			Files.write(file.toPath(), "{save: {f: {name: {maxlength: 3}}}}".getBytes("UTF-8"));
			// Pushing the modification time forward lets the changed file be noticed and read
			// again.
			file.setLastModified(time + 10000);
			mvc.perform(post("/rules/old/save")).andExpect(content().string("{\"#name\":[\"maxlength(3),\",\"keyup focus\"]}"));
		} finally {
			// The original content is written back with a still later time, so later reads pick it
			// up again.
			Files.write(file.toPath(), original);
			file.setLastModified(time + 20000);
		}
	}
}
