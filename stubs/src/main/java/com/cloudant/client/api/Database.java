/*
 * Stand-in for the maker's Cloudant client: save writes the object, serialised with Gson, as a
 * JSON document with a new _id and _rev, one file a document.
 */
package com.cloudant.client.api;

import com.cloudant.client.api.model.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class Database {

	private final File folder;

	Database(File folder) {
		this.folder = folder;
	}

	public Response save(Object object) {
		if (!folder.isDirectory()) {
			throw new IllegalStateException("Database does not exist: " + folder.getName());
		}
		Gson gson = new Gson();
		JsonObject document = gson.toJsonTree(object).getAsJsonObject();
		String id = UUID.randomUUID().toString().replace("-", "");
		String rev = "1-" + UUID.randomUUID().toString().replace("-", "");
		document.addProperty("_id", id);
		document.addProperty("_rev", rev);
		try {
			Files.write(new File(folder, id + ".json").toPath(), gson.toJson(document).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Response(id, rev);
	}

}
