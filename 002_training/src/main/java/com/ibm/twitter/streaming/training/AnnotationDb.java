/*
 * Holds one sentiment annotation as twelve string fields: begin, end, topic and sentiment word for
 * each of the negative, ambivalent and positive groups. The @SerializedName keys are the JSON
 * property names Gson writes, so a document stored through CloudantManager.saveDocument carries
 * those dotted keys rather than the field names. All values are strings, including the begin and
 * end offsets. toString prints only one group, chosen by which begin field is set.
 */
package com.ibm.twitter.streaming.training;

import com.google.gson.annotations.SerializedName;

public class AnnotationDb {

	/**
	 * Fields run negative, ambivalent, positive, the same order as the twelve-argument constructor
	 * and as toString tests the groups.
	 */
	@SerializedName("com.ibm.langware.sentiment.NegativeSentiment.begin") 
	private String negativeBegin;
	@SerializedName("com.ibm.langware.sentiment.NegativeSentiment.end")
	private String negativeEnd;
	@SerializedName("com.ibm.langware.sentiment.NegativeSentiment.topic")
	private String negativeTopic;
	@SerializedName("com.ibm.langware.sentiment.NegativeSentiment.sentimentWord")
	private String negativeSentimentWord;
	@SerializedName("com.ibm.langware.sentiment.AmbivalentSentiment.begin")
	private String ambivalentBegin;
	@SerializedName("com.ibm.langware.sentiment.AmbivalentSentiment.end") 
	private String ambivalentEnd;
	@SerializedName("com.ibm.langware.sentiment.AmbivalentSentiment.topic")
	private String ambivalentTopic;
	@SerializedName("com.ibm.langware.sentiment.AmbivalentSentiment.sentimentWord")
	private String ambivalentSentimentWord;
	@SerializedName("com.ibm.langware.sentiment.PositiveSentiment.begin")
	private String positiveBegin;
	@SerializedName("com.ibm.langware.sentiment.PositiveSentiment.end") 
	private String positiveEnd;
	@SerializedName("com.ibm.langware.sentiment.PositiveSentiment.topic")
	private String positiveTopic;
	@SerializedName("com.ibm.langware.sentiment.PositiveSentiment.sentimentWord")
	private String positiveSentimentWord;

	/**
	 * When Gson builds an instance through this constructor, keys missing from the JSON stay null.
	 */
	public AnnotationDb() {
		negativeBegin = null;
		negativeEnd = null;
		negativeTopic = null;
		negativeSentimentWord = null;
		ambivalentBegin = null;
		ambivalentEnd = null;
		ambivalentTopic = null;
		ambivalentSentimentWord = null;
		positiveBegin = null;
		positiveEnd = null;
		positiveTopic = null;
		positiveSentimentWord = null;
	}
	
	/**
	 * Arguments come in blocks of four per group, negative then ambivalent then positive, each
	 * block ordered begin, end, topic, sentiment word.
	 */
	public AnnotationDb(String nb, String ne, String nt, String ns, String ab, String ae, String at, String as, String pb, String pe, String pt, String ps) {
		negativeBegin = nb;
		negativeEnd = ne;
		negativeTopic = nt;
		negativeSentimentWord = ns;		
		ambivalentBegin = ab;
		ambivalentEnd = ae;
		ambivalentTopic = at;
		ambivalentSentimentWord = as;		
		positiveBegin = pb;
		positiveEnd = pe;
		positiveTopic = pt;
		positiveSentimentWord = ps;
	}	

	/**
	 * Each two-letter getter and setter pair below reads or writes one field in the constructor's
	 * order; getNb and setNb act on negativeBegin.
	 */
	public String getNb() {
		return negativeBegin;
	}

	public void setNb(String negativeBegin) {
		this.negativeBegin = negativeBegin;
	}

	public String getNe() {
		return negativeEnd;
	}

