/*
 * Declares an exception type that adds nothing to BrinovioException except a serial version.
 */
package org.brinovio.master.exception;

public class HttpException extends BrinovioException{

	/**
	 * 远程返回码异常
	 */
	private static final long serialVersionUID = 1L;

}
