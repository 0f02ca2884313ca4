// Stand-in for the host platform (see README): an interface (extension) of the PLM dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;

public interface IPLMDictionaryPublicInterfaceItf extends IPLMDictionaryPublicEntityItf {

	List<IPLMDictionaryPublicEntityItf> getChildren(Context context);

	boolean isKindOf(Context context, String type);

	boolean isDeploymentInterface(Context context);
}