	public void setNe(String negativeEnd) {
		this.negativeEnd = negativeEnd;
	}

	public String getNt() {
		return negativeTopic;
	}

	public void setNt(String negativeTopic) {
		this.negativeTopic = negativeTopic;
	}

	public String getNs() {
		return negativeSentimentWord;
	}

	public void setNs(String negativeSentimentWord) {
		this.negativeSentimentWord = negativeSentimentWord;
	}

	public String getAb() {
		return ambivalentBegin;
	}

	public void setAb(String ambivalentBegin) {
		this.ambivalentBegin = ambivalentBegin;
	}

	public String getAe() {
		return ambivalentEnd;
	}

	public void setAe(String ambivalentEnd) {
		this.ambivalentEnd = ambivalentEnd;
	}

	public String getAt() {
		return ambivalentTopic;
	}

	public void setAt(String ambivalentTopic) {
		this.ambivalentTopic = ambivalentTopic;
	}

	public String getAs() {
		return ambivalentSentimentWord;
	}

	public void setAs(String ambivalentSentimentWord) {
		this.ambivalentSentimentWord = ambivalentSentimentWord;
	}

	public String getPb() {
		return positiveBegin;
	}

	public void setPb(String positiveBegin) {
		this.positiveBegin = positiveBegin;
	}

	public String getPe() {
		return positiveEnd;
	}

	public void setPe(String positiveEnd) {
		this.positiveEnd = positiveEnd;
	}

	public String getPt() {
		return positiveTopic;
	}

	public void setPt(String positiveTopic) {
		this.positiveTopic = positiveTopic;
	}

	public String getPs() {
		return positiveSentimentWord;
	}

	public void setPs(String positiveSentimentWord) {
		this.positiveSentimentWord = positiveSentimentWord;
	}

	/**
	 * Builds a JSON-shaped string for one group: negative if negativeBegin is non-null, else
	 * ambivalent if ambivalentBegin is non-null, else positive whatever its values. Example: with
	 * only ambivalentBegin 5 and ambivalentEnd 9 set, the output holds the ambivalent keys with 5,
	 * 9, and the text null for topic and word. With every field null, the positive keys are
	 * printed, each with the text null.
	 */
	@Override
	public String toString() {
		if (negativeBegin != null) {
			return ("{ \"com.ibm.langware.sentiment.NegativeSentiment.begin\": \"" + negativeBegin +
			"\",\n\"com.ibm.langware.sentiment.NegativeSentiment.end\": \"" + negativeEnd +
			"\",\n\"com.ibm.langware.sentiment.NegativeSentiment.topic\": \"" + negativeTopic +
			"\",\n\"com.ibm.langware.sentiment.NegativeSentiment.sentimentWord\": \"" + negativeSentimentWord + "\"" +
			"\n}");
		} else if (ambivalentBegin != null) {
			return ("{ \"com.ibm.langware.sentiment.AmbivalentSentiment.begin\": \"" + ambivalentBegin +
			"\",\n\"com.ibm.langware.sentiment.AmbivalentSentiment.end\": \"" + ambivalentEnd +
			"\",\n\"com.ibm.langware.sentiment.AmbivalentSentiment.topic\": \"" + ambivalentTopic +
			"\",\n\"com.ibm.langware.sentiment.AmbivalentSentiment.sentimentWord\": \"" + ambivalentSentimentWord + "\"" +
			"\n}");
		} else {
			return ("{ \"com.ibm.langware.sentiment.PositiveSentiment.begin\": \"" + positiveBegin +
			"\",\n\"com.ibm.langware.sentiment.PositiveSentiment.end\": \"" + positiveEnd +
			"\",\n\"com.ibm.langware.sentiment.PositiveSentiment.topic\": \"" + positiveTopic +
			"\",\n\"com.ibm.langware.sentiment.PositiveSentiment.sentimentWord\": \"" + positiveSentimentWord + "\"" +
			"\n}");
		}
	}	
}
