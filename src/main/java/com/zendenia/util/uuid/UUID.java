package com.zendenia.util.uuid;

/**
 * A universally unique identifier, written in its canonical 36-character form.
 */
public class UUID {

	private final java.util.UUID value;

	public UUID(java.util.UUID value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
