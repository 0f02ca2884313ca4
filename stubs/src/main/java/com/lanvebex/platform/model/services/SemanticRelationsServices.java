// Stand-in for the host platform (see README): writes semantic relations in the store.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.PathHolder;
import com.lanvebex.platform.model.itf.ISRService;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Entity;
import matrix.db.Entity.Relation;
import matrix.db.Entity.Step;
import matrix.db.Store;

public class SemanticRelationsServices {

	/** Each path element is stored with its current updatestamp as proxystamp. */
	public static ISRService getSRServices() {
		return (context, owner, relation) -> {
			Store store = Store.get();
			List<List<Step>> paths = new ArrayList<>();
			for (PathHolder holder : relation.paths()) {
				List<Step> path = new ArrayList<>();
				for (INavBusObject element : holder.path()) {
					Entity e = store.get(element);
					path.add(new Step(e.id, String.valueOf(e.updatestamp)));
				}
				paths.add(path);
			}
			Entity e = store.get(owner.getPhysicalid());
			e.relations.add(new Relation(relation.name(), relation.role(), paths));
			store.touch(e);
		};
	}
}
