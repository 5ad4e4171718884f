package com.zendenia.core.enumeration;

import com.zendenia.util.Assert;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>The <i>EnmInstanceStatus</i> enumeration contains the possible values of the instance status</p>
 *
 */
@XmlJavaTypeAdapter(EnmInstanceStatus.AAdapter.class)
public class EnmInstanceStatus extends AgileEnumeration {

	/**
	 * Unmarshal returns the registered constant for the key and casts it; a key that belongs to
	 * another enumeration type throws ClassCastException, and an unknown key yields null.
	 */
	static class AAdapter extends XmlAdapter<EnmInstanceStatus, EnmInstanceStatus>{

		@Override
		public EnmInstanceStatus marshal(EnmInstanceStatus v) throws Exception {
			return v;
		}

		@Override
		public EnmInstanceStatus unmarshal(EnmInstanceStatus v)
				throws Exception {
			return (EnmInstanceStatus) AgileEnumerations.getInstance().getEnumerations().get(v.getKey());
		}
		
	}
	
	/**
	 * Execution-unit keys start at 10820 and event keys at 10810; Initialized is 10801 and
	 * Recovered is 10829.
	 */
	public static final int IDBASE  = 10800;
	/**
	 * 10800 + 10 = 10810, so True is 10810 and False is 10811.
	 */
	public static final int EVENT_BASE = IDBASE+10;
	/**
	 * 10800 + 20 = 10820, so Running is 10820 and the rest run to 10831, with 10829 taken by
	 * Recovered and 10828 not used.
	 */
	public static final int EXECUTION_UNIT_BASE = IDBASE+20;
	
	/**
	 * Declared first so it exists before the static block below assigns it as a recovery status.
	 */
	public static final EnmInstanceStatus RECOVERED = new Recovered();
	/**
	 * The instance is created and the initializing event is not yet true or false
	 */
	public static final EnmInstanceStatus INITIALIZED = new Initialized();
	
	/**
	 * The instance represents the event E for which the logic has been evaluated to true  
	 */
	public static final EnmInstanceStatus TRUE = new True();
	
	/**
	 * The instance represents the event E for which the logic has been evaluated to false  
	 */
	public static final EnmInstanceStatus FALSE = new False();
	
	/**
	 * The events and times expressed in the initializing have been evaluated and found to be true or false
	 */
	public static final EnmInstanceStatus READY = new Ready();
	/**
	 * The instance is waiting for the instanciation of other execution units
	 */
	public static final EnmInstanceStatus WAITING = new Waiting();
	
	/**
	 * Set to dispatch when the instance is being executed by a job
	 */
	public static final EnmInstanceStatus DISPATCHED = new Dispatched();
	
	
	
	/**
	 * Set to running when the instance is being executed by an Agent and
	 *  we are waiting for the launch result
	 */
	public static final EnmInstanceStatus RUNNING = new Running();
	
	/**
	 * The instance was executed successfully
	 */
	public static final EnmInstanceStatus SUCCESS = new Success();
	
	/**
	 * The instance failure was detected
	 */
	public static final EnmInstanceStatus FAILURE = new Failure();
	
	/**
	 * The instance was bypassed
	 */
	public static final EnmInstanceStatus BYPASSED = new Bypassed();
	
	/**
	 * The instance was aborted
	 */
	public static final EnmInstanceStatus ABORTED = new Aborted();
	
	/**
	 * The instance was cancelled
	 */
	public static final EnmInstanceStatus CANCELLED = new Cancelled();
	
	/**
	 * The instance was paused
	 */
	public static final EnmInstanceStatus PAUSED = new Paused();
	
	/**
	 * State used to mark tasks for reruning
	 */
	public static final EnmInstanceStatus RERUN = new Rerun();

	/**
	 * Declared after all constants, so the static blocks below can fill them with constants that
	 * already exist.
	 */
	private static final Collection<EnmInstanceStatus> listStatusesUnit = new ArrayList<EnmInstanceStatus>();
	private static final Collection<EnmInstanceStatus> listStatusesEvent = new ArrayList<EnmInstanceStatus>();
	
	static { RUNNING.setRecovery(ABORTED);		
		INITIALIZED.setRecovery(CANCELLED);
		READY.setRecovery(RECOVERED);
		WAITING.setRecovery(RECOVERED);
		DISPATCHED.setRecovery(RECOVERED);
		PAUSED.setRecovery(ABORTED);
		RERUN.setRecovery(ABORTED);
	}
	
	static {
		// TRUE and FALSE are left out, so they are event-only statuses.
		listStatusesUnit.add(INITIALIZED);
		listStatusesUnit.add(READY);
		listStatusesUnit.add(WAITING);
		listStatusesUnit.add(DISPATCHED);
		listStatusesUnit.add(RECOVERED);
		listStatusesUnit.add(RUNNING);
		listStatusesUnit.add(SUCCESS);
		listStatusesUnit.add(FAILURE);
		listStatusesUnit.add(ABORTED);
		listStatusesUnit.add(BYPASSED);
		listStatusesUnit.add(CANCELLED);
		listStatusesUnit.add(PAUSED);
		listStatusesUnit.add(RERUN);
	}
	
	static {
		// INITIALIZED is shared by both lists.
		listStatusesEvent.add(INITIALIZED);
		listStatusesEvent.add(TRUE);
		listStatusesEvent.add(FALSE);
	}
	
