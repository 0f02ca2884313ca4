// Stand-in for the host platform (see README): the PLM dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicItf {

	/** The type of that name, or null. */
	IPLMDictionaryPublicClassItf getClass(Context context, String name);

	/** The interface of that name, or null. */
	IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name);

	/** The relationship type of that name, or null. */
	IPLMDictionaryPublicRelationClassItf getRelationClass(Context context, String name);
}
