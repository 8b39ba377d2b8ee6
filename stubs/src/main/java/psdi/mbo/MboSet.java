/*
 * Stand-in for the host asset-management server's business object set, over the embedded H2
 * database: the table is read with the caller's where clause as given, again after setWhere or
 * reset; save inserts the added records and updates the changed ones. "SR" is the TICKET rows
 * whose CLASS is 'SR'.
 */
package psdi.mbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.util.MXException;

public class MboSet implements MboSetRemote {

	private final Connection connection;

	private final String name;

	private final String table;

	private String where = "";

	private List<Mbo> mbos;

	private final List<Mbo> added = new ArrayList<Mbo>();

	public MboSet(Connection connection, String name) {
		this.connection = connection;
		this.name = name.toUpperCase();
		this.table = "SR".equals(this.name) ? "TICKET" : this.name;
	}

	public void setWhere(String where) {
		this.where = where;
		mbos = null;
	}

	public void reset() {
		mbos = null;
	}

	/**
	 * Does nothing in this stub, which keeps no query-by-example values; in Maximo, resetQbe
	 * clears the QBE settings that filter the set.
	 */
	public void resetQbe() {
	}

	public int count() throws MXException {
		return fetch().size();
	}

	public MboRemote getMbo(int index) throws MXException {
		List<Mbo> list = fetch();
		return index < list.size() ? list.get(index) : null;
	}

	public MboRemote add() throws MXException {
		Mbo mbo = new Mbo(uniqueColumn());
		if ("TICKET".equals(table)) {
			try (Statement st = connection.createStatement();
					ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR TICKETSEQ")) {
				rs.next();
				mbo.setValue("TICKETUID", rs.getString(1));
				mbo.setValue("TICKETID", rs.getString(1));
				mbo.setValue("STATUS", "NEW");
				if ("SR".equals(name)) {
					mbo.setValue("CLASS", "SR");
				}
			} catch (SQLException e) {
				throw new MXException(e);
			}
		}
		// Unlike Maximo, where add puts the new record into the set so that count and getMbo see
		// it at once, here it waits in added and appears only after save and a fresh read through
		// setWhere or reset.
		added.add(mbo);
		return mbo;
	}

	public void save() throws MXException {
		try {
			synchronized (connection) {
				for (Mbo mbo : added) {
					String columns = String.join(", ", mbo.changed);
					String marks = String.join(", ", mbo.changed.stream().map(c -> "?").toList());
					execute("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", mbo, null);
				}
				added.clear();
				for (Mbo mbo : mbos == null ? new ArrayList<Mbo>() : mbos) {
					if (!mbo.changed.isEmpty()) {
						String sets = String.join(" = ?, ", mbo.changed) + " = ?";
						execute("UPDATE " + table + " SET " + sets + " WHERE _ROWID_ = ?", mbo, mbo.values.get("_ROWID_"));
					}
				}
			}
		} catch (SQLException e) {
			throw new MXException(e);
		}
	}

	/**
	 * Lets go of the rows read and of the records added and not saved.
	 */
	public void close() {
		mbos = null;
		added.clear();
	}

	private void execute(String sql, Mbo mbo, String rowId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int i = 1;
			for (String column : mbo.changed) {
				ps.setString(i++, mbo.values.get(column));
			}
			if (rowId != null) {
				ps.setString(i, rowId);
			}
			ps.executeUpdate();
		}
		mbo.changed.clear();
	}

	private String uniqueColumn() {
		return "TICKET".equals(table) ? "TICKETUID" : "_ROWID_";
	}

	private List<Mbo> fetch() throws MXException {
		if (mbos == null) {
			String condition = "SR".equals(name) ? "CLASS = 'SR'" : "";
			if (where != null && where.trim().length() > 0) {
				condition = condition.isEmpty() ? where : condition + " AND (" + where + ")";
			}
			String sql = "SELECT _ROWID_, * FROM " + table + (condition.isEmpty() ? "" : " WHERE " + condition);
			List<Mbo> list = new ArrayList<Mbo>();
			try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
				while (rs.next()) {
					Mbo mbo = new Mbo(uniqueColumn());
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						mbo.values.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getString(i));
					}
					list.add(mbo);
				}
			} catch (SQLException e) {
				throw new MXException(e);
			}
			mbos = list;
		}
		return mbos;
	}

}
