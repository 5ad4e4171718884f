package com.zendenia.util.reflectdiff;

import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Each property instance should:
 * 1) <b>represent a class modelling an aggregation relationship in UML</b> 
 * 2) indicate one data modelling type (keep it as simple as possible)
 * 3) does not have many-to-many collection property (otherwise propertyName in which propertyDiffs refers to would be ambiguous)
 */
public class Property implements Cloneable{
    // property meta data information
	private Class<?>        theClass;
	/** E.g.: getCustomer */
	private String          getterMethodName;
	private List<?>         parameterTypes;
	private Class<?>        returnType;
	/** the return value of the method call */
	private Object          returnValue;
	/** set xxx, if xxx = getXxx */
	private String          setterMethodName;
	/** name of the method: E.g.: Customer */
	private String          name;
	private int             order;
	                        /**
	                         * The UI layer will show this field as a label
	                         */
	                        private String          shownField;
	                        /**
	                         * This is displayed in the UI layer.
	                         * It may be different from return value.
	                         */
	                        private String          shownValue;

	/**
	 * True <br>
	 * - if this property does not represent an aggregation relationship U.<br>
	 * - if this property is a collection property, which is modelled between
	 * many-to-many relationships in E-R. <br>
	 * - if this property has many-to-many relationships in E-R via <br>
	 * ---- many-to-one in UML <br>
	 * In other words, this property does not own the propertyName to which this
	 * propertyDiff refers to.
	 */
	private boolean         isReference    = false;
	/**
	 * Only relevant when it is a reference.
	 * default it is false, means everything should be staged.
	 */
	private boolean         requiredReference = false;                               

	public String getGetterMethodName() {
		return getterMethodName;
	}

	public String getSetterMethodName() {
		return setterMethodName;
	}

	public String getName() {
		return name;
	}

	public List<?> getParameterTypes() {
		return parameterTypes;
	}

	public Class<?> getReturnType() {
		return returnType;
	}

	public Object getReturnValue() {
		return returnValue;
	}

	public Class<?> getType() {
		return theClass;
	}

	public void setParameterTypes(List<?> parameterTypes) {
		this.parameterTypes = parameterTypes;
	}

	public void setReturnType(Class<?> returnType) {
		this.returnType = returnType;
	}

	public void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	public void setTheClass(Class<?> theClass) {
		this.theClass = theClass;
	}

