/*
 * Stand-in for the maker's JSON library, which is not to be fetched: an array is a list.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings({ "serial", "rawtypes" })
public class JSONArray extends ArrayList {

	public static JSONArray parse(String text) throws IOException {
		Object parsed = JSONObject.parse(text);
		if (!(parsed instanceof JSONArray)) {
			throw new IOException("Not a JSON array: " + text);
		}
		return (JSONArray) parsed;
	}

}
