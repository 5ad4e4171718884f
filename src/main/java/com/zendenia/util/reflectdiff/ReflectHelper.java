/*
 * Reflection helpers that turn an object's public parameterless methods into Property records
 * carrying each method's current value, then use those records to check, clear or display the
 * object's state. getMethodsAndValues, getDiffMethodsAndValues and getExposedProperties each scan
 * getMethods(), filter the results and read values through getValue, which delegates to
 * invokeMethod. setObjToMatchMethodProperties writes a Property value back through its setter, and
 * setFieldNulls uses it after getMethodsAndValues. The exposed-property path feeds
 * getFormattedProperties, whose sort order adds getObjDepth. The class keeps no state between
 * calls.
 */
package com.zendenia.util.reflectdiff;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.IVariable;
import com.zendenia.util.Assert;
import com.zendenia.util.AssertionFailedException;
import com.zendenia.util.CalendarUtil;
import com.zendenia.util.ClassUtil;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.DiffRefreshExcluded;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.StringUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ReflectHelper {

	/**
	 * Filters by method name only: an exact match in excludedMethods skips the method, and a null
	 * collection excludes nothing. getClass passes the filter because it starts with "get" and
	 * takes no parameters. Results follow the order of getMethods(), which is unspecified.
	 */
	public static List<Property> getMethodsAndValues(Object theObj, Collection excludedMethods) throws AgileException {
		Assert.isNotNull(theObj);
		List methods = new ArrayList();
		Class theClass = theObj.getClass();
		Method theMethods[] = theClass.getMethods();
		for (Method element : theMethods) {
			String mname = element.getName();
			if (excludedMethods != null && excludedMethods.contains(mname)) {
				// ignore
			} else if (!mname.startsWith("get") && !mname.startsWith("is")) {
				// ignore
			} else {
				Class pt[] = element.getParameterTypes();
				Class rt = element.getReturnType();
				if (pt.length != 0) {
					// ignore
				} else {
					Property mp = new Property();
					mp.setTheClass(theClass);
					mp.setGetterMethodName(mname);
					mp.setReturnType(rt);
					mp.setParameterTypes(Arrays.asList(pt));
					// Each getter is actually invoked here, so any getter that throws makes the
					// whole call fail with AgileException.
					Object value = getValue(mname, theObj);
					mp.setReturnValue(value);
					methods.add(mp);
				}
			}
		}
		return methods;
	}

	/**
	 * Returns the parameterless getter properties of the object, with their current values,
	 * skipping the methods excluded from diffing in the given context.
	 * @param object
	 * @param importExportContext
	 * @return
	 * @throws AgileException
	 */
	public static List<Property> getDiffMethodsAndValues(Object object, boolean importExportContext) throws AgileException {
		Assert.isNotNull(object);
		List<Property> properties = new ArrayList<Property>();
		Class<?> theClass = ClassUtil.getClass(object);
		Method theMethods[] = theClass.getMethods();
		for (Method method : theMethods) {
			// DiffExcluded only matters in the import/export context, while DiffRefreshExcluded is
			// skipped in both contexts.
			if (importExportContext && method.getAnnotation(DiffExcluded.class) != null) {
				continue;
			}
			if (method.getAnnotation(DiffRefreshExcluded.class) != null) {
				continue;
			}
			String name = method.getName();
			if (importExportContext && "getClass".equals(name)) {
				continue;
			}
			if (importExportContext && "getTypeId".equals(name)) {
				continue;
			}
			// Outside import/export these four getters are dropped but getClass is kept; getTypeId
			// is dropped in both contexts.
			if (!importExportContext && ("getRepository".equals(name) || "getVersion".equals(name) || "getLastInstanceRef".equals(name) 
					|| "getTypeId".equals(name))) {
				continue;
			}
			if (!name.startsWith("get") && !name.startsWith("is")) {
				continue;
			}
			Class pt[] = method.getParameterTypes();
			Class rt = method.getReturnType();
			if (pt.length != 0) {
				continue;
			}
			Property mp = new Property();
			mp.setTheClass(theClass);
			mp.setGetterMethodName(name);
			mp.setReturnType(rt);
			mp.setParameterTypes(Arrays.asList(pt));
			Object value = getValue(name, object);
			mp.setReturnValue(value);
			// A DiffReference annotation only flags the property; its value is still read and
			// stored like any other.
			if (method.getAnnotation(DiffReference.class) != null) {
				mp.setReference(true);
			}
			properties.add(mp);
		}
		return properties;
	}

	/**
	 * Selects methods by the ExposedProperty annotation alone, with no get/is prefix check, so any
	 * annotated public method without parameters is included and invoked.
	 */
	public static List<Property> getExposedProperties(Object o) throws AgileException {
		Assert.isNotNull(o);
		List<Property> methods = new ArrayList<Property>();
		Class<?> theClass = ClassUtil.getClass(o);
		Method theMethods[] = theClass.getMethods();
		for (Method element : theMethods) {
			if (!element.isAnnotationPresent(ExposedProperty.class)) {
				continue;
			}
			String mname = element.getName();
			Class pt[] = element.getParameterTypes();
			Class rt = element.getReturnType();
			if (pt.length != 0) {
				continue;
			}
			Property mp = new Property();
			mp.setTheClass(theClass);
			mp.setGetterMethodName(mname);
			mp.setReturnType(rt);
			mp.setParameterTypes(Arrays.asList(pt));
			Object value = getValue(mname, o);
			mp.setReturnValue(value);
			// The declared order is offset by 100 per inheritance level of the declaring class.
			// For example, order 5 on a method declared in a direct subclass of AgileEntity gives
			// 105, and in a grandchild gives 205, so subclass properties sort after inherited
			// ones.
			mp.setOrder(element.getAnnotation(ExposedProperty.class).order() + getObjDepth(element.getDeclaringClass(), 0));
			mp.setShownField(element.getAnnotation(ExposedProperty.class).shownField());
			mp.setShownValue(element.getAnnotation(ExposedProperty.class).shownValue());
			methods.add(mp);
		}
		return methods;
	}

	public static Object getValue(String methodName, Object obj) throws AgileException {
		Assert.isNotNull(methodName);
		Assert.isNotNull(obj);
		List params = new ArrayList();
		// The same empty list serves as both parameter types and arguments, which selects the
		// no-argument overload.
		Object result = invokeMethod(methodName, params, params, obj);
		return result;
	}

	/**
	 * getMethod finds only public methods, including inherited ones, and needs exact parameter
	 * types. A setter declared with int needs int.class, not Integer.class. params must line up
	 * with paramTypes. Lookup failures and exceptions thrown inside the target method are both
	 * wrapped in AgileException.
	 */
	public static Object invokeMethod(String methodName, List paramTypes, List params, Object obj) throws AgileException {
		Assert.isNotNull(methodName);
		Assert.isNotNull(paramTypes);
		Assert.isNotNull(params);
		Assert.isNotNull(obj);
		Method method = null;
		Class theClass = obj.getClass(); // getting target class
		Object result = null;
		// Getting the method
		try {
			method = theClass.getMethod(methodName, (Class[]) paramTypes.toArray(new Class[0]));
		} catch (Exception e) {
			throw new AgileException("Could not call method :" + methodName
					+ "/" + theClass, e);
		}
		// Invoking it
		try {
			result = method.invoke(obj, params.toArray());
		}
		catch (Exception e) {
			throw new AgileException("Could not call method: " + methodName
					+ "/" + theClass, e);
		}
		return result;
	}

	/**
	 * Debug output to standard out: each public method with its return and parameter types, then
	 * the total count.
	 */
	public static void printMethods(Object obj) {
		Assert.isNotNull(obj);
		Class theClass = obj.getClass(); // getting target class

		int nb = 0;
		// Methods reflection
		Method theMethods[] = theClass.getMethods();
		for (Method element : theMethods) {
			nb++;
			// methode's name
			String methodString = element.getName();
			System.out.println("Name: " + methodString);
			// return type
			String returnString = element.getReturnType().getName();
			System.out.println("   Return Type: " + returnString);
			// parameter types
			Class parameterTypes[] = element.getParameterTypes();
			System.out.print("   Parameter Types: ");
			for (Class parameterType : parameterTypes) {
				String parameterString = parameterType.getName();
				System.out.print(" " + parameterString);
			}
			System.out.println();
		}
		System.out.println("Found " + nb + " methods");
	} 

	public static void printFieldNames(Object obj) {
		Assert.isNotNull(obj);
		Class theClass = obj.getClass(); // getting target class
		// Fields reflection
		Field publicFields[] = theClass.getFields(); 
		for (Field element : publicFields) {
			// field's name
			String fieldName = element.getName();
			// field's type
			Class typeClass = element.getType();
			String fieldType = typeClass.getName();
			System.out.println("Name: " + fieldName + ", Type: " + fieldType);
		}
	} 

	/**
	 * Prints the chain from the direct superclass up to Object, without the object's own class.
	 */
	public static void printSuperclasses(Object obj) {
		Assert.isNotNull(obj);
		Class subclass = obj.getClass(); // getting target class
		Class superclass = subclass.getSuperclass();
		while (superclass != null) {
			String className = superclass.getName();
			System.out.println(className);
			subclass = superclass;
			superclass = subclass.getSuperclass();
		}
	}


	/**
	 * The getter's return type is used as the setter's parameter type, so the setter must declare
	 * exactly that type. A Property without a setter name is skipped silently.
	 */
	public static void setObjToMatchMethodProperties(Property selectedChange,
			Object obj) throws AgileException {
		Assert.isNotNull(selectedChange);
		Assert.isNotNull(obj);
		List params = new ArrayList();
		params.add(selectedChange.getReturnValue());

		List paramsTypes = new ArrayList();
		paramsTypes.add(selectedChange.getReturnType());

		String setterMethodName = selectedChange.getSetterMethodName();
		if (setterMethodName == null) {
			return;
		}
		Object o = invokeMethod(setterMethodName, paramsTypes, params, obj);
		// A void setter invoked reflectively returns null, so a setter that returns a value fails
		// this assertion.
		Assert.isNull(o);
	}

	/**
	 * Passes only if every remaining getter returns null, but primitives and arrays are ignored,
	 * and collections pass when null or empty. getClass never returns null, so callers must list
	 * it in excluded or this always throws.
	 */
	public static void assertFieldNulls(Object queryObject, Collection excluded) throws AgileException {
		List list = getMethodsAndValues(queryObject, excluded);
		for (Object o : list) {
			Property property = (Property) o;
			if (isEmptyCollection(property)) {
				continue;
			}
			if (isPrimitiveType(property)) {
				continue;
			}
			if (property.getReturnValue() != null) {
				throw new AssertionFailedException("Property " + property.getGetterMethodName() + " value is not null: " + property.getReturnValue());
			}
		}
	}

	public static boolean isPrimitiveType(Property property) {
		// Arrays count as primitive here, so assertFieldNulls never checks them.
		if (property.getReturnType().isPrimitive() || property.getReturnType().isArray()) {
			return true;
		}
		return false;
	}

	public static boolean isEmptyCollection(Property property) {
		// True for a collection-typed property whose value is null or has size zero; false for any
		// non-collection type.
		if (Collection.class.isAssignableFrom(property.getReturnType())) {
			Collection collection = (Collection) property.getReturnValue();
			if (collection != null && collection.size() != 0) {
				// ok
			} else {
				return true;
			}
		}
		return false;
	}


	/**
	 * Clears every non-primitive property that currently holds a value. Unlike assertFieldNulls,
	 * arrays are not skipped here. A property without a setter name is left unchanged.
	 */
	public static void setFieldNulls(AgileEntity obj, List excludedMethodNames) throws AgileException {
		List properties = getMethodsAndValues(obj, excludedMethodNames);
		Iterator propertyIterator = properties.iterator();
		while (propertyIterator.hasNext()) {
			Property property = (Property) propertyIterator.next();
			// Primitives are skipped because a null argument cannot be passed to a primitive
			// setter parameter.
			if (property.getReturnType().isPrimitive()) {
				continue;
			}
			if (property.getReturnValue() == null) {
				continue;
			}
			property.setReturnValue(null);
			setObjToMatchMethodProperties(property, obj);
		}
	}

	/**
	 * Find the name of the setter method for field fieldName on an object.
	 * @throws AgileNoResultException 
	 */
	public static String findSetterName(Object object, String fieldName) throws AgileNoResultException {
		return findSetterOrGetter(object, fieldName, true);
	}

	/**
	 * Find the name of the getter method for field fieldName on an object.
	 * @throws AgileNoResultException 
	 */
	public static String findGetterName(Object object, String fieldName) throws AgileNoResultException {
		return findSetterOrGetter(object, fieldName, false);
	}

	/**
	 * Matches on the bean property name after Introspector.decapitalize. "FirstName" becomes
	 * "firstName", while "URL" stays "URL" because its first two letters are upper case. An
	 * unmatched name ends in AgileNoResultException.
	 */
	private static String findSetterOrGetter(Object object, String fieldName, boolean isSetter) throws AgileNoResultException {
		BeanInfo bi;
		try {
			bi = Introspector.getBeanInfo(object.getClass(), Introspector.USE_ALL_BEANINFO);			
		} catch (IntrospectionException e) {
			// Introspection failure is rethrown unchecked, so it is not covered by the declared
			// AgileNoResultException.
			throw new AgileRuntimeException(e);
		}
		PropertyDescriptor[] pds = bi.getPropertyDescriptors();
		final String decapitalizedFieldName = Introspector.decapitalize(fieldName);
		for (PropertyDescriptor pd : pds) {
			String propName = pd.getName();
			if (propName.equals(decapitalizedFieldName)) {
				if (isSetter) {
					Method writeMethod = pd.getWriteMethod();
					// A property that is found but read-only fails this assertion instead of
					// returning a name.
					Assert.isNotNull(writeMethod, "Write method not found - property cannot be written: " + object + "/" + object.getClass() + ":" + fieldName);
					return writeMethod.getName();
				} else {
					return pd.getReadMethod().getName();
				}
			}
		}
		throw new AgileNoResultException();
	}

	public static List<FormattedProperty> getFormattedProperties(final Object o) {
		List<FormattedProperty> result = new ArrayList<FormattedProperty>();
		List<Property> list = null;
		try {
			// Any failure reading the exposed properties yields an empty list rather than an
			// exception.
			list = getExposedProperties(o);
		} catch (AgileException e) {
			return result;
		}	
		for (Property prop : list) {
			String name = processName(prop);
			String value = processValue(prop);			
			FormattedProperty fp = new FormattedProperty(name, value, prop.getOrder());
			result.add(fp);
		}
		// Sorting uses FormattedProperty's natural ordering, built from the order value computed
		// in getExposedProperties.
		Collections.sort(result);
		return result;
	}
	
	private static String processName(Property prop) {
		// An explicit shownField from the annotation takes precedence over the derived name.
		if (!StringUtil.isStringEmptyOrNull(prop.getShownField())) {
			return prop.getShownField();
		}
		if (prop.getName() != null) {
			// A space is appended after each capitalised word. For example, "StartDate" becomes
			// "Start Date ", keeping a trailing space.
			return prop.getName().replaceAll("[A-Z][a-z]*", "$0 ");
		}
		throw new AssertionFailedException("Property name cannot be null");
	}

	private static String processValue(Property prop) {
		// An explicit shownValue overrides the actual value. Otherwise dates are formatted,
		// variables are expanded or fall back to their raw value, and null becomes an empty
		// string.
		if (!StringUtil.isStringEmptyOrNull(prop.getShownValue())) {
			return prop.getShownValue();
		}
		if (prop.getReturnValue() instanceof Date) {
			return CalendarUtil.formatDateTime((Date) prop.getReturnValue());
		}
		if (prop.getReturnValue() instanceof IVariable) {
			IVariable variable = (IVariable) prop.getReturnValue();
			// expand() is called a second time to return the result, so both calls must give the
			// same value.
			if (variable.expand() != null) {
				return variable.expand();
			}
			return variable.getValue() == null ? "" : String.valueOf(variable.getValue());
		}
		return prop.getReturnValue() == null ? "" : String.valueOf(prop.getReturnValue());
	}

	/**
	 * Returns the exposed properties of the object as "name : value" lines.
	 * @param o
	 * @return
	 */
	public static String getFormattedPropertiesDetails(Object o) {
		// Returns an empty string when the object has no exposed properties or they cannot be
		// read.
		List<FormattedProperty> fps = getFormattedProperties(o);
		StringBuffer buffer = new StringBuffer();
		for (FormattedProperty fp : fps) {
			buffer.append(fp.getName()).append(" : ").append(fp.getValue()).append('\n');
		}
		return buffer.toString();
	}
	
	/**
	 * Returns initialDepth plus 100 for each inheritance level between clazz and AgileEntity.
	 * @param clazz
	 * @param initialDepth 
	 * @return
	 */
	public static int getObjDepth(Class clazz, int initialDepth) {
		if (clazz.equals(AgileEntity.class)) {
			return initialDepth;
		}
		// clazz must be AgileEntity or extend it; otherwise the recursion passes Object, reaches a
		// null superclass and throws NullPointerException.
		return getObjDepth(clazz.getSuperclass(), initialDepth + 100);
	}
}
