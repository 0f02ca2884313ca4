// Stand-in for the host platform (see README): a unit of the store: value in MKS = value in the unit times factor.
package com.lanvebex.knowledge_itfs;

public record KweUnit(String name, String symbol, double factor) implements IKweUnit {

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSymbol() {
		return symbol;
	}

	@Override
	public double convert(double value) {
		return value * factor;
	}

	@Override
	public double value(double mks) {
		return mks / factor;
	}
}
