package com.ibm.tivoli.im.bot;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.server.MXServer;

/**
 * Starts the host server stand-in on a fresh in-memory database, and reaches that database
 * directly for the rows a test needs.
 */
public class TestHost {

	private static String url;

	/**
	 * properties: name=value lines of maximo.properties, beside the database's.
	 */
	public static MXServer start(String... properties) throws IOException {
		File file = File.createTempFile("maximo", ".properties");
		file.deleteOnExit();
		url = "jdbc:h2:mem:" + file.getName() + ";DB_CLOSE_DELAY=-1";
		try (Writer out = new FileWriter(file)) {
			out.write("mxe.db.url=" + url + "\nmxe.int.dfltuser=MAXADMIN\n" + String.join("\n", properties) + "\n");
		}
		System.setProperty("maximo.properties", file.getPath());
		return MXServer.getMXServer();
	}

	public static void sql(String... statements) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, "", ""); Statement st = c.createStatement()) {
			for (String statement : statements) {
				st.execute(statement);
			}
		}
	}

	public static String query(String sql) throws SQLException {
		try (Connection c = DriverManager.getConnection(url, "", ""); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Sets a property in MAXPROPVALUE and has the server read it again.
	 */
	public static void setProperty(String name, String value) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "", "");
				PreparedStatement ps = c.prepareStatement("MERGE INTO MAXPROPVALUE KEY (PROPNAME) VALUES (?, ?)")) {
			ps.setString(1, name);
			ps.setString(2, value);
			ps.executeUpdate();
		}
		MXServer.getMXServer().reloadMaximoCache("MAXPROP", name, true);
	}

	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
