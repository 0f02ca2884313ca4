// Stand-in for the host platform (see README): the result of a lifecycle operation.
package com.lanvebex.lifecycle.implementations.duplicate.interfaces;

public interface IOperationResult {

	OperationState getState();

	String toJson();
}
