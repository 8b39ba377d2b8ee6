package com.ibm.twitter.streaming.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.cas.CAS;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The training start and the helpers under it, on the sentiment stand-in's PEAR.
 */
public class TrainingTest {

	/**
	 * The path is relative to the working directory, so the stubs module must be built first.
	 */
	private static final String PEAR = new File("../stubs/target/sentiment.pear").getAbsolutePath();

	private static final String POSITIVE = "com.ibm.langware.sentiment.PositiveSentiment";

	private static File root;

	@BeforeClass
	public static void cloudant() throws Exception {
		// cloudant.root is set once for the whole class, before any client is created.
		root = Files.createTempDirectory("cloudant").toFile();
		System.setProperty("cloudant.root", root.getPath());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void trainingStoresTweetsAndTheirSentiments() throws Exception {
		File tweets = new File(root, "tweets.txt");
		Files.write(tweets.toPath(), Arrays.asList("I love pizza", "What a terrible day"));
		// The database directory is made beforehand; savingIntoAMissingDatabaseFails shows that
		// saving into one that does not exist throws.
		File db = new File(root, "acct/training");
		db.mkdirs();
		// Arguments in order: PEAR, tweets file, account, user, password, database.
		Training.main(new String[] { PEAR, tweets.getPath(), "acct", "user", "password", "training" });
		List<Map<String, Object>> documents = new ArrayList<Map<String, Object>>();
		for (File file : db.listFiles()) {
			Map<String, Object> document = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), HashMap.class);
			// The generated _id and _rev are removed so documents can be compared with fixed maps.
			document.remove("_id");
			document.remove("_rev");
			documents.add(document);
		}
		String n = "com.ibm.langware.sentiment.NegativeSentiment.", p = POSITIVE + ".";
		// Four documents: the two tweets, and one annotation for each, positive for the first and
		// negative for the second.
		assertEquals(4, documents.size());
		assertTrue(documents.contains(Map.of("Tweet", "I love pizza")));
		assertTrue(documents.contains(Map.of("Tweet", "What a terrible day")));
		assertTrue(documents.contains(Map.of(p + "begin", "2", p + "end", "6", p + "topic", "pizza", p + "sentimentWord", "love")));
		assertTrue(documents.contains(Map.of(n + "begin", "7", n + "end", "15", n + "topic", "day", n + "sentimentWord", "terrible")));
	}

	@Test
	public void listingAPearShowsItsTypesAndFeatures() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured for the listing and restored in finally even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Training.main(new String[] { PEAR });
		} finally {
			System.setOut(out);
		}
		List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\\R"));
		for (String kind : new String[] { "Positive", "Negative", "Ambivalent" }) {
			String type = "com.ibm.langware.sentiment." + kind + "Sentiment";
			// Each sentiment type is printed bare and as type:feature lines.
			assertTrue(lines.toString(), lines.containsAll(Arrays.asList(type, type + ":topic", type + ":sentimentWord", type + ":begin")));
		}
	}

	@Test
	public void annotationsSkipCleanupTypesAndFallBackToCoveredText() throws Exception {
		AnalysisEngine ae = UIMAProcessor.createAnalysisEngine(PEAR, root);
		CAS cas = ae.newCAS();
		cas.setDocumentText("We love it");
		ae.process(cas);
		// Asking for the base uima.tcas.Annotation type yields no lists at all.
		assertTrue(UimaHelper.getAnnotations(cas, Arrays.asList(new OutputAnnotationType("uima.tcas.Annotation",
				Arrays.asList("begin")))).isEmpty());
		List<List<OutputAnnotation>> found = UimaHelper.getAnnotations(cas, Arrays.asList(new OutputAnnotationType(POSITIVE,
				Arrays.asList("nosuch"))));
		Pair pair = found.get(0).get(0).getPairs().get(0);
		// A feature the type does not have still gives a pair named "type:feature", holding the
		// annotation's covered text, here "love".
		assertEquals(Arrays.asList(POSITIVE + ":nosuch", "love"), Arrays.asList(pair.getName(), pair.getValue()));
	}

	@Test
	public void savingIntoAMissingDatabaseFails() {
		try {
			CloudantManager.saveTweet(CloudantManager.getDatabase(CloudantManager.createClient("acct", "u", "p"), "missing"),
					new TweetDb("hello"));
			fail("saved into a database that does not exist");
		} catch (IllegalStateException e) {
			// The exception message must name the database that is missing.
			assertTrue(e.getMessage().contains("missing"));
		}
	}
}
