// Stand-in for the host platform (see README): the knowledge layer's services over the store.
package com.lanvebex.knowledge_itfs;

import com.lanvebex.i3dx.lwc.LWCTemplateFactory;

import java.util.List;
import java.util.function.Predicate;

import matrix.db.Context;
import matrix.db.Store;

public class KweInterfacesServices {

	public static IKweDictionary getKweDictionary() {
		return new IKweDictionary() {
			@Override
			public IKweType findType(Context context, String name) {
				return Store.get().dictionary.get(name);
			}

			@Override
			public IKweMagnitude findMagnitude(Context context, String name) {
				List<KweUnit> units = Store.get().magnitudes.get(name);
				return units == null ? null : () -> units.toArray(new IKweUnit[0]);
			}

			@Override
			public IKweUnit findUnit(Context context, String name) {
				return unit(u -> u.name().equals(name));
			}

			@Override
			public IKweUnit findUnitBySymbol(Context context, String symbol) {
				return unit(u -> u.symbol().equals(symbol));
			}
		};
	}

	private static IKweUnit unit(Predicate<KweUnit> test) {
		return Store.get().magnitudes.values().stream().flatMap(List::stream).filter(test).findFirst().orElse(null);
	}

	public static IKweValueFactory getKweValueFactory() {
		return (context, value) -> new IKweValue() {
			@Override
			public String toString() {
				return value;
			}
		};
	}

	public static IPLMKweFactoryWithBLs getPLMKweFactoryWithBLs() {
		return new LWCTemplateFactory();
	}
}
