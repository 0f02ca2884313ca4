// Stand-in for the host platform (see README): reads Oxids from the store.
package com.lanvebex.platform.model.implement;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Entity;
import matrix.db.Store;
import matrix.util.MatrixException;

public class OxidService implements IOxidService {

	@Override
	public Oxid getOxidFromPid(Context context, String physicalid) throws MatrixException {
		Entity e = Store.get().get(physicalid);
		return new Oxid(e.id, e.type, BaseKind.fromString(e.kind));
	}

	@Override
	public Oxid getOxidFromPidAndKind(Context context, String physicalid, BaseKind kind) throws MatrixException {
		return new Oxid(physicalid, Store.get().get(physicalid).type, kind);
	}

	@Override
	public List<Oxid> getOxidsFromPidsAndKinds(Context context, List<String> physicalids, List<BaseKind> kinds) throws MatrixException {
		List<Oxid> oxids = new ArrayList<>();
		for (int i = 0; i < physicalids.size(); i++) {
			Entity e = Store.get().find(physicalids.get(i));
			oxids.add(e == null || !e.kind.equals(kinds.get(i).name()) ? null : new Oxid(e.id, e.type, kinds.get(i)));
		}
		return oxids;
	}
}
