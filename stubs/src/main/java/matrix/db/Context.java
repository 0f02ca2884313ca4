// Stand-in for the host platform (see README): a user's session on the store.
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * A session of one user on the store. It keeps the role it is given, a stack of former users
 * while it acts as the super user, an open transaction and the client tasks.
 */
public class Context implements AutoCloseable {

	String user;
	String role;
	final Deque<String> users = new ArrayDeque<>();
	Map<String, Entity> saved;
	private ClientTaskList clientTasks = new ClientTaskList();

	public Context(String user) {
		this.user = user;
	}

	public void resetRole(String role) {
		this.role = role;
	}

	public String getUser() {
		return user;
	}

	public Session getSession() {
		return new Session();
	}

	/** Ends the session: a transaction still open is aborted. */
	public void shutdown() throws MatrixException {
		if (saved != null) {
			Store.get().end(this, false);
		}
	}

	@Override
	public void close() throws MatrixException {
		shutdown();
	}

	public ClientTaskList getClientTasks() {
		return clientTasks;
	}

	public void clearClientTasks() {
		clientTasks = new ClientTaskList();
	}

	public void addClientTasks(ClientTaskList tasks) {
		clientTasks.addAll(tasks);
	}
}
