/*
 * Compares pairs of property values and records each mismatch as a Diff keyed by property name. It
 * also prints Java source text that performs such diffs and patches for a bean class. Every diff
 * overload first filters through checkProperty against an optional property set, then uses a
 * null-aware comparison to decide whether to put a Diff into the caller's map. The generators
 * introspect an entity's bean properties below a stop class and write the generated methods to
 * standard output, assembled with StringBuilder and the append helpers.
 */
package com.zendenia.core.transfer;

import com.zendenia.core.variable.IVariable;
import com.zendenia.util.StringUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;
import java.util.Set;

public class CoreDiffUtil {
	
	/**
	 * Null-aware equality: two nulls are equal, exactly one null is unequal, otherwise the result
	 * is o1.equals(o2). For example, isEqual(null, "a") is false and isEqual("a", "a") is true.
	 */
	public static boolean isEqual(Object o1, Object o2) {
		
		if (o1 == null && o2 == null) {
			return true;
			
		} else if (o1 != null && o2 == null) {
			return false;
			
		} else if (o1 == null && o2 != null) {
			return false;
			
		} else if (o1 != null) {
			return o1.equals(o2);
			
		} else {
			throw new AssertionError("Unreachable code due to first and third conditions");
		}
	}
	
	/**
	 * A null set means no filtering, so every property passes; otherwise only names contained in
	 * the set are compared.
	 */
	public static boolean checkProperty(String property, Set<String> properties) {
		
		if (properties == null) {
			return true;
		}
		
		return properties.contains(property);
	}
	
	/**
	 * Variable comparison that treats a missing source as equal to a target whose value is empty
	 * or null, so a newly created empty variable produces no Diff.
	 */
	public static void diff(String property, Set<String> properties, Map<String, Diff> map, IVariable source, IVariable target) {
		
		if (!checkProperty(property, properties)) {
			return;
		}

		if (source == null && target == null) {
			return;
		
		} else if (source == null) {
			if (!StringUtil.isStringEmptyOrNull(target.getValue())) {
				map.put(property, new Diff(property, source, target));
			}
			
			return;
		}
		
		// Source is non-null here but target may be null; the outcome is left to the variable's
		// own equals.
		if (!source.equals(target)) {
			map.put(property, new Diff(property, source, target));
		}
	}
	
	/**
	 * Passes no display names, so the Diff carries the compared values themselves.
	 */
	public static void diff(String property, Set<String> properties, Map<String, Diff> map, Object source, Object target) {
		diff(property, properties, map, source, target, null, null);
	}
	
	/**
	 * Compares source and target but stores sName and tName in the Diff, so a caller can compare
	 * one form of a value while reporting another; a null name falls back to the compared value.
	 */
	public static void diff(String property, Set<String> properties, Map<String, Diff> map, Object source, Object target, Object sName, Object tName) {

		if (sName == null) {
			sName = source;
		}
		
		if (tName == null) {
			tName = target;
		}
		
		if (!checkProperty(property, properties)) {
			return;
		}

		if (!isEqual(source, target)) {
			// Map.put replaces any Diff already stored under this property name.
			map.put(property, new Diff(property, sName, tName));
		}
	}

	////////////////////////// GENERATORS ////////////////////////////
	
	public static void generateDiff(Object entity, Class<?> stopClass) throws Exception {
		// With no util class, the emitted calls are unqualified and the emitted delegate calls
		// CoreDiffUtil.
		generateDiff(entity, stopClass, null);
	}
	
	public static void generatePatch(Object entity, Class<?> stopClass) throws Exception {
		generatePatch(entity, stopClass, null);
	}
	
