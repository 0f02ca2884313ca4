// Stand-in for the host platform (see README): the state of a lifecycle operation.
package com.lanvebex.lifecycle.implementations.duplicate.interfaces;

public enum OperationState {
	success, failure
}
