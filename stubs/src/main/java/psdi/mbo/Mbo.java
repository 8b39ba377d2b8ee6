/*
 * Stand-in for the host asset-management server's business object: the column values of one row,
 * with the columns changed since it was read or added.
 */
package psdi.mbo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Mbo implements MboRemote {

	final Map<String, String> values = new HashMap<String, String>();

	final Set<String> changed = new LinkedHashSet<String>();

	private final String uniqueColumn;

	Mbo(String uniqueColumn) {
		this.uniqueColumn = uniqueColumn;
	}

	public String getString(String attributeName) {
		return values.get(attributeName.toUpperCase());
	}

	public void setValue(String attributeName, String value) {
		values.put(attributeName.toUpperCase(), value);
		changed.add(attributeName.toUpperCase());
	}

	public void setValue(String attributeName, String value, long accessModifier) {
		setValue(attributeName, value);
	}

	public long getUniqueIDValue() {
		return Long.parseLong(values.get(uniqueColumn));
	}

}
