package com.zendenia.util.reflectdiff;

/**
 * A property as it is shown: its name, its value as text and its order.
 */
public class FormattedProperty implements Comparable<FormattedProperty> {

	private final String name;
	private final String value;
	private final int order;

	public FormattedProperty(String name, String value, int order) {
		this.name = name;
		this.value = value;
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Orders by order, ascending.
	 */
	@Override
	public int compareTo(FormattedProperty other) {
		return Integer.compare(order, other.order);
	}
}
