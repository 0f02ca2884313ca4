// Stand-in for the host platform (see README): the identity of a stored entity: physicalid, type and kind.
package com.lanvebex.platform.model;

import java.util.Objects;

import matrix.util.MatrixException;

public class Oxid {

	private final String physicalid;
	private final String type;
	private final BaseKind kind;

	public Oxid(String physicalid, String type, BaseKind kind) throws MatrixException {
		this.physicalid = physicalid;
		this.type = type;
		this.kind = kind;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	public BaseKind getKind() {
		return kind;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Oxid && Objects.equals(physicalid, ((Oxid) o).physicalid) && Objects.equals(type, ((Oxid) o).type)
				&& kind == ((Oxid) o).kind;
	}

	@Override
	public int hashCode() {
		return Objects.hash(physicalid, type, kind);
	}

	@Override
	public String toString() {
		return kind + " " + type + " " + physicalid;
	}
}
