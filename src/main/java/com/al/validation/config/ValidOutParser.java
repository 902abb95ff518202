/*
 * Converts a list of fragment validations into the string that callers return as JSON.
 */
package com.al.validation.config;

import java.util.List;

public interface ValidOutParser {
	public String transform(List<FragmentValid> list);
}
