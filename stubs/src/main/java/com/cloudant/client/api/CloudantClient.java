/*
 * Stand-in for the maker's Cloudant client: a database is a folder in the account's folder.
 */
package com.cloudant.client.api;

import java.io.File;

public class CloudantClient {

	private final File accountFolder;

	CloudantClient(File accountFolder) {
		this.accountFolder = accountFolder;
	}

	/**
	 * With create, a missing database is made; without, saving into it fails.
	 */
	public Database database(String name, boolean create) {
		File folder = new File(accountFolder, name);
		if (create) {
			folder.mkdirs();
		}
		return new Database(folder);
	}

}
