package com.telrenix.isyfinder.device.model.elec;

/**
 * Hears the billing events ("_22") of a controller.
 */
public interface IBillingListener {
	public void totalCostChanged(BillingEvent event);
}
