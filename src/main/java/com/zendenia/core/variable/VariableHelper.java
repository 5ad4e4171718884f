/*
 * Reports whether a protected variable carries a password, treating a null or empty password as
 * none.
 */
package com.zendenia.core.variable;

/**
 * @see {@link VariableUtil}
 */
public class VariableHelper {

    public static boolean isPasswordProtected(IVariableProtected variableProtected) {
        String password = variableProtected.getPassword();

        if ((password != null) && !password.equals("")) {
            return true;
        }
        return false;
    }
}
