package com.ibm.twitter.streaming.training;

import com.cloudant.client.api.Database;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.apache.uima.util.CasPool;

/**
 * Runs a PEAR's analysis engine over tweets and stores the tweets and their sentiment
 * annotations in a Cloudant database.
 * <p>
 * Usage: Training PEAR TWEETS ACCOUNT USER PASSWORD DATABASE, where TWEETS is a file with one
 * tweet a line; or Training PEAR, which prints the PEAR's types and features, one a line.
 * </p>
 */
public class Training {

	private static final String SENTIMENT = "com.ibm.langware.sentiment.";

	public static void main(String[] args) throws Exception {
		File tmpDir = Files.createTempDirectory("pear").toFile();
		if (args.length == 1) {
			for (String feature : UimaHelper.getAvailableFeatures(args[0], tmpDir)) {
				System.out.println(feature);
			}
			return;
		}
		Database db = CloudantManager.getDatabase(CloudantManager.createClient(args[2], args[3], args[4]), args[5]);
		train(args[0], tmpDir, Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8), db);
	}

	/**
	 * Saves each tweet, then one document for each sentiment annotation found in it; a tweet that
	 * fails saves its error instead of its annotations.
	 */
	static void train(String pear, File tmpDir, List<String> tweets, Database db) throws Exception {
		AnalysisEngine ae = UIMAProcessor.createAnalysisEngine(pear, tmpDir);
		CasPool pool = UIMAProcessor.createCasPool(1, ae);
		List<OutputAnnotationType> types = UimaHelper.getAnnotationTypes(pear, tmpDir);
		for (String tweet : tweets) {
			CloudantManager.saveTweet(db, new TweetDb(tweet));
			CAS cas = pool.getCas(0);
			try {
				cas.setDocumentText(tweet);
				ae.process(cas);
				for (List<OutputAnnotation> annotations : UimaHelper.getAnnotations(cas, types)) {
					for (OutputAnnotation annotation : annotations) {
						CloudantManager.saveDocument(db, toDocument(annotation));
					}
				}
			} catch (Exception e) {
				CloudantManager.saveError(db, new ErrorDb(e.getMessage()));
			} finally {
				pool.releaseCas(cas);
			}
		}
		ae.destroy();
	}

	private static AnnotationDb toDocument(OutputAnnotation annotation) {
		Map<String, String> v = new HashMap<String, String>();
		for (Pair pair : annotation.getPairs()) {
			v.put(pair.getName(), pair.getValue());
		}
		String n = SENTIMENT + "NegativeSentiment:", a = SENTIMENT + "AmbivalentSentiment:", p = SENTIMENT + "PositiveSentiment:";
		return new AnnotationDb(v.get(n + "begin"), v.get(n + "end"), v.get(n + "topic"), v.get(n + "sentimentWord"),
				v.get(a + "begin"), v.get(a + "end"), v.get(a + "topic"), v.get(a + "sentimentWord"),
				v.get(p + "begin"), v.get(p + "end"), v.get(p + "topic"), v.get(p + "sentimentWord"));
	}
}
