package com.hudlee.objects;

/**
 * One sentence a hobnob can be made of. Gson fills the fields from the JSON keys of the same names.
 */
public class SentencesListInfoBean {

	private String id;
	private String sentence1;

	public String getId() {
		return id;
	}

	public String getSentence1() {
		return sentence1;
	}
}
