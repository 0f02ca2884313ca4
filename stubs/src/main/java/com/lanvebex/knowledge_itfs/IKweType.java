// Stand-in for the host platform (see README): a type of the knowledge dictionary.
package com.lanvebex.knowledge_itfs;

public interface IKweType {

	boolean isaKindOf(String type);

	String getName();
}
