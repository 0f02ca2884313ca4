// Stand-in for the host platform (see README): display settings of a connect, unused by the store.
package matrix.db;

public class Visuals {
}
