// Stand-in for the host platform (see README): the result of an operation that has not run.
package com.lanvebex.lifecycle.implementations.duplicate;

import com.lanvebex.lifecycle.implementations.duplicate.interfaces.IOperationResult;
import com.lanvebex.lifecycle.implementations.duplicate.interfaces.OperationState;

public class NullOperationResult implements IOperationResult {

	@Override
	public OperationState getState() {
		return OperationState.failure;
	}

	@Override
	public String toJson() {
		return "{}";
	}
}
