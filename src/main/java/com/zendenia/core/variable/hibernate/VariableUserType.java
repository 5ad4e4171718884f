/*
 * Converts variables between their in-memory form and one column string for Hibernate: toColumn
 * extracts the string and toVariable rebuilds a variable, and every read, write, copy and cache
 * path goes through this pair. setParameterValues must run before use, since the flag it sets
 * decides both directions and the returned class.
 */
package com.zendenia.core.variable.hibernate;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.IVariableProtected;
import com.zendenia.core.variable.VariableUtil;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * Maps an IVariable to a single VARCHAR column that holds its value, or with the parameter
 * protected=true an IVariableProtected to a column that holds its payload. Reading the column
 * back builds the variable through VariableUtil, so a NULL column gives an empty variable, as the
 * objects' constructors make, and a protected variable gets its password back.
 */
public class VariableUserType implements UserType, ParameterizedType {

    private boolean protectedVariable;

    private final static int[] SQL_TYPES = {Types.VARCHAR};

    public int[] sqlTypes() {
        return SQL_TYPES;
    }

    public Class returnedClass() {
        return protectedVariable ? IVariableProtected.class : IVariable.class;
    }

    public boolean equals(Object x, Object y) throws HibernateException {
        return x == null ? y == null : x.equals(y);
    }

    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    public Object deepCopy(Object value) throws HibernateException {
        if (value == null) {
            return null;
        }
        // Copying round-trips through the column string, which drops the expand flag, so the next
        // line carries it over by hand.
        IVariable copy = toVariable(toColumn(value));
        copy.setExpand(((IVariable) value).getExpand());
        return copy;
    }

    public boolean isMutable() {
        // Being mutable, Hibernate relies on deepCopy to take the snapshots it compares when
        // checking for changes.
        return true;
    }

    public Object nullSafeGet(ResultSet resultSet, String[] names, Object owner) throws HibernateException, SQLException {
        // Only the first column is read, matching the single VARCHAR declared in SQL_TYPES.
        return toVariable(resultSet.getString(names[0]));
    }

    public void nullSafeSet(PreparedStatement statement, Object value, int index) throws HibernateException, SQLException {
        // A variable whose value or payload is null is written as SQL NULL, the same as a null
        // variable.
        String column = value == null ? null : toColumn(value);
        if (column == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            statement.setString(index, column);
        }
    }

    public Serializable disassemble(Object value) throws HibernateException {
        // The cached form is the column string and assemble rebuilds from it, so the expand flag
        // does not survive the second-level cache.
        return value == null ? null : toColumn(value);
    }

    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return toVariable((String) cached);
    }

    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return deepCopy(original);
    }

    public void setParameterValues(Properties parameters) {
        // Missing parameters, or any value other than true in any letter case, leave the type
        // unprotected.
        protectedVariable = parameters != null && Boolean.parseBoolean(parameters.getProperty("protected"));
    }

    private String toColumn(Object value) {
        return protectedVariable ? ((IVariableProtected) value).getPayload() : ((IVariable) value).getValue();
    }

    private IVariable toVariable(String column) {
        if (!protectedVariable) {
            return VariableUtil.createVariable(column);
        }
        try {
            // Wrapped in the unchecked HibernateException because nullSafeGet and assemble may
            // only throw HibernateException or SQLException.
            return VariableUtil.createVariableProtected(column);
        } catch (AgileException e) {
            throw new HibernateException(e);
        }
    }
}
