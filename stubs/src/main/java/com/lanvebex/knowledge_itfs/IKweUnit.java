// Stand-in for the host platform (see README): a unit of a magnitude.
package com.lanvebex.knowledge_itfs;

public interface IKweUnit {

	String getName();

	String getSymbol();

	/** A value in this unit, in MKS. */
	double convert(double value);

	/** An MKS value, in this unit. */
	double value(double mks);
}
