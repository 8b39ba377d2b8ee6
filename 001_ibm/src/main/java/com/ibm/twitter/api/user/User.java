/*
 * Holds a user's id, name and screen name in final public fields.
 */
package com.ibm.twitter.api.user;

public class User {

	public final Long id;
	public final String name;
	public final String screen_name;

	public User(Long id, String name, String screen_name) {
		this.id = id;
		this.name = name;
		this.screen_name = screen_name;
	}

}
