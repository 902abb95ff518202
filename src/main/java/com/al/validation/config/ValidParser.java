/*
 * Produces a parsed Valid; ValidConfigure stamps its time after parsing.
 */
package com.al.validation.config;

public interface ValidParser {

	public Valid parser();

}
