package com.zendenia.util.reflectdiff;

import com.zendenia.util.Assert;

/**
 * It models one property difference of 2 objects that belong to same type, e.g.: SO1 & SO2. <br>
 * <br>
 * The so-called property difference is differentiated at the method level. <br>
 * <br>
 * {@link #propertySource} is the property of the source object, which is SO1; {@link #propertyTarget} is the
 * property of the targeted object, which is SO2.
 * 
 */
public class PropertyDiff {
	private Property propertySource;

	private Property propertyTarget;

	/**
	 * Pass these to getProperty instead of literal booleans for readability.
	 */
	public static final boolean SOURCE = true;

	public static final boolean TARGET = false;

	protected PropertyDiff() {
	}

	public PropertyDiff(Property theObjA, Property theObjB) {
		setPropertySource(theObjA);
		setPropertyTarget(theObjB);
	}

	public Property getPropertySource() {
		return this.propertySource;
	}

	public void setPropertySource(Property obj) {
		this.propertySource = obj;
	}

	public Property getPropertyTarget() {
		return this.propertyTarget;
	}

	public void setPropertyTarget(Property obj) {
		this.propertyTarget = obj;
	}

	public Property getProperty(boolean isSource) {
		if ( isSource ) {
			return getPropertySource();
		} else {
			return getPropertyTarget();
		}
	}

	public String getMethodName() {
		// At least one side must be set; the source side is preferred when both exist.
		Assert.isTrue((getPropertySource() != null) || (getPropertyTarget() != null));
		if ( getPropertySource() != null ) {
			return getPropertySource().getGetterMethodName();
		} else {
			return getPropertyTarget().getGetterMethodName();
		}
	}

	public boolean isSourceReturnValueNotNull() {
		if ( this.getPropertySource() != null && this.getPropertySource().getReturnValue() != null ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isTargetReturnValueNotNull() {
		if ( this.getPropertyTarget() != null && this.getPropertyTarget().getReturnValue() != null ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isDeleted() {
		// A diff with only the target side counts as deleted, matching generateDeletedDiffs.
		if ( (this.getPropertySource() == null) && (this.getPropertyTarget() != null) ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isNotInSourceButIsInTarget() {
		// in other words, this property is deleted (in the context of export)
		return this.isDeleted();
	}

	/**
	 * Only the source side set means new, matching generateAddedDiffs.
	 */
	public boolean isNew() {
		if ( this.getPropertySource() != null && getPropertyTarget() == null ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInSourceButNotInTarget() {
		// in other words, this property is new (in the context of export)
		return this.isNew();
	}

	/**
	 * Both sides set counts as updated even when the two properties are equal.
	 */
	public boolean isUpdated() {
		if ( getPropertySource() != null && getPropertyTarget() != null ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reference flags are read from the source side only, so deleted diffs always report false.
	 */
	public boolean isReference() {
		if ( getPropertySource() != null ) {
			return getPropertySource().isReference();
		} else {
			return false;
		}
	}
	
	public boolean isRequiredReference() {
	    if ( getPropertySource() != null ) {
	        return getPropertySource().isRequiredReference();
	    } else {
	        return false;
	    }
	}

	public String toString() {
		if (isDeleted()) {
			return new StringBuilder("<delete>").append(getPropertyTarget()).append("</delete>\n").toString();
		} else if (isNew()) {
			return new StringBuilder("<new>").append(getPropertySource()).append("</new>\n").toString();
		} else if (isUpdated()) {
			return new StringBuilder("<update>" ).
					append("<source>").append(getPropertySource()).append("</source>" ).
					append("<target>").append(getPropertyTarget().toString()).append( "</target>" ).
					append("</update>\n").toString();
		} else {
			// Reached only when both sides are null.
			return "</noop>";
		}
	}
}