	/**
	 * Prints two fragments. The first is a static patch method that delegates to the patch method
	 * named after the stop class, then copies one property for each matching Diff name through an
	 * if/else-if chain. The second is an override that casts its arguments and forwards to that
	 * method.
	 */
	public static void generatePatch(Object entity, Class<?> stopClass, Class<?> diffUtilClass) throws Exception {
		
		// The direct superclass as stop class limits introspection to properties introduced by the
		// entity's own class, because getBeanInfo leaves out the stop class's properties and those
		// of its ancestors.
		if (stopClass == null) {
			stopClass = entity.getClass().getSuperclass();
		}
		
		String clazz = entity.getClass().getSimpleName();
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(String.format("public static void patch%s(%s source, %s target, List<Diff> diffs) {\n\n", clazz, clazz, clazz));
		
		builder.append("    ");
		
		if (diffUtilClass != null) {
			// When a util class is given, the emitted calls are prefixed with this class's simple
			// name.
			builder.append(CoreDiffUtil.class.getSimpleName()).append('.');
		}
		
		builder.append(String.format("patch%s(source, target, diffs);\n\n", stopClass.getSimpleName()));
		
		BeanInfo info = Introspector.getBeanInfo(entity.getClass(), stopClass);
		
		builder.append("    for (Diff diff : diffs) {\n\n");
		
		// counts only the emitted branches, so the first one is never prefixed with "else"
		int i = 0;
		
		for (PropertyDescriptor prop : info.getPropertyDescriptors()) {
			
			// Only read-write properties get a branch, since the emitted line reads from source
			// and writes to target.
			if (prop.getWriteMethod() == null || prop.getReadMethod() == null) {
				continue;
			}
			
			builder.append("        ");
			
			if (i++ != 0) {
				builder.append("else ");
			}
			
			builder.append("if (\"");
			builder.append(prop.getDisplayName()).append("\".equals(diff.getName())) {\n");
			builder.append(String.format("            target.%s(source.%s());\n\n", prop.getWriteMethod().getName(), prop.getReadMethod().getName()));
			builder.append("        }\n");
		}
		
		// Diff names that match no branch fall through to unknownProperty.
		builder.append("        else {\n");
		
		builder.append("            ");

		if (diffUtilClass != null) {
			builder.append(CoreDiffUtil.class.getSimpleName()).append('.');
		}
		
		builder.append("unknownProperty(diff.getName());\n");
		builder.append("        }\n");
		builder.append("    }\n");
		
		builder.append("}\n");
		
		builder.append("////////////////\n");
		
		System.out.println(builder.toString());
		
		builder = new StringBuilder();
		
		builder.append("        @Override\n");
		builder.append("        public void patch(AgileEntity source, AgileEntity target, List<Diff> diffs) {\n");
		
		String utilName = "CoreDiffUtil";
		
		if (diffUtilClass != null) {
			utilName = diffUtilClass.getSimpleName();
		}
		
		builder.append(String.format("            %s.patch%s((%s) source, (%s) target, diffs);\n", utilName, clazz, clazz, clazz));
		
		builder.append("        }\n");
		System.out.println(builder.toString());
	}
	
	/**
	 * Prints a static diff method that starts from the list returned by the stop class's diff
	 * method and adds a Diff for each property that passes checkProperty and fails isEqual. It
	 * then prints an IDiffer factory that casts its arguments and forwards to that method.
	 */
	public static void generateDiff(Object entity, Class<?> stopClass, Class<?> diffUtilClass) throws Exception {
		
		if (stopClass == null) {
			stopClass = entity.getClass().getSuperclass();
		}
		
		String clazz = entity.getClass().getSimpleName();
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(String.format("public static List<Diff> diff%s(%s source, %s target, List<String> properties) {\n\n", clazz, clazz, clazz));
		
		builder.append("    List<Diff> diffs = ");
		
		if (diffUtilClass != null) {
			builder.append(CoreDiffUtil.class.getSimpleName()).append('.');
		}
		
		builder.append(String.format("diff%s(source, target, properties);\n\n", stopClass.getSimpleName()));
		
		BeanInfo info = Introspector.getBeanInfo(entity.getClass(), stopClass);
		
		for (PropertyDescriptor prop : info.getPropertyDescriptors()) {

			builder.append(String.format("    if (checkProperty(\"%s\", properties) && !isEqual(source.%s(), target.%s()))\n", prop.getDisplayName(), prop.getReadMethod().getName(), prop.getReadMethod().getName()));

			builder.append(String.format("        diffs.add(new Diff(\"%s\", source.%s(), target.%s()));\n\n", prop.getDisplayName(), prop.getReadMethod().getName(), prop.getReadMethod().getName()));
		}
		
		builder.append("    return diffs;\n}\n");
		
		builder.append("////////////////\n");
		
		System.out.println(builder.toString());
		
		builder = new StringBuilder();
		
		builder.append("@Override\n");
		builder.append("public IDiffer newDiffer() {\n\n");
		
		builder.append("    return new IDiffer() {\n\n");
		
		builder.append("        @Override\n");
		builder.append("        public List<Diff> diff(AgileEntity source, AgileEntity target, List<String> properties) {\n");
		
		String utilName = "CoreDiffUtil";
		
		if (diffUtilClass != null) {
			utilName = diffUtilClass.getSimpleName();
		}
		
		builder.append(String.format("            return %s.diff%s((%s) source, (%s) target, properties);\n", utilName, clazz, clazz, clazz));
		
		builder.append("        }\n");
		
		builder.append("    }\n;");
		builder.append("}\n");
		System.out.println(builder.toString());
	}
	
