// Stand-in for the host platform (see README): reads Oxids from the store.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IOxidService {

	Oxid getOxidFromPid(Context context, String physicalid) throws MatrixException;

	Oxid getOxidFromPidAndKind(Context context, String physicalid, BaseKind kind) throws MatrixException;

	/** One Oxid per id, null where the store holds no entity of that id and kind. */
	List<Oxid> getOxidsFromPidsAndKinds(Context context, List<String> physicalids, List<BaseKind> kinds) throws MatrixException;
}
