// Stand-in for the host platform (see README): reads the interfaces of an object.
package com.lanvebex.platform.model.itf;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IAttributesAccess {

	/** The dictionary interface of each interface on the object, null where it is unknown. */
	List<IPLMDictionaryPublicInterfaceItf> getAssociatedInterfaces(Context context, INavBusObject object) throws MatrixException;
}
