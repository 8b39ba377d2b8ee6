package com.ibm.twitter.streaming.training;

import java.io.Serializable;

/**
 * One extracted value, named "type:feature" (or just the type name for covered text).
 */
public class Pair implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public Pair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
