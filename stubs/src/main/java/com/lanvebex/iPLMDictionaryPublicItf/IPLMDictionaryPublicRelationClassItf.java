// Stand-in for the host platform (see README): a relationship type of the PLM dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import java.util.List;

import matrix.db.Context;

public interface IPLMDictionaryPublicRelationClassItf extends IPLMDictionaryPublicEntityItf {

	List<IPLMDictionaryPublicInterfaceItf> getExtendingInterfaces(Context context, boolean inherited);
}
