package com.zendenia.core.event.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** External event initiated or orchestrated by the external environment (other components or clients). */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjEventExternal extends ObjEvent {
    /** Creates a default external event. */
    public ObjEventExternal() {
        super();
        // Marks the object as an external event so type-based handling can tell it apart from
        // other events; every other constructor chains here.
        setObjType(Enms.EVENT_EXTERNAL);
    }
    /** Creates a persistent event.
     * @param repository repository where the event to save in case of any persistent action */
    public ObjEventExternal( final IConnection repository ) {
        this();
        setRepository( repository );
    }
    /** Creates a named event.
     * @param name name of the event to construct */
    public ObjEventExternal( final String name ) {
        this();
        setName( name );
    }
    /** Creates a named and persistent event.
     * @param name name of the event to construct
     * @param repository repository where the event to save in case of any persistent action */
    public ObjEventExternal( final String name, final IConnection repository ) {
        this( name );
        setRepository( repository );
    }
    @Override
    public void duplicateFrom( final ObjEvent anObjEvent ) throws AgileException {
        // Base fields are copied before the type check, so on a wrong argument type this event is
        // already partly overwritten when the exception is thrown.
        super.duplicateFrom( anObjEvent );
        if( !( anObjEvent instanceof ObjEventExternal )) {
            throw new AgileException( "Cannot duplicate argument. Invalid type." );
        }
    }
    @Override
    public ObjEventExternal duplicate() throws AgileException {
        final ObjEventExternal newObjEventExternal = new ObjEventExternal();
        newObjEventExternal.duplicateFrom( this );
        // Offsets the copy by 50 horizontally and 75 vertically so it does not sit exactly on the
        // original; a copy from (100, 100) lands at (150, 175).
        newObjEventExternal.setPositionX( newObjEventExternal.getPositionX() + 50 );
        newObjEventExternal.setPositionY( newObjEventExternal.getPositionY() + 75 );
        return newObjEventExternal;
    }
    @Override
    public ObjEventExternal
            duplicateCascade( @SuppressWarnings( "unused" ) final Map<String, ObjInstantiable> aListOfDuplicatedObjectsRelations )
                    throws AgileException {
        // Unlike duplicate(), no position offset is applied and the relations map is ignored.
        final ObjEventExternal newObjEventExternal = new ObjEventExternal();
        newObjEventExternal.duplicateFrom( this );
        return newObjEventExternal;
    }
    @Override
    public void setAbstractAgent( @SuppressWarnings( "unused" ) final AbstractAgent agent ) {
        // No Agent
    }
    @Override
    public void accept( final IVisitor visitor ) throws AgileException {
        visitor.visitEventExternal( this );
    }
}
