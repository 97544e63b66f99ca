/*
 * Contract for the portal request runners: set credentials through the setters, then call
 * submitRequestFile with an input file path.
 */
package com.example.traces.controller;

import java.io.IOException;

public interface IController {
	public void submitRequestFile(String filePath) throws IOException;

	public void setUsername(String username);

	public void setPassword(String password);

	public void setTan(String tan);

	public void setType(String type);
}
