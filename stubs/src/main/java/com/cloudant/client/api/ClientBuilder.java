/*
 * Stand-in for the maker's Cloudant client and its hosted service, which can't be had here: an
 * account is a folder under the root folder named by the system property cloudant.root (by
 * default "cloudant" in the working directory). Sign-in is not rebuilt: user and password are
 * kept but not checked.
 */
package com.cloudant.client.api;

import java.io.File;

public class ClientBuilder {

	private final String account;

	private ClientBuilder(String account) {
		this.account = account;
	}

	public static ClientBuilder account(String account) {
		return new ClientBuilder(account);
	}

	public ClientBuilder username(String username) {
		return this;
	}

	public ClientBuilder password(String password) {
		return this;
	}

	public CloudantClient build() {
		return new CloudantClient(new File(System.getProperty("cloudant.root", "cloudant"), account));
	}

}
