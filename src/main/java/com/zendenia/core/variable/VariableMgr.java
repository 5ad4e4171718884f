/*
 * Expands text containing {name} placeholders into final strings. The string form of expand splits
 * the text into literal pieces and variable names. It then asks the injected entry manager for one
 * Entry per distinct name and joins the literals with each entry's value as resolved by
 * getExpanded. The entity form walks every variable of an entity and stores the expanded text back
 * on it through setExpand. Both public methods lock on the manager, and setEntryMgr must have been
 * called before any expansion.
 */
package com.zendenia.core.variable;

import com.zendenia.core.App;
import com.zendenia.core.exceptions.AgileDynamicEvaluationException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.VariableParseException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.processor.AWFInjector;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.JavascriptUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class VariableMgr implements IVariableMgr {

    /**
     * These markers wrap each substituted value when showConstTags is true; for example "x{a}"
     * with a resolving to 1 gives "x<b>1</b>".
     */
    public static final String BOLD_START = "<b>";
    public static final String BOLD_END = "</b>";

    /**
     * Supplies Entry objects by name; the manager makes one loadEntries call per string expansion.
     */
    private IEntryMgr entryMgr;



    @Override
    public synchronized String expand(final String raw, AgileEntity context, boolean showConstTags) throws AgileException, AgileDynamicEvaluationException {
        // A null input yields null instead of failing, so unset values pass through unchanged.
        if (raw == null) {
            return null;
        }

        // splittedParams and varNames grow in step: splittedParams.get(i) is the literal just
        // before the i-th placeholder, while the set holds each name once so repeated placeholders
        // are loaded once.
        ArrayList<String> splittedParams = new ArrayList<String>();
        ArrayList<String> varNames = new ArrayList<String>();
        HashSet<String> uniqueVarNames = new HashSet<String>();
        String varPattern = raw;
        // index is where varPattern starts inside raw; varStart and varEnd are relative to
        // varPattern, so positions in raw add index to them.
        int index = 0;
        int varStart = varPattern.indexOf("{");
        int varEnd = varPattern.indexOf("}");

        // split the raw value into literal parts and {variable} names
        while ((varStart >= 0) && (varEnd >= 0) && (varStart < varEnd)) {
            // For "a{x}b{y}c" the first pass adds "a" and "x" and moves index to 4 with varPattern
            // "b{y}c". The second pass adds "b" and "y" and moves index to 8, which leaves "c".
            splittedParams.add(raw.substring(index, index + varStart));

            // The name runs from the first '{' to the first '}' of the remaining text, so "{a{b}"
            // yields the name "a{b".
            String varName = raw.substring(index + varStart + 1, index + varEnd);
            varNames.add(varName);
            uniqueVarNames.add(varName);
            index += varEnd + 1;
            varStart = (varPattern = raw.substring(index)).indexOf("{");
            varEnd = varPattern.indexOf("}");
        }

        // After the loop, leftover braces are reported by case: "a}b" has no '{' and fails here,
        // and "a{b" fails on the next check.
        if ((varStart < 0) && (varEnd >= 0)) {
            throw new VariableParseException("Closing brace without opening brace");
        }
        if ((varStart >= 0) && (varEnd < 0)) {
            throw new VariableParseException("Opening brace without closing brace");
        }
        // This check is reached for text like "}x{", where both braces exist but the closing one
        // comes first.
        if (varStart > varEnd) {
            throw new VariableParseException("Opening brace before closing brace");
        }

        String lastPattern = raw.substring(index);
        // The returned map is keyed by variable name and is read once for each occurrence below.
        Map<String, Entry> entries = this.getEntryMgr().loadEntries(uniqueVarNames, context, null);

        StringBuilder expandedValue = new StringBuilder();
        for (int i = 0; i < varNames.size(); i++) {
            String previousStaticPattern = splittedParams.get(i);
            expandedValue.append(previousStaticPattern);
            String varName = varNames.get(i);

            Entry entry = entries.get(varName);
            if (entry == null) {
                // A name the entry manager did not return aborts the whole expansion, so no
                // partial string is returned.
                throw new VariableParseException("Unrecognized variable entry: {" + varName + "}");
            }

            if (showConstTags) {
                expandedValue.append(BOLD_START);
            }

            String entryExpanded = this.getExpanded(entry);
            expandedValue.append(entryExpanded);

            if (showConstTags) {
                expandedValue.append(BOLD_END);
            }
        }

        // The text after the last '}' is appended last; when there are no placeholders, this is
        // the whole input.
        expandedValue.append(lastPattern);

        return expandedValue.toString();

    }


    @Override
    public synchronized void expand(AgileEntity entity, ObjExecutionUnit context) throws AgileException, AgileDynamicEvaluationException {
        // Each variable is expanded on its own through the string form; an exception stops the
        // loop, leaving later variables with their old expanded value.
        for (IVariable variable : entity.retrieveAllVariables()) {
            if (variable != null && variable.getValue() != null) {
                // Variables whose value is null keep their previous expanded value untouched. The
                // entries are looked up from the context given, else from the entity itself.
                variable.setExpand(this.expand(variable.getValue(), context != null ? context : entity, false));
            }
        }
    }


    /**
     * A StaticEntry contributes its stored value verbatim. Any other entry's value is run as a
     * script through JavascriptUtil, with objects injected for the connection that the connection
     * manager gives that entry.
     */
    private String getExpanded(Entry entry) throws AgileException {
        String value;

        if (entry instanceof StaticEntry) {
            value = entry.getValue();
        } else {
            IConnection repo = App.getConnectionMgr().getConnection(entry);
            Map<String, Object> injectionObjects = AWFInjector.createInjectionMap(repo);
            value = JavascriptUtil.interpret(entry.getValue(), injectionObjects);
        }

        // A null result becomes the empty string, so the caller's StringBuilder never appends
        // "null".
        if (value == null) {
            value = "";
        }

        return value;
    }


    public IEntryMgr getEntryMgr() {
        return entryMgr;
    }


    public void setEntryMgr(final IEntryMgr entryMgr) {
        this.entryMgr = entryMgr;
    }

}
