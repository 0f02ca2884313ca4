// Stand-in for the host platform (see README): a type, relationship type or interface of the dictionary.
package matrix.db;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicRelationClassItf;
import com.lanvebex.knowledge_itfs.IKweType;

import java.util.List;
import java.util.stream.Collectors;

/**
 * One dictionary entry, seen both by the PLM dictionary and by the knowledge dictionary. kind is
 * "types", "relationships" or "interfaces"; an interface's scope lists the types it extends.
 */
public record DictType(String name, String kind, String parent, boolean abstractType, boolean deployment, List<String> scope)
		implements IPLMDictionaryPublicClassItf, IPLMDictionaryPublicInterfaceItf, IPLMDictionaryPublicRelationClassItf, IKweType {

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isAbstract(Context context) {
		return abstractType;
	}

	@Override
	public boolean isDeploymentInterface(Context context) {
		return deployment;
	}

	@Override
	public boolean isaKindOf(String type) {
		return Store.get().isKindOf(name, type);
	}

	@Override
	public boolean isKindOf(Context context, String type) {
		return isaKindOf(type);
	}

	/** Every entry of the same kind below this one. */
	@Override
	public List<IPLMDictionaryPublicEntityItf> getChildren(Context context) {
		return Store.get().dictionary.values().stream().filter(t -> t.kind.equals(kind) && !t.name.equals(name) && t.isaKindOf(name))
				.collect(Collectors.toList());
	}

	/** The interfaces whose scope holds this type, or with inherited one of its ancestors. */
	@Override
	public List<IPLMDictionaryPublicInterfaceItf> getExtendingInterfaces(Context context, boolean inherited) {
		return Store.get().dictionary.values().stream().filter(t -> t.kind.equals("interfaces")
				&& t.scope.stream().anyMatch(s -> inherited ? isaKindOf(s) : s.equals(name))).collect(Collectors.toList());
	}

	@Override
	public String toString() {
		return name;
	}
}
