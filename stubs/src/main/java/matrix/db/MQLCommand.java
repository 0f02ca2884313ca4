// Stand-in for the host platform (see README): the kernel's command language, in the one form the project sends.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

public class MQLCommand {

	/**
	 * Runs "add connection TYPE fromrel CONNECTION to OBJECT", where $1, $2... stand for the
	 * arguments. Answers false when the command fails.
	 */
	public boolean executeCommand(Context context, String command, List<String> args) {
		String[] words = command.trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			if (words[i].matches("\\$\\d+")) {
				words[i] = args.get(Integer.parseInt(words[i].substring(1)) - 1);
			}
		}
		if (words.length != 7 || !words[0].equals("add") || !words[1].equals("connection") || !words[3].equals("fromrel") || !words[5].equals("to")) {
			return false;
		}
		try {
			Store.get().connect(words[2], null, words[6], words[4], context.user);
			return true;
		} catch (MatrixException e) {
			return false;
		}
	}
}
