/*
 * Entry whose value is a script, interpreted as JavaScript when a variable is expanded. Every
 * constructor puts a fixed comment banner into the value describing the objects the script can
 * use: the no-argument one makes the banner the whole value, the keyed ones append it after the
 * given script.
 */
package com.zendenia.core.variable.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class DynamicEntry extends Entry {

    public DynamicEntry() {
        super();
        this.setObjType(Enms.VARIABLE_DYNAMIC);

        this.setValue(this.generateScript());
    }


    /**
     * The given value must not be null, because the banner is concatenated onto it.
     */
    public DynamicEntry(String key, String value) {
        super(key, value);
        this.setObjType(Enms.VARIABLE_DYNAMIC);

        // add injection always
        this.addToValue(this.generateScript());
    }


    /**
     * Sets the inherited repository field once the two-argument constructor has built name, type
     * and value.
     */
    public DynamicEntry(String key, String value, IConnection repository) {
        this(key, value);
        this.repository = repository;
    }


    /**
     * Dispatches to the dynamic-entry visit method rather than the generic entry one.
     */
    @Override
    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitDynamicEntry(this);
    }


    /**
     * The banner starts with a newline and holds only // comment lines, so appending it after a
     * script's last line adds no statements.
     */
    private String generateScript() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("///////////////////// INJECTED VARIABLES /////////////////////////////\n");
        builder.append("// AWF: allows the access to utility methods: \n");
        builder.append("// * StaticEntry readEntry(String entryName)\n");
        builder.append("// * int updateEntry(String entryName, String entryValue)\n");
        builder.append("// * printInfo(String toPrint)\n");
        builder.append("// * printWarn(String toPrint)\n");
        builder.append("// * printError(String toPrint)\n");
        builder.append("// connection: the current connection to the database, \n");
        builder.append("// denoted by the repository connected to. Use its methods: \n");
        builder.append("// * connection.getName()\n");
        builder.append("// * connection.getUrl()\n");
        builder.append("//////////////////////////////////////////////////////////////////////\n");
        builder.append("\n");
        builder.append("\n");
        return builder.toString();
    }
}
