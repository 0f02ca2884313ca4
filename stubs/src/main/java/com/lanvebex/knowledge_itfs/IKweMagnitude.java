// Stand-in for the host platform (see README): a magnitude with its units.
package com.lanvebex.knowledge_itfs;

public interface IKweMagnitude {

	IKweUnit[] getUnits();
}
