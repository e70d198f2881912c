/*
 * Unchecked exception whose four constructors pass their message and cause unchanged to
 * RuntimeException, so callers need not declare it.
 */
package org.brinovio.master.exception;

/**
 * 自定义异常类
 */
public class BrinovioException extends RuntimeException{

	private static final long serialVersionUID = 1L;
	
	public BrinovioException() {
		super();
	}

	public BrinovioException(String message) {
		super(message);
	}
	
	public BrinovioException(Throwable cause) {
		super(cause);
	}
	
	public BrinovioException(String message, Throwable cause) {
		super(message, cause);
	}
}
