package com.zendenia.core.event.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;

/** Defines the logic BO event. */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjEventLogic extends ObjEvent {
    /** type of the logic operand used */
    private EnmEventLogicType operand = EnmEventLogicType.LOGICAL_AND;
    /** All the ObjEvents that are participating in this logic event. */
    private Set<ObjEvent> participants = new HashSet<ObjEvent>();
    /** Name of the participants property. */
    private static final String PARTICIPANTS = "participants";
    /** sets the short circuit execution mode */
    private boolean shortCircuit = false;
    /** Creates a new, default, non persistent event. */
    public ObjEventLogic() {
        super();
        setObjType( Enms.EVENT_LOGIC );
    }
    /** Creates a new persistent event.
     * @param repository repository where the event to save in case of any persistent action */
    public ObjEventLogic( final IConnection repository ) {
        this();
        setRepository( repository );
    }
    /** Creates a new, named but non persistent event.
     * @param name name of the event to create */
    public ObjEventLogic( final String name ) {
        this();
        setName( name );
    }
    /** Creates a new, named, persistent event.
     * @param name name of the event to create
     * @param repository repository where the event to save in case of any persistent action */
    public ObjEventLogic( final String name, final IConnection repository ) {
        this( name );
        setRepository( repository );
    }
    /** {@inheritDoc} */
    @Override
    public void duplicateFrom( final ObjEvent anObjEvent ) throws AgileException {
        // Base fields are copied before the type check, so a wrong argument type leaves this event
        // partly overwritten when the exception is thrown. Participants are never copied, so the
        // duplicate starts with an empty set.
        super.duplicateFrom( anObjEvent );
        if( anObjEvent instanceof ObjEventLogic ) {
            final ObjEventLogic objEventLogic = ( ObjEventLogic )anObjEvent;
            setOperand( objEventLogic.getOperand());
            setShortCircuit( objEventLogic.isShortCircuit());
        } else {
            throw new AgileException( "Cannot duplicate argument. Invalid type." );
        }
    }
    /** {@inheritDoc} */
    @Override
    public ObjEventLogic duplicate() throws AgileException {
        final ObjEventLogic newObjEventLogic = new ObjEventLogic();
        newObjEventLogic.duplicateFrom( this );
        // Offsets the copy by 50 horizontally and 75 vertically, so a copy from (100, 100) lands
        // at (150, 175).
        newObjEventLogic.setPositionX( newObjEventLogic.getPositionX() + 50 );
        newObjEventLogic.setPositionY( newObjEventLogic.getPositionY() + 75 );
        return newObjEventLogic;
    }
    /** {@inheritDoc} */
    @Override
    public ObjEventLogic
            duplicateCascade( @SuppressWarnings( "unused" ) final Map<String, ObjInstantiable> aListOfDuplicatedObjectsRelations )
                    throws AgileException {
        // No position offset here, unlike duplicate(); the relations map is ignored.
        final ObjEventLogic newObjEventLogic = new ObjEventLogic();
        newObjEventLogic.duplicateFrom( this );
        return newObjEventLogic;
    }
    /** Set the short circuit execution mode.
     * @param shortCircuit the new value */
    public void setShortCircuit( final boolean shortCircuit ) {
        this.shortCircuit = shortCircuit;
    }
    /** Short circuit execution mode. Default value is false.
     * @return the state of short circuit mode */
    @ExposedProperty( order = 1 )
    public boolean isShortCircuit() {
        return this.shortCircuit;
    }
    /** Returns the logical operand.
     * @return the logical operand */
    @ExposedProperty( order = 0 )
    public EnmEventLogicType getOperand() {
        return this.operand;
    }
    /** Sets the operand of a logic event.
     * @param operand the operand */
    public void setOperand( final EnmEventLogicType operand ) {
        this.operand = operand;
    }
    /** Return the participant(s) to this logic operation.
     * @return the list of involved participant(s) */
    @XmlList
    @XmlIDREF
    @DiffExcluded
    public Set<ObjEvent> getParticipants() {
        return this.participants;
    }
    /** Sets the participant(s) of a logic event.
     * @param participants the participants set */
    public void setParticipants( final Set<ObjEvent> participants ) {
        // Stores the given set itself, so later changes to it through either reference are shared.
        this.participants = participants;
    }
    /** Adds a new participant.
     * @param objEvent the participant event to add */
    public void addParticipant( final ObjEvent objEvent ) {
        getParticipants().add( objEvent );
        objEvent.getParticipations().add( this );
        // Both ends fire a structure change because the link is stored on both sides, in
        // participants here and in participations on the other event.
        fireStructureChange( "refresh connections", null );
        objEvent.fireStructureChange( "refresh connections", null );
    }
    /** Removes the provided event from the list of participants of this one.
     * @param objEvent the event to remove */
    public void removeParticipant( final ObjEvent objEvent ) {
        // Mirrors addParticipant: both sides of the link are cleared and both events are notified,
        // keeping participants and participations consistent.
        getParticipants().remove( objEvent );
        objEvent.getParticipations().remove( this );
        fireStructureChange( "refresh connections", null );
        objEvent.fireStructureChange( "refresh connections", null );
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        final ObjEventLogic objEventLogic = ( ObjEventLogic )super.clone();
        // Gives the clone its own set so adding to or removing from one event's participants does
        // not affect the other; the events inside are still shared.
        objEventLogic.participants = new HashSet<ObjEvent>( this.participants );
        return objEventLogic;
    }
    @Override
    public void initialize() {
        super.initialize();
        // Touches the set so it is loaded while the object is being initialized.
        getParticipants().size();
    }
    /** {@inheritDoc} */
    @Override
    public void dissociate() {
        super.dissociate();
        // Iterates over a copy because removeParticipant removes from this.participants, which
        // would otherwise break the loop with a concurrent modification.
        for( final ObjEvent objEvent : new ArrayList<ObjEvent>( this.participants )) {
            removeParticipant( objEvent );
        }
    }
    /** {@inheritDoc} */
    @Override
    public void accept( final IVisitor visitor ) throws AgileException {
        visitor.visitLogicEvent( this );
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void diff( final AgileEntity anAgileEntity, final Set<String> theAllowedPropertyNames,
            final Map<String, Diff> theMapOfDiff ) {
        super.diff( anAgileEntity, theAllowedPropertyNames, theMapOfDiff );
        final ObjEventLogic newLogicEvent = ( ObjEventLogic )anAgileEntity;
        CoreDiffUtil.diff( "operand", theAllowedPropertyNames, theMapOfDiff, newLogicEvent.getOperand(), getOperand());
        // Participants are compared here even though the getter is marked DiffExcluded.
        CoreDiffUtil.diff( PARTICIPANTS, theAllowedPropertyNames, theMapOfDiff, newLogicEvent.getParticipants(), getParticipants());
        CoreDiffUtil.diff( "shortCircuit", theAllowedPropertyNames, theMapOfDiff, Boolean.valueOf( newLogicEvent.isShortCircuit()),
                Boolean.valueOf( isShortCircuit()));
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void patch( final AgileEntity anAgileEntity, final Map<String, Diff> theMapOfDiff ) {
        super.patch( anAgileEntity, theMapOfDiff );
        final ObjEventLogic newLogicEvent = ( ObjEventLogic )anAgileEntity;
        if( theMapOfDiff.containsKey( "operand" )) {
            setOperand( newLogicEvent.getOperand());
        }
        if( theMapOfDiff.containsKey( PARTICIPANTS )) {
            // Takes the other entity's set instance itself, and does not update the participations
            // of the events involved.
            setParticipants( newLogicEvent.getParticipants());
        }
        if( theMapOfDiff.containsKey( "shortCircuit" )) {
            setShortCircuit( newLogicEvent.isShortCircuit());
        }
    }
    /** {@inheritDoc} */
    @Override
    public void preMarshall() {
        super.preMarshall();
        // Skipped when empty, so no participants reference is written and postUnmarshall then adds
        // nothing.
        if( getParticipants().size() > 0 ) {
            addRefUuid( PARTICIPANTS, StringUtil.arrayOfObjectsToStringUuids( getParticipants(), ";" ));
        }
    }
    /** {@inheritDoc} */
    @Override
    public List<AgileEntity> postUnmarshall( final IConnection connection ) {
        final List<AgileEntity> proxies = super.postUnmarshall( connection );
        if( getRefUuids().get( PARTICIPANTS ) != null ) {
            // Uuids are joined with ";" in preMarshall, so the same separator splits them here;
            // surrounding spaces are trimmed from each.
            final String[] participantsUuids = (( String )getRefUuids().get( PARTICIPANTS )).split( ";" );
            for( final String aParticipantUuid : participantsUuids ) {
                final String uuid = aParticipantUuid.trim();
                // Each uuid becomes a proxy placeholder returned to the caller; fixReferences
                // later replaces these with the real events.
                final ObjEvent tmpParticipant = new ObjEvent( uuid, connection );
                tmpParticipant.setUuid( uuid );
                tmpParticipant.setProxy( true );
                this.participants.add( tmpParticipant );
                proxies.add( tmpParticipant );
            }
        }
        return proxies;
    }
    /** {@inheritDoc} */
    @Override
    public void fixReferences( final Map<String, AgileEntity> theAllAgileEntity ) {
        super.fixReferences( theAllAgileEntity );
        // Works from a copy because the set is cleared and refilled by addParticipant during the
        // loop.
        final Set<ObjEvent> copyParticipants = new HashSet<ObjEvent>( getParticipants());
        getParticipants().clear();
        for( final ObjEvent anObjEvent : copyParticipants ) {
            // Participants whose uuid is not in the map are dropped rather than kept as proxies.
            if( theAllAgileEntity.containsKey( anObjEvent.getUuid())) {
                // Goes through addParticipant so the real event's participations gets the back
                // link and both sides are notified.
                addParticipant(( ObjEvent )theAllAgileEntity.get( anObjEvent.getUuid()));
            }
        }
    }
}
