// Stand-in for the host platform (see README): navigation of capable-resource links over the store.
package com.lanvebex.vplm.CapableAndAllocatedResourceAuthAndNav.implementation;

import com.lanvebex.platform.model.implement.nav.NavBusOxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Entity.Relation;
import matrix.db.Entity.Step;
import matrix.db.Store;
import matrix.util.MatrixException;

/**
 * A resource link (a DELAsmProcessCanUseCnx, primary, or a SecondaryCandidateResourceLink,
 * secondary) points at its resource through the paths of its semantic relations; the resource
 * ends the path.
 */
public class CapableAndAllocatedResourceNav {

	/** For each link, the paths it points through, the elements the store still holds. */
	public List<LinkRelationInformation> getResourceRefORPathofInstList(Context context, List<INavBusObject> links, boolean[] unused)
			throws MatrixException {
		List<LinkRelationInformation> result = new ArrayList<>();
		for (INavBusObject link : links) {
			List<List<INavBus>> paths = new ArrayList<>();
			for (Relation relation : Store.get().get(link).relations) {
				for (List<Step> steps : relation.paths()) {
					List<INavBus> path = new ArrayList<>();
					for (Step step : steps) {
						Entity e = Store.get().find(step.id());
						if (e != null) {
							path.add(NavBusOxid.of(e));
						}
					}
					paths.add(path);
				}
			}
			result.add(new LinkRelationInformation(paths, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null));
		}
		return result;
	}

	/** For each target path, the primary links that point at the resource ending it. */
	public List<List<INavBusObject>> getPrimaryLinkFromTargetResources(Context context, List<List<INavBus>> targets) throws MatrixException {
		return linksTo(targets, "DELAsmProcessCanUseCnx");
	}

	/** For each target path, the secondary links that point at the resource ending it. */
	public List<List<INavBusObject>> getSecondaryLinkFromTargetResources(Context context, List<List<INavBus>> targets) throws MatrixException {
		return linksTo(targets, "SecondaryCandidateResourceLink");
	}

	private static List<List<INavBusObject>> linksTo(List<List<INavBus>> targets, String type) throws MatrixException {
		List<List<INavBusObject>> result = new ArrayList<>();
		for (List<INavBus> target : targets) {
			String resource = ((IOxIdentifiable) target.get(target.size() - 1)).getOxid().getPhysicalid();
			List<INavBusObject> links = new ArrayList<>();
			for (Entity e : new ArrayList<>(Store.get().entities.values())) {
				if (Store.get().isKindOf(e.type, type) && e.relations.stream().flatMap(r -> r.paths().stream())
						.anyMatch(path -> !path.isEmpty() && path.get(path.size() - 1).id().equals(resource))) {
					links.add((INavBusObject) NavBusOxid.of(e));
				}
			}
			result.add(links);
		}
		return result;
	}
}
