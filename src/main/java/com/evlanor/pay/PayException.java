package com.evlanor.pay;

/**
 * Checked failure of a payment process: a bad setting, an unsupported request or an error from the
 * gateway modules.
 */
public class PayException extends Exception {
	private static final long serialVersionUID = 1L;

	public PayException(String message) {
		super(message);
	}

	public PayException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message becomes the cause's toString, or null when the cause is null.
	 */
	public PayException(Throwable cause) {
		super(cause);
	}
}
