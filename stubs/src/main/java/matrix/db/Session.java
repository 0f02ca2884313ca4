// Stand-in for the host platform (see README): the session settings of a context.
package matrix.db;

import java.util.TimeZone;

public class Session {

	/** The session's time zone: the setting "timezone", else the machine's. */
	public String getTimezone() {
		return Store.setting("timezone", TimeZone.getDefault().getID());
	}
}
