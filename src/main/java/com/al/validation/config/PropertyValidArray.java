/*
 * Declares an empty public class with no members.
 */
package com.al.validation.config;

public class PropertyValidArray {
}
