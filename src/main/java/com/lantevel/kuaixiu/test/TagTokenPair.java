/*
 * Plain mutable holder that pairs a tag with a token.
 */
package com.lantevel.kuaixiu.test;

public class TagTokenPair {
	public String tag;
	public String token;

	public TagTokenPair(String tag, String token) {
		this.tag = tag;
		this.token = token;
	}

}
