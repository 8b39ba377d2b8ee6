package com.ibm.twitter.streaming.training;

import java.io.Serializable;
import java.util.List;

/**
 * One annotation of a type, with the feature values extracted from it.
 */
public class OutputAnnotation implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeName;
	private List<Pair> pairs;

	public OutputAnnotation(String typeName, List<Pair> pairs) {
		this.typeName = typeName;
		this.pairs = pairs;
	}

	public String getTypeName() {
		return typeName;
	}

	public List<Pair> getPairs() {
		return pairs;
	}
}
