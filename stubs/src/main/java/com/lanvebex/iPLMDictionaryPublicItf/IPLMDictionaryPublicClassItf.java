// Stand-in for the host platform (see README): a type of the PLM dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;

public interface IPLMDictionaryPublicClassItf extends IPLMDictionaryPublicEntityItf {

	List<IPLMDictionaryPublicEntityItf> getChildren(Context context);

	boolean isKindOf(Context context, String type);
}
