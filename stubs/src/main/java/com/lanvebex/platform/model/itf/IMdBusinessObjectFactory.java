// Stand-in for the host platform (see README): creates business objects.
package com.lanvebex.platform.model.itf;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.Hashtable;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IMdBusinessObjectFactory {

	/** One new object of the type per attribute table. */
	List<INavBusObject> newBusinessObjectsFromType(Context context, Object unused1, IPLMDictionaryPublicClassItf type, Object unused2,
			Object unused3, Object unused4, List<Hashtable<String, Object>> attributes, Object unused5) throws MatrixException;
}
