package com.telrenix.isyfinder.autoupdate;

/**
 * Follows the progress of an upload.
 */
public interface IUpdaterClient {
	public void setCompletedLength(long length);
	public long getCurrentLength();
}