	public void printReturnValue() {
		System.out.println(theClass + ": " + getterMethodName + "= " + returnValue);
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	public void setShownField(String shownField) {
		this.shownField = shownField;
	}

	public String getShownField() {
		return shownField;
	}

	public void setShownValue(String shownValue) {
		this.shownValue = shownValue;
	}

	public String getShownValue() {
		return shownValue;
	}

	public void printObject() {
		System.out.println(this.toString());
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(new StringBuilder("<Method name=").append(this.getterMethodName).append(">\n").toString());
		buffer.append(new StringBuilder("<Class name=").append(this.theClass).append(">\n").toString());

		buffer.append(new StringBuilder("<ParameterTypes>").append(this.parameterTypes).append("</ParameterTypes>\n")
				.toString());
		buffer.append(new StringBuilder("<MethodReturnType>").append(this.returnType).append("</MethodReturnType>\n")
				.toString());
		String actualReturnType = "[null]";
		if ( getReturnValue() != null ) {
			actualReturnType = getReturnValue().getClass().toString();
		}
		buffer.append(new StringBuilder("<ActualTypeOfReturnValue>").append(actualReturnType).append(
				"</ActualTypeOfReturnValue>\n").toString());

		buffer.append(new StringBuilder("<ReturnValue>").append(this.returnValue).append("</ReturnValue>\n").toString());
		buffer.append("</Method>");
		return buffer.toString();
	}

	/**
	 * Two properties are equal when name and return value match, with null equal to null; class,
	 * getter and flags are ignored.
	 */
	public boolean equals(Object obj) {
		if ( obj != null && obj instanceof Property ) {
			Property cmpObj = (Property) obj;
			boolean returnValueEquals = false;
			boolean nameEquals = false;
			if ( ((name == null) && cmpObj.name == null) || (name != null && name.equals(cmpObj.name)) ) {
				nameEquals = true;
			}

			// Tracing runs on every comparison, including each pair checked by CompareObjs.
			fetchLogProvider().trace("checking: ", obj, "\n\n");

			if ( ((returnValue == null) && cmpObj.returnValue == null)
					|| (returnValue != null && returnValue.equals(cmpObj.returnValue)) ) {
				returnValueEquals = true;
			}
			if ( nameEquals && returnValueEquals ) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * hash by name XOR returnValue
	 */
	public int hashCode() {
		if ( this.name != null && this.returnValue != null ) {
			return this.name.hashCode() ^ this.returnValue.hashCode();
		} else if ( this.name != null ) {
			return this.name.hashCode();
		} else if ( this.returnValue != null ) {
			return this.returnValue.hashCode();
		} else
			return 0;

	}

	// ////// special setters & getters manners ////////
	/**
	 * @param name
	 *            of the method without get or set keyword. <br>
	 *            e.g.: SalesDelegate
	 */
	public void setName(String name) {
		// Capitalises first so that "customer" yields getCustomer and setCustomer; theClass must
		// be set before any name setter, or checkMethodExist fails its assertion.
		this.name = initialCap(name);
		initGetter(this.name);
		initSetter(this.name);
	}

	/**
	 * @param setterMethodName
	 *            The set method name. <br>
	 *            e.g.: setCustomerObj
	 */
	public void setSetterMethodName(String setterMethodName) {
		this.setterMethodName = setterMethodName;
		// Name comes from the setter, then the getter is derived; the setter itself is stored as
		// given, not checked.
		initName(setterMethodName);
		initGetter(name);
	}

	/**
	 * @param methodName
	 *            of the getter. <br>
	 *            e.g.: getCustomerObject
	 */
	public void setGetterMethodName(String methodName) {
		this.getterMethodName = methodName;
		// A getter "isActive" gives name "Active" by stripping the 2-letter prefix, then a setter
		// "setActive" if present.
		initName(methodName);
		initSetter(this.name);
	}

	private void initSetter(String name) {
		if ( name == null ) {
			this.setterMethodName = null;
			return;
		}
		this.setterMethodName = new StringBuilder("set").append(name).toString();
		// A read-only property keeps a null setter rather than failing.
		if ( !checkMethodExist(this.setterMethodName) ) {
			this.setterMethodName = null;
		}
	}

	/**
	 * name is the camel form of the getter. <br>
	 * e.g.: CustomerDelegate
	 */
	private void initName(String methodName) {
		if ( methodName == null ) {
			name = null;
			return;
		}
		int startIndex;
		if ( methodName.startsWith("get") || methodName.startsWith("set") ) {
			startIndex = 3;
		} else if ( methodName.startsWith("is") ) {
			startIndex = 2;
		} else {
			startIndex = 0;
		}
		// initialCap throws on an empty remainder, for example a method named just "get".
		this.name = initialCap(methodName.substring(startIndex));
	}

	private String initialCap(String string) {
		// Only the first character is uppercased; the rest keeps its case.
		return new StringBuilder(string.substring(0, 1).toUpperCase()).append(string.substring(1)).toString();
	}

	// falls back to the "is" prefix; theClass must have one of both getters
	private void initGetter(String name) {
		if ( name == null ) {
			this.getterMethodName = null;
			return;
		}
		this.getterMethodName = new StringBuilder("get").append(name).toString();
		if (!checkMethodExist(getterMethodName)) {
		    getterMethodName = new StringBuilder("is").append(name).toString();
		    // With neither getter nor "is" getter present the assertion fails, so names must match
		    // a public getter.
		    Assert.isTrue(checkMethodExist(getterMethodName));
		}
	}

    @SuppressWarnings("unchecked")
    private boolean checkMethodExist(String methodName) {
        Assert.isNotNull(theClass);
        // getMethods includes only public methods, inherited ones too, and is called again on
        // every iteration.
        for (int i = 0; i < theClass.getMethods().length; i++) {
			Method method = theClass.getMethods()[i];
			if (method.getName().equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	public boolean isReference() {
		return isReference;
	}

	public void setReference(boolean isReference) {
		this.isReference = isReference;
	}

    public boolean isRequiredReference() {
        return requiredReference;
    }

    public void setRequiredReference(boolean requiredReference) {
        this.requiredReference = requiredReference;
    }

    @Override
    public Property clone() {
        try {
            // Shallow copy: the return value and parameter type list are shared with the original.
            return (Property) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AgileRuntimeException(e);
        }
    }
    
    private ILogProvider fetchLogProvider() {
        return LogUtil.getLogProvider(Property.class);
    }
}
