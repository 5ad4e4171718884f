/*
 * Defines a variable entry whose value is used as literal text and may be bound to an execution
 * unit as its context. The context reference takes part in the entity life cycle: diff and patch
 * compare and copy it, and preMarshall records its uuid under the key "context". On load,
 * postUnmarshall turns that stored uuid into a proxy execution unit. fixReferences then swaps the
 * proxy for the resolved instance, so postUnmarshall must run before fixReferences.
 */
package com.zendenia.core.variable.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class StaticEntry extends Entry {

    /**
     * This is the execution unit the entry is bound to; it is serialized only as an ID reference,
     * so it travels by uuid.
     */
    private ObjExecutionUnit context;

    public static final String SEPARATOR = ":";

    public final static String LOCAL = "LOCAL";
    public final static String GROUP = "GROUP";
    public final static String TOP_GROUP = "TOP_GROUP";
    public final static String GLOBAL = "GLOBAL";

    /**
     * The static block fills this list with the four context names in the order LOCAL, GROUP,
     * TOP_GROUP, GLOBAL.
     */
    public final static List<String> PREDEFINED_CONTEXT = new ArrayList<String>();

    static {
        PREDEFINED_CONTEXT.add(LOCAL);
        PREDEFINED_CONTEXT.add(GROUP);
        PREDEFINED_CONTEXT.add(TOP_GROUP);
        PREDEFINED_CONTEXT.add(GLOBAL);
    }



    public StaticEntry() {
        super();
        // Every constructor sets the object type to VARIABLE_STATIC; the three-argument
        // constructor reaches it through the two-argument one.
        this.setObjType(Enms.VARIABLE_STATIC);
    }


    public StaticEntry(String key, String value) {
        super(key, value);
        this.setObjType(Enms.VARIABLE_STATIC);
    }


    public StaticEntry(String name, String value, IConnection repository) {
        this(name, value);
        // The repository field is inherited from Entry and is assigned directly here, with no
        // setter.
        this.repository = repository;
    }


    @XmlIDREF
    @DiffReference
    @ExposedProperty(order = 1)
    public ObjExecutionUnit getContext() {
        return context;
    }


    public void setContext(final ObjExecutionUnit eu) {
        this.context = eu;
    }


    @Override
    public void accept(IVisitor visitor) throws AgileException {
        visitor.visitStaticEntry(this);
    }


    @Override
    public void diff(AgileEntity o, Set<String> diffs, Map<String, Diff> map) {
        super.diff(o, diffs, map);
        // The cast requires o to be a StaticEntry; any other entity type throws
        // ClassCastException.
        StaticEntry entry = (StaticEntry) o;
        CoreDiffUtil.diff("context", diffs, map, entry.getContext(), this.getContext());
    }


    @Override
    public void patch(AgileEntity o, Map<String, Diff> diffs) {
        super.patch(o, diffs);
        StaticEntry entry = (StaticEntry) o;

        // The context is copied only when the diff map names it, so a patch without that key keeps
        // the current context.
        if (diffs.containsKey("context")) {
            this.setContext(entry.getContext());
        }
    }


    @Override
    public void preMarshall() {
        super.preMarshall();

        // A null context records no uuid, so postUnmarshall later finds nothing and leaves the
        // context null.
        if (this.getContext() != null) {
            this.addRefUuid("context", this.getContext().getUuid());
        }
    }


    @Override
    public List<AgileEntity> postUnmarshall(IConnection connection) {
        List<AgileEntity> unmarshalledCalls = super.postUnmarshall(connection);

        // A placeholder is built only when the context is unresolved and a uuid was recorded. It
        // is a proxy execution unit with that uuid, added to the list the parent class returned.
        if ((this.getContext() == null) && (this.getRefUuids().get("context") != null)) {
            String expUuid = this.getRefUuids().get("context");
            ObjExecutionUnit ex = new ObjExecutionUnit(expUuid, connection);
            ex.setUuid(expUuid);
            ex.setProxy(true);
            this.setContext(ex);
            unmarshalledCalls.add(ex);
        }

        return unmarshalledCalls;
    }


    @Override
    public void fixReferences(Map<String, AgileEntity> uuidMap) {
        super.fixReferences(uuidMap);

        if (this.getContext() != null) {
            // The context is replaced by the map's object for the same uuid, which swaps a proxy
            // for the real unit; if the map lacks that uuid, Map.get returns null and the context
            // becomes null.
            this.setContext((ObjExecutionUnit) uuidMap.get(this.getContext().getUuid()));
        }
    }

}
