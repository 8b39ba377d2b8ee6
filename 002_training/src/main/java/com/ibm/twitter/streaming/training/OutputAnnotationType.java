/*
 * Names one CAS type and the feature short names to read from it, which UimaHelper.getAnnotations
 * uses to choose what to extract; the list is kept as passed, not copied.
 */
package com.ibm.twitter.streaming.training;

import java.io.Serializable;
import java.util.List;

public class OutputAnnotationType implements Serializable {
	private static final long serialVersionUID = 1L;
	private String typeName;
	private List<String> features;

	public OutputAnnotationType(String typeName, List<String> features) {
		this.typeName = typeName;
		this.features = features;
	}

	public List<String> getFeatures() {
		return features;
	}

	public String getTypeName() {
		return typeName;
	}
}
