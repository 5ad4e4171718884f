/*
 * Hibernate HSQL dialect that maps JDBC BIT columns to the type name boolean; construction fails
 * with IllegalStateException if that mapping does not read back.
 */
package com.zendenia.core;

import java.sql.Types;

import org.hibernate.dialect.HSQLDialect;

public class HSQLDialect_HHH_1598 extends HSQLDialect {

    public HSQLDialect_HHH_1598() {
        registerColumnType(Types.BIT, "boolean");
        if ( !"boolean".equals( getTypeName( Types.BIT) ) ) {
            throw new IllegalStateException("Failed to register HSQLDialect column type for Types.BIT to \"boolean\".");
        }
    }
}
