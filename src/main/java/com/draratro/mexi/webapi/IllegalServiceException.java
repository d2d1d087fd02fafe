/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.draratro.mexi.webapi;

public class IllegalServiceException extends RuntimeException {
	  private static final long serialVersionUID = 1L;
	public IllegalServiceException(String message) {
	    super(message);
	  }
}
