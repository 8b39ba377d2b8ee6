/*
 * Static wrappers that build an analysis engine from a PEAR file through UimaHelper and a CAS pool
 * for that engine. Both print the stack trace and return null on failure, so callers must check
 * for null.
 */
package com.ibm.twitter.streaming.training;

import java.io.File;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.resource.ResourceInitializationException;
import org.apache.uima.util.CasPool;

public class UIMAProcessor {
	public static CasPool createCasPool(int size, AnalysisEngine ae) {
		try {
			return new CasPool(size, ae);
		} catch (ResourceInitializationException e) {
			e.printStackTrace();
			return null;
		}	
	}

	public static AnalysisEngine createAnalysisEngine(String pearFileLocation, File tmpDir) {
		try {
			return UimaHelper.createAnalysisEngine(pearFileLocation, tmpDir);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
