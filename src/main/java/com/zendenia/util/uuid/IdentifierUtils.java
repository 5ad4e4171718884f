package com.zendenia.util.uuid;

/**
 * The identifier generators.
 */
public final class IdentifierUtils {

	/**
	 * Generates identifiers.
	 */
	public interface IdentifierGenerator {
		Object nextIdentifier();
	}

	/** Generates random (version 4) {@link UUID}s. */
	public static final IdentifierGenerator UUID_VERSION_FOUR_GENERATOR = new IdentifierGenerator() {
		@Override
		public Object nextIdentifier() {
			return new UUID(java.util.UUID.randomUUID());
		}
	};

	private IdentifierUtils() {
	}
}