	/**
	 * Prints diff and patch overrides for the entity's class. The diff override calls super, then
	 * CoreDiffUtil.diff for each read-write property, comparing the argument's getter with this
	 * object's. The patch override calls super, then, for each property whose name is a key in the
	 * diff map, copies the argument's value through this object's setter.
	 */
	public static void generateCode(Object entity, Class<?> stopClass) throws Exception {
		
		if (stopClass == null) {
			stopClass = entity.getClass().getSuperclass();
		}

		String clazz = entity.getClass().getSimpleName();
		
		StringBuilder builder = new StringBuilder();
		
		append(builder, "///////////", 0, 2);
		
		append(builder, "@Override");
		append(builder, "public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {");
		append(builder, "super.diff(entity, properties, map);", 4, 2);
		append(builder, String.format("%s source = (%s) entity;", clazz, clazz), 4, 2);
		
		BeanInfo info = Introspector.getBeanInfo(entity.getClass(), stopClass);
		
		for (PropertyDescriptor prop : info.getPropertyDescriptors()) {
			
			if (prop.getWriteMethod() == null || prop.getReadMethod() == null) {
				// writeOnly & readOnly are not supported, just ignore it
				continue;
			}
			
			String pName = prop.getName();
			String getter = prop.getReadMethod().getName();
			
			append(builder, String.format("CoreDiffUtil.diff(\"%s\", properties, map, source.%s(), this.%s());", pName, getter, getter), 4, 1);
		}
		
		append(builder, "}", 0, 2);

		append(builder, "@Override");
		append(builder, "public void patch(AgileEntity entity, Map<String, Diff> diffs) {");
		append(builder, "super.patch(entity, diffs);", 4, 2);
		append(builder, String.format("%s source = (%s) entity;", clazz, clazz), 4, 2);
		
		for (PropertyDescriptor prop : info.getPropertyDescriptors()) {
			
			if (prop.getWriteMethod() == null || prop.getReadMethod() == null) {
				// writeOnly & readOnly are not supported, just ignore it
				continue;
			}
			
			String pName = prop.getName();
			String getter = prop.getReadMethod().getName();
			String setter = prop.getWriteMethod().getName();
			
			// The guard tests the bean property name, which is the key that the emitted
			// CoreDiffUtil.diff calls put into the map.
			append(builder, String.format("if (diffs.containsKey(\"%s\"))", pName), 4);
			append(builder, String.format("%s(source.%s());", setter, getter), 8, 2);
		}
		
		append(builder, "}", 0, 2);
		
		System.out.println(builder.toString());
	}
	
	/**
	 * Shorthand for no indentation and one trailing newline.
	 */
	public static void append(StringBuilder builder, String value) {
		append(builder, value, 0);
	}
	
	public static void append(StringBuilder builder, String value, int ident) {
		append(builder, value, ident, 1);
	}
	
	/**
	 * Writes ident spaces, then the value, then newLinesAtEnd line breaks; append(b, "x", 4, 2)
	 * adds four spaces, x and two newlines. A count of zero or below adds nothing.
	 */
	public static void append(StringBuilder builder, String value, int ident, int newLinesAtEnd) {
		
		for (int i = 0; i < ident; i++) {
			builder.append(' ');
		}
		
		builder.append(value);
		
		for (int i = 0; i < newLinesAtEnd; i++) {
			builder.append('\n');
		}
	}
}
