package com.evsara.mdt.test;

/**
 * Told when a unit's resources have arrived and it can run.
 */
public interface ExecutionQueueDelegate {

    void executionUnitDidFinishLoading(ExecutionUnit unit);
}
