// Stand-in for the host platform (see README): an entry of the PLM dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicEntityItf {

	String getName();

	boolean isAbstract(Context context);
}
