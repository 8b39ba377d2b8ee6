/*
 * Stand-in for the sentiment analysis component, which can't be had here: marks the words of
 * small word lists as PositiveSentiment, NegativeSentiment or AmbivalentSentiment, with the word
 * as sentimentWord and the word after it (if any) as topic. Packaged as sentiment.pear by the
 * build, from src/main/pear.
 */
package stubs.sentiment;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.analysis_component.CasAnnotator_ImplBase;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.text.AnnotationFS;

public class SentimentAnnotator extends CasAnnotator_ImplBase {

	private static final List<String> POSITIVE = Arrays.asList("good", "great", "love", "happy", "excellent", "awesome", "nice");

	private static final List<String> NEGATIVE = Arrays.asList("bad", "terrible", "hate", "sad", "awful", "broken", "poor");

	private static final List<String> AMBIVALENT = Arrays.asList("okay", "meh", "mixed", "average");

	private static final Pattern WORD = Pattern.compile("\\p{L}+");

	@Override
	public void process(CAS cas) {
		String text = cas.getDocumentText();
		Matcher word = WORD.matcher(text);
		boolean more = word.find();
		while (more) {
			int begin = word.start(), end = word.end();
			String lower = word.group().toLowerCase();
			more = word.find();
			String kind = POSITIVE.contains(lower) ? "Positive" : NEGATIVE.contains(lower) ? "Negative"
					: AMBIVALENT.contains(lower) ? "Ambivalent" : null;
			if (kind != null) {
				Type type = cas.getTypeSystem().getType("com.ibm.langware.sentiment." + kind + "Sentiment");
				AnnotationFS annotation = cas.createAnnotation(type, begin, end);
				annotation.setStringValue(type.getFeatureByBaseName("sentimentWord"), text.substring(begin, end));
				annotation.setStringValue(type.getFeatureByBaseName("topic"), more ? word.group() : "");
				cas.addFsToIndexes(annotation);
			}
		}
	}

}
