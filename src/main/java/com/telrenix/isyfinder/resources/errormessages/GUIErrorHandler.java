package com.telrenix.isyfinder.resources.errormessages;

/**
 * Shows the errors that Errors reports.
 */
public interface GUIErrorHandler {
	public void showError(int errorMessageID, StringBuffer errorMessage, String stdErr);
	public void showError(String errorMessage, String errorTitle, int errorType);
}
