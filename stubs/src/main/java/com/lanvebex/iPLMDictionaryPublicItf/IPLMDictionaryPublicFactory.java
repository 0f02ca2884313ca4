// Stand-in for the host platform (see README): gives the PLM dictionary over the store.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.db.DictType;
import matrix.db.Store;

public class IPLMDictionaryPublicFactory {

	public IPLMDictionaryPublicItf getDictionary() {
		return new IPLMDictionaryPublicItf() {
			@Override
			public IPLMDictionaryPublicClassItf getClass(Context context, String name) {
				return entry(name, "types");
			}

			@Override
			public IPLMDictionaryPublicInterfaceItf getInterface(Context context, String name) {
				return entry(name, "interfaces");
			}

			@Override
			public IPLMDictionaryPublicRelationClassItf getRelationClass(Context context, String name) {
				return entry(name, "relationships");
			}
		};
	}

	private static DictType entry(String name, String kind) {
		DictType entry = Store.get().dictionary.get(name);
		return entry != null && entry.kind().equals(kind) ? entry : null;
	}
}
