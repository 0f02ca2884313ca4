// Stand-in for the host platform (see README): the knowledge dictionary.
package com.lanvebex.knowledge_itfs;

import matrix.db.Context;

public interface IKweDictionary {

	IKweType findType(Context context, String name);

	IKweMagnitude findMagnitude(Context context, String name);

	IKweUnit findUnit(Context context, String name);

	IKweUnit findUnitBySymbol(Context context, String symbol);
}
