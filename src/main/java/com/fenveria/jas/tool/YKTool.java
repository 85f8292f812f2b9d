package com.fenveria.jas.tool;

public class YKTool {

	/**
	 * True when the text is one or more of the digits 0 to 9.
	 */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}
}
