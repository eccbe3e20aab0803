/*
 * Callback that receives a SystemResource reported as provisioned.
 */
package com.evsara.mdt.resources;

public interface ProvisionedResourceDelegate {

	void resourceProvisioned(SystemResource r);
}
