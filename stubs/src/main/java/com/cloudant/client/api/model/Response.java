/*
 * Stand-in for the maker's Cloudant client: the id and revision of a saved document.
 */
package com.cloudant.client.api.model;

public class Response {

	private final String id, rev;

	public Response(String id, String rev) {
		this.id = id;
		this.rev = rev;
	}

	public String getId() {
		return id;
	}

	public String getRev() {
		return rev;
	}

}
