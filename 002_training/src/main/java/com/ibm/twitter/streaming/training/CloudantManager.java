/*
 * Static helpers over the Cloudant Java client that build a client from an account name and
 * credentials, open a database by name, and save AnnotationDb, TweetDb or ErrorDb objects as
 * documents.
 */
package com.ibm.twitter.streaming.training;

import com.cloudant.client.api.ClientBuilder;
import com.cloudant.client.api.CloudantClient;
import com.cloudant.client.api.Database;
import com.cloudant.client.api.model.Response;

public class CloudantManager {
	public static CloudantClient createClient(String account, String user, String password) {
		return ClientBuilder.account(account)
		                    .username(user)
		                    .password(password)
		                    .build();
	}

	public static Database getDatabase(CloudantClient client, String dbName) {
		// Passing false means the database is not created when it does not exist.
		return client.database(dbName, false);
	}

	public static Response saveDocument(Database db, AnnotationDb anno) {
		return db.save(anno);
	}

	public static Response saveTweet(Database db, TweetDb tweet) {
		return db.save(tweet);		
	}

	public static Response saveError(Database db, ErrorDb message) {
		return db.save(message);
	}	
}
