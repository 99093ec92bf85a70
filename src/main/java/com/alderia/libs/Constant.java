/*
 * Holds two shared string constants, "pwd" and "number", as named keys.
 */
package com.alderia.libs;

public class Constant {
	public static final String PWD = "pwd";
	public static final String NUMBER = "number";
}