	/**
	 * 
	 * @return the status for execution units
	 */
	public static Collection<EnmInstanceStatus> getStatusesForExecutionUnit() {
		// Returns the live list; callers can change it.
		return listStatusesUnit;
	}

	/**
	 * 
	 * @return the status for event 
	 */
	public static Collection<EnmInstanceStatus> getStatusesForEvent() {
		return listStatusesEvent;
	}
	
	/** the recovery status of this status */
	private EnmInstanceStatus recovery;
	
	/** indicates if this status is final (not a transient)*/
	private boolean finalStatus;
	
	private static class Initialized extends EnmInstanceStatus {
		public Initialized(){
			// Initialized and Recovered do not use EXECUTION_UNIT_BASE; their keys are 10801 and
			// 10829.
			super(IDBASE+1,"Initialized", false);
		}
	}

	private static class Recovered extends EnmInstanceStatus {
		public Recovered() {
			super(IDBASE+29,"Recovered", false);
		}
	}

	
	private static class True extends EnmInstanceStatus{
		public True(){
			// True and False are final statuses, so an evaluated event is never transient.
			super(EVENT_BASE,"True", true);
		}
	}

	private static class False extends EnmInstanceStatus{
		public False(){
			super(EVENT_BASE+1,"False", true);
		}
	}

	private static class Running extends EnmInstanceStatus{
		public Running(){
			super(EXECUTION_UNIT_BASE,"Running", false);
		}
	}

	private static class Success extends EnmInstanceStatus{
		public Success(){
			super(EXECUTION_UNIT_BASE+1,"Success", true);
		}
	}

	private static class Failure extends EnmInstanceStatus{
		public Failure(){
			super(EXECUTION_UNIT_BASE+2,"Failure", true);
		}
	}

	private static class Ready extends EnmInstanceStatus{
		public Ready(){
			super(EXECUTION_UNIT_BASE+3,"Ready", false);
		}
	}
	
	private static class Aborted extends EnmInstanceStatus{
		public Aborted(){
			super(EXECUTION_UNIT_BASE+4,"Aborted", true);
		}
	}
	
	private static class Bypassed extends EnmInstanceStatus{
		public Bypassed(){
			super(EXECUTION_UNIT_BASE+5,"Bypassed", true);
		}
	}
	
	private static class Cancelled extends EnmInstanceStatus{
		public Cancelled(){
			super(EXECUTION_UNIT_BASE+6,"Cancelled", true);
		}
	}
	
	private static class Waiting extends EnmInstanceStatus{
		public Waiting(){
			super(EXECUTION_UNIT_BASE+7,"Waiting", false);
		}
	}
	
	private static class Dispatched extends EnmInstanceStatus{
		public Dispatched(){
			super(EXECUTION_UNIT_BASE+8,"Dispatched", false);
		}
	}
	private static class Paused extends EnmInstanceStatus{
		public Paused(){
			super(EXECUTION_UNIT_BASE+10,"Paused", false);
		}
	}
	
	private static class Rerun extends EnmInstanceStatus{
		public Rerun(){
			super(EXECUTION_UNIT_BASE+11,"Rerun", false);
		}
	}
	
	/**
	 * Used for unmarshalling; a value built here has no key, is not registered, and has no
	 * recovery status and finalStatus false.
	 */
	public EnmInstanceStatus() {}	
	
	public EnmInstanceStatus(int id, String name, boolean finalStatus) {
		super(id, name);
		this.finalStatus = finalStatus;
	}
	
	/**
	 * identify if this status is a terminal status
	 * @return <code>true</code> or <code>false</code> depending on the value of this transient 
	 */
	public boolean isFinalStatus() {
		return finalStatus;
	}
	
	/**
	 * retrieves the recovery status associated to this state
	 * @return the recovery status
	 */
	public EnmInstanceStatus getRecoveryStatus() {
		return recovery;
	}
	
	/**
	 * sets the recovery status for the specified status
	 * @param recovery the recovery to set
	 */
	public void setRecovery(EnmInstanceStatus recovery) {
		this.recovery = recovery;
	}
	
	/**
	 * Searches only execution-unit statuses, ignoring case; "true" or "false" and unknown names
	 * return null, and a null label throws.
	 */
	public static EnmInstanceStatus getStatusWithName(String statusLabel){
		Collection<EnmInstanceStatus> list = getStatusesForExecutionUnit();
		for (EnmInstanceStatus status : list) {
			if (status.getName().equalsIgnoreCase(statusLabel)){
				return status;
			}			
		}
		return null;
	}
	
	/**
	 * Identifies if this <em>status</em> can be considered as a success state.
	 * 
	 * @return <code>true</code> if this status is either <code>SUCCESS</code>
	 * or <code>BYPASSED</code>; <code>false</code> otherwise 
	 */
	public boolean isSuccessfulStatus() {
				
		// this is never null here, so this assertion always passes.
		Assert.isNotNull(this, "Cannot have a null Obj as parameter");
		
		// Uses the key-based equals, so an unmarshalled copy with the same key also counts as
		// successful.
		if (equals(EnmInstanceStatus.SUCCESS) || equals(EnmInstanceStatus.BYPASSED)) {
			return true;
		}
		return false;
	}	
}
