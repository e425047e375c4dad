package com.telrenix.isyfinder.device.model.gas;

/**
 * Hears the gas meter events ("_17") of a controller.
 */
public interface IGasMeterListener {
	public void onGasMeterRead(GasMeterEvent event);
	public void onGasMeterError(GasMeterEvent event);
}
