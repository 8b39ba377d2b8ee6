/*
 * Stand-in for the maker's JSON library, which is not to be fetched: an object is a map, and
 * parsing is handed on to json-simple (integers come back as Long).
 */
package com.ibm.json.java;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings({ "serial", "rawtypes" })
public class JSONObject extends HashMap {

	private static final ContainerFactory CONTAINERS = new ContainerFactory() {
		public Map createObjectContainer() {
			return new JSONObject();
		}

		public List creatArrayContainer() {
			return new JSONArray();
		}
	};

	public static Object parse(String text) throws IOException {
		try {
			return new JSONParser().parse(text, CONTAINERS);
		} catch (ParseException e) {
			throw new IOException("Not JSON: " + e, e);
		}
	}

}
