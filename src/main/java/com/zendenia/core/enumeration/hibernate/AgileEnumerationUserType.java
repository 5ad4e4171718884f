/*
 * Maps AgileEnumeration values to one nullable INTEGER column for Hibernate: writes store each
 * value's key, and reads look the key up in the shared AgileEnumerations registry. Hibernate must
 * call setParameterValues with a targetClass property first, or returnedClass reports null. Values
 * are treated as immutable, so the copy, cache and merge hooks hand back the same object.
 */
package com.zendenia.core.enumeration.hibernate;

import com.zendenia.core.enumeration.AgileEnumeration;
import com.zendenia.core.enumeration.AgileEnumerations;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

public class AgileEnumerationUserType implements UserType, ParameterizedType {

    /**
     * Loaded by name in setParameterValues; it is only reported through returnedClass and is never
     * used to check or filter the values read.
     */
    private Class targetClass;

    /**
	 * The SQL types for the columns mapped by this type.
	 */
    private final static int[] SQL_TYPES = {Types.INTEGER};

    /**
	 * Retrieve the sql types to which this type maps.
	 *
	 * @return The SQL types
	 */
    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    /**
	 * The class returned by <tt>nullSafeGet()</tt>.
	 *
	 * @return Class
	 */
    public Class returnedClass() {
        return targetClass;
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise the value's own equals decides.
     */
    public boolean equals(Object x, Object y) throws HibernateException {
        if(x == null && y == null) {
            return true;
        }
        if(x == null || y == null) {
            return false;
        }
        return (x.equals(y));
    }

    /**
     * Returning the same instance is consistent with isMutable returning false.
     */
    public Object deepCopy(Object value) throws HibernateException {
        return value;
    }

    /**
	 * Are objects of this type mutable?
	 *
	 * @return boolean
	 */
    public boolean isMutable() {
        return false;
    }

    public Object nullSafeGet(
            ResultSet resultSet,
            String[] names,
            Object owner)
            throws HibernateException, SQLException {

        // getInt yields 0 for SQL NULL, so key 0 is looked up and then discarded; wasNull must
        // come after getInt because it reports on the last column read.
        Integer key = resultSet.getInt(names[0]);
        AgileEnumeration enumeration = AgileEnumerations.getInstance().getEnumerations().get(key);
        return resultSet.wasNull() ? null : enumeration;
    }

    public void nullSafeSet(
            PreparedStatement statement,
            Object value,
            int index) throws HibernateException, SQLException {

        if(value == null) {
            statement.setNull(index, Types.INTEGER);
        } else {
            // A value that is not an AgileEnumeration fails here with a ClassCastException.
            Integer key = ((AgileEnumeration) value).getKey();
            statement.setInt(index, key);
        }
    }


    public int hashCode(Object value) throws HibernateException {
        // Null hashes to 0, matching equals treating two nulls as equal.
        return value == null ? 0 : value.hashCode();
    }

    public Serializable disassemble(Object value) throws HibernateException {
        // The cast throws ClassCastException for a value that is not Serializable.
        return (Serializable) value;
    }

    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    /**
     * Immutable values need no merging, so the detached original is reused as is.
     */
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }

    /* (non-Javadoc)
         * @see org.hibernate.usertype.ParameterizedType#setParameterValues(java.util.Properties)
         */
    public void setParameterValues(Properties parameters) {
        if(parameters == null) {
            throw new HibernateException("Please provide target class parameter for this enumeration. EXAMPLE: <type name=\"com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType\"><param name=\"targetClass\">util.enum.Result</param></type>");
        }
        String targetClassName = parameters.getProperty("targetClass");
        if(targetClassName == null) {
            throw new HibernateException("Please provide target class parameter for this enumeration. EXAMPLE: <type name=\"com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType\"><param name=\"targetClass\">util.enum.Result</param></type>");
        }
        try {
            // Resolved with the class loader of this class, so the named class must be visible to
            // it.
            targetClass = Class.forName(targetClassName);
        } catch (ClassNotFoundException e) {
            throw new HibernateException("Please provide target class parameter for this enumeration. EXAMPLE: <type name=\"com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType\"><param name=\"targetClass\">util.enum.Result</param></type> class not found: " + targetClassName);
        }
    }

}
