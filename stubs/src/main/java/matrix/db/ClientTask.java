// Stand-in for the host platform (see README): a message queued for the client.
package matrix.db;

public class ClientTask {

	public static final int reasonWarningMsg = 2;

	private final int reason;
	private final String taskData;

	ClientTask(int reason, String taskData) {
		this.reason = reason;
		this.taskData = taskData;
	}

	public String getTaskData() {
		return taskData;
	}

	public int getReason() {
		return reason;
	}
}
