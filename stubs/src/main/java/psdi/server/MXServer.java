/*
 * Stand-in for the host asset-management server, which can't be had here (see the README). It
 * reads maximo.properties (path from the system property maximo.properties, by default the
 * working directory), opens the H2 database named by mxe.db.url, creates the tables of
 * schema.sql when absent, and keeps the properties in MAXPROPVALUE: file properties that have no
 * row yet are copied in at start, and getProperty answers from the cached table.
 */
package psdi.server;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityService;
import psdi.security.UserInfo;
import psdi.util.MXException;

public class MXServer {

	private static MXServer server;

	private final Connection connection;

	private final Map<String, String> properties = new ConcurrentHashMap<String, String>();

	private final SecurityService securityService = new SecurityService();

	private MXServer() {
		Properties file = new Properties();
		try (Reader in = new FileReader(System.getProperty("maximo.properties", "maximo.properties"))) {
			file.load(in);
			connection = DriverManager.getConnection(file.getProperty("mxe.db.url"),
					file.getProperty("mxe.db.user", ""), file.getProperty("mxe.db.password", ""));
			try (Statement st = connection.createStatement()) {
				st.execute("RUNSCRIPT FROM 'classpath:/psdi/server/schema.sql'");
			}
			try (PreparedStatement ps = connection.prepareStatement("INSERT INTO MAXPROPVALUE (PROPNAME, PROPVALUE) "
					+ "SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM MAXPROPVALUE WHERE PROPNAME = ?)")) {
				for (String name : file.stringPropertyNames()) {
					ps.setString(1, name);
					ps.setString(2, file.getProperty(name));
					ps.setString(3, name);
					ps.executeUpdate();
				}
			}
			reload(null);
		} catch (IOException | SQLException e) {
			throw new IllegalStateException("The host server stand-in cannot start", e);
		}
	}

	public static synchronized MXServer getMXServer() {
		if (server == null) {
			server = new MXServer();
		}
		return server;
	}

	private void reload(String name) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("SELECT PROPNAME, PROPVALUE FROM MAXPROPVALUE"
				+ (name == null ? "" : " WHERE PROPNAME = ?"))) {
			if (name != null) {
				ps.setString(1, name);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (rs.getString(2) != null) {
						properties.put(rs.getString(1), rs.getString(2));
					}
				}
			}
		}
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * The second argument is the answer when the property is not set.
	 */
	public String getProperty(String name, String second) {
		String value = getProperty(name);
		return value == null ? second : value;
	}

	public String getBaseLang() {
		return getProperty("mxe.baselang", "EN");
	}

	public Object lookup(String name) {
		return "SECURITY".equals(name) ? securityService : null;
	}

	public MboSetRemote getMboSet(String name, UserInfo userInfo) throws MXException, RemoteException {
		return new MboSet(connection, name);
	}

	/**
	 * For the MAXPROP cache, reads the named property again from MAXPROPVALUE.
	 */
	public void reloadMaximoCache(String cacheName, String name, boolean allServers) throws MXException, RemoteException {
		if ("MAXPROP".equals(cacheName)) {
			try {
				reload(name);
			} catch (SQLException e) {
				throw new MXException(e);
			}
		}
	}

}
