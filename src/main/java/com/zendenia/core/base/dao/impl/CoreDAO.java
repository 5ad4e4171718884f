/*
 * Hibernate-backed data access for the core model: it reads design objects (agents, clusters,
 * groups, events, execution units), their runtime instances and permissions, and bulk-copies and
 * relinks entities. Data access goes through getSession, which asks the shared factory for its
 * current session, so all calls see the same session state the factory manages. The diagram
 * loaders run warm-up queries whose results are thrown away, so that later navigation of
 * associations finds entities already loaded in the session. Most read methods turn
 * HibernateException into AgileDaoException. replicateEntities and linkEHistory run their own
 * transactions, collect failures into a returned string instead of throwing, and commit only when
 * the incoming error message is empty.
 */
package com.zendenia.core.base.dao.impl;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjDE;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.base.dao.HibernateDAOFactory;
import com.zendenia.core.base.dao.ICoreDAO;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.base.dao.StatusDTO;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;
import com.zendenia.util.ExceptionUtil;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ReplicationMode;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;

/**
 * Stateless apart from the factory reference; every query is built fresh on each call against
 * whatever session the factory currently returns.
 */
public class CoreDAO implements ICoreDAO{
	
	/**
	 * Kept as the concrete Hibernate factory because this class needs its session access and
	 * transaction methods.
	 */
	private HibernateDAOFactory factory;
	
	/**
	 * The cast means only a HibernateDAOFactory may be passed; any other IDAOFactory fails here
	 * with a ClassCastException.
	 */
	public CoreDAO(IDAOFactory factory){
		this.factory = ((HibernateDAOFactory)factory);
	}
	
	/**
	 * Not cached: each call asks the factory again, so the session used depends on the factory's
	 * notion of current.
	 */
	public Session getSession() throws AgileDaoException{
		return factory.getCurrentSession();
	}
	
	/**
	 * A null name is rejected by the assertion before any query; uniqueResult gives null when no
	 * user has the name and throws, wrapped here, if more than one row matches.
	 */
	public User getUser(String name) throws AgileException {
		Assert.isNotNull(name);
		Criteria criteria = getSession().createCriteria(User	.class);
		criteria.add(Restrictions.eq("name", name));
		try {
			return (User) criteria.uniqueResult();
		} catch (HibernateException e) {
			throw new AgileDaoException("An exception was returned by Hibernate in the DAO",e);
		}	
	}
	
	/**
	 * Roots are every agent cluster plus every agent with no parent.
	 */
	public Set<ObjDE> loadAgentDiagramRoots() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
				// A set is used because the join fetch on children can return one row per child,
				// and the same cluster instance from one session then collapses to a single entry.
				Set<ObjDE> roots = new HashSet<ObjDE>();

				// preload all abstract agents into the session
				Criteria agents = getSession().createCriteria(AbstractAgent.class);
				// The list result is discarded on purpose: loading the agents puts them into the
				// session so later references to them are resolved from it.
				agents.list();

				Criteria cluster = getSession().createCriteria(ObjAgentCluster.class);
				// Join-fetching children initializes each cluster's child collection in the same
				// query.
				cluster.setFetchMode("children", FetchMode.JOIN);
				roots.addAll(cluster.list());

				Criteria topAgents = getSession().createCriteria(ObjAgent.class);
				topAgents.add(Restrictions.isNull("parent"));
				roots.addAll(topAgents.list());

				return roots;
			} catch (HibernateException e) {
				throw new AgileDaoException("Underlying storage error", e);
			} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Two modes: with a non-empty selection the roots are those groups plus their generated
	 * events; with null or an empty list the roots are all groups and events that have no parent
	 * group.
	 */
	public Set<ObjDE> loadTaskDiagramRoots(List<ObjGroup> selected) throws AgileDaoException {

		fetchLogProvider().logBeginMethod();
		
		try {
			
			
			Set<ObjDE> roots = new HashSet<ObjDE>();			
			long n1 = System.currentTimeMillis();
			Criteria instantiables = getSession().createCriteria(ObjInstantiable.class);			
			List<ObjInstantiable> instantiablesList = instantiables.list();				
			// Reading the name forces each instantiable's abstract agent to be initialized while
			// the session is open.
			for(ObjInstantiable instantiable : instantiablesList){
				if(instantiable.getAbstractAgent() != null)
					instantiable.getAbstractAgent().getName();
			}
			long n2 = System.currentTimeMillis();
			// Each n value is a millisecond timestamp; the debug lines log the time spent on the
			// step between two of them.
			fetchLogProvider().debug("    time to load instantiables: ",(n2-n1));
			if(selected != null && selected.size() != 0){
				// Only the uuids of the passed groups are used, so the roots returned are the
				// instances of the current session, not the objects passed in.
				List<String> uuids = new ArrayList<String>(selected.size());
				for(ObjGroup group: selected){
					uuids.add(group.getUuid());
				}
				Criteria rootGroups = getSession().createCriteria(ObjGroup.class);
				rootGroups.add(Restrictions.in("uuid", uuids));
				for(Object obj : rootGroups.list()){
					ObjGroup group = (ObjGroup)obj;
					roots.add(group);
					roots.addAll(group.getGeneratedEvents());												
				}
			}else{
				Criteria rootGroups = getSession().createCriteria(ObjGroup.class);
				rootGroups.add(Restrictions.isNull("group"));			
				roots.addAll(rootGroups.list());
			}
			long n3 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load root groups: ",(n3-n2));
			// Top-level events are added only in the unrestricted mode; in the selection mode
			// events come only through the selected groups.
			if(selected == null || selected.size() == 0){
				Criteria topEvents = getSession().createCriteria(ObjEvent.class);
				topEvents.add(Restrictions.isNull("group"));
				roots.addAll(topEvents.list());
			}
			
			
			long n4 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load top events: ",(n4-n3));
			// From here on, each query join-fetches a single collection and discards the list;
			// keeping one collection per query stops a join on one collection from multiplying the
			// rows of another.
			Criteria groups = getSession().createCriteria(ObjGroup.class);
			groups.setFetchMode("events", FetchMode.JOIN);
			groups.list();
			long n5 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load groups and their events: ",(n5-n4));
			
			Criteria groups2 = getSession().createCriteria(ObjGroup.class);
			groups2.setFetchMode("executionUnits", FetchMode.JOIN);
			groups2.list();
			
			long n6 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load groups and their units: ",(n6-n5));
			
			Criteria events = getSession().createCriteria(ObjEvent.class);
			events.setFetchMode("participations", FetchMode.JOIN);				
			 events.list();
			 long n7 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load events and their participations: ",(n7-n6));
			
			Criteria events2 = getSession().createCriteria(ObjEvent.class);
			events2.setFetchMode("triggers", FetchMode.JOIN);				
			 events2.list();
			 long n8 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load events and their triggers: ",(n8-n7));
			
			Criteria units = getSession().createCriteria(ObjExecutionUnit.class);
			units.setFetchMode("generatedEvents", FetchMode.JOIN);			
			units.list();
			long n9 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load execution units and their generated events: ",(n9-n8));
			
			Criteria logic = getSession().createCriteria(ObjEventLogic.class);
			logic.setFetchMode("participants", FetchMode.JOIN);
			logic.list();
			long n10 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load logics and their participants: ",(n10-n9));
			
			Criteria gen = getSession().createCriteria(ObjEventExecutionUnit.class);
			gen.setFetchMode("executionUnitStatuses", FetchMode.JOIN);
			gen.list();
			long n11 = System.currentTimeMillis();
			fetchLogProvider().debug("    time to load generated events and their execution units statuses:" + (n11-n10));
			
			return roots;
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
		fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * The named query's column aliases must match StatusDTO properties for aliasToBean to fill
	 * them; the map is keyed by object uuid, and a later row with the same uuid replaces an
	 * earlier one.
	 */
	public Map<String, StatusDTO> loadStatus() throws AgileDaoException {
		Map<String, StatusDTO> map = new HashMap<String, StatusDTO>();
		Query q = getSession().getNamedQuery("load_diagram_status");
		q.setResultTransformer(Transformers.aliasToBean(StatusDTO.class));
		List<StatusDTO> statuses = q.list();
		for(StatusDTO status: statuses)
			map.put(status.getObjUUID(),status);			
		return map;
	}
	
	/**
	 * Returns a count per string key taken from the first column of the named query; the Long
	 * count from the second column is narrowed to int.
	 */
	public Map<String, Integer> loadAgentThreadUsage() throws AgileDaoException{
		Properties properties= new Properties();
		// The targetClass property tells AgileEnumerationUserType which enumeration it binds, so
		// the status parameters are written in its mapped form.
		properties.setProperty("targetClass",EnmInstanceStatus.class.getCanonicalName());
		Map<String, Integer> usage = new HashMap<String, Integer>();
		try {
			Query query = getSession().getNamedQuery("loadThreadUsage");
			query.setParameter("dispatched", EnmInstanceStatus.DISPATCHED, Hibernate.custom(AgileEnumerationUserType.class, properties));
			query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
			for (Object row : query.list()) {
				Object[] fields = (Object[]) row;
				String uuid = (String) fields[0];
				int count = ((Long) fields[1]).intValue();
				usage.put(uuid, count);
			}			
			return usage;
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
		finally{
			fetchLogProvider().logEndMethod();
		}	
	}
	
	/**
	 * Newest first by start time; retryCount above zero keeps only instances with retry at least
	 * that value, and any lastNumEntries other than ALL_ENTRIES caps the result, so 5 gives the
	 * five most recent matching instances.
	 */
	public List<ExecutionUnitInstance> loadExecutionUnitInstances(ObjExecutionUnit unit,int lastNumEntries, int retryCount) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(unit, lastNumEntries,retryCount);
		try {
			Criteria criteria = getSession().createCriteria(ExecutionUnitInstance.class);
			criteria.add(Restrictions.eq("objectDefinition", unit));
			criteria.addOrder(Order.desc("startDateTime"));
			if(retryCount > 0)
				criteria.add(Restrictions.ge("retry", retryCount));
			if (lastNumEntries != ALL_ENTRIES)
				criteria.setMaxResults(lastNumEntries);			
				return criteria.list();
			} catch (HibernateException e) {
				throw new AgileDaoException("Underlying storage error", e);
			}finally {
				fetchLogProvider().logEndMethod();
			}
	}

	/**
	 * agents and statuses must be non-null; an empty list means no filter on that property.
	 */
	public List<ExecutionUnitInstance> loadExecutionUnitInstances(ObjExecutionUnit unit,Date fromDate, Date toDate, int retryCount, 
			List<EnmInstanceStatus> statuses, List<ObjAgent> agents,boolean showLastInstance) throws AgileDaoException {
			fetchLogProvider().logBeginMethod(unit, fromDate,retryCount);
			try {
				Criteria criteria = getCriteriaForExecutionUnitInstance();
				criteria.add(Restrictions.eq("objectDefinition", unit));
				if(retryCount > 0)
					criteria.add(Restrictions.ge("retry", retryCount));
				if(agents.size()>0)
					criteria.add(Restrictions.in("agent",agents));
				if(statuses.size()>0)
					criteria.createCriteria("lastHistoryEntry").add(Restrictions.in("status", statuses));
				// With showLastInstance the date range is ignored and only the unit's last
				// instance is matched, which needs getLastInstanceRef to be non-null; otherwise
				// the range is inclusive at both ends.
				if(showLastInstance)
					criteria.add(Restrictions.eq("uuid",unit.getLastInstanceRef().getUuid()));
					else			
					criteria.add( Restrictions.between("startDateTime", fromDate, toDate));
				criteria.addOrder(Order.desc("startDateTime"));
				return criteria.list();
				} catch (HibernateException e) {
					throw new AgileDaoException("Underlying storage error", e);
				} finally {
				fetchLogProvider().logEndMethod();
			}
	}
	
	/**
	 * Each property is projected under an alias equal to its own name, which is the form an
	 * alias-to-bean transformer maps onto bean properties.
	 */
	private Projection formProjection(String[] properties) {
		ProjectionList list = Projections.projectionList();
	    for (int i = 0; i < properties.length; i++) {
	         list.add(Projections.property(properties[i]),properties[i]);
	     } 
	     return list;				
	}

	/**
	 * Same paging rule as the execution-unit version: newest first, capped unless lastNumEntries
	 * equals ALL_ENTRIES.
	 */
	public List<EventInstance> loadEventInstances(ObjEvent event, int lastNumEntries) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(event, lastNumEntries);
		try {
			Criteria criteria = getSession().createCriteria(EventInstance.class);
			criteria.add(Restrictions.eq("objectDefinition", event));
			criteria.addOrder(Order.desc("startDateTime"));
			if (lastNumEntries != ALL_ENTRIES)
				criteria.setMaxResults(lastNumEntries);			
				return criteria.list();
			} catch (HibernateException e) {
				throw new AgileDaoException("Underlying storage error", e);
			}finally {
				fetchLogProvider().logEndMethod();
			}
	}

	/**
	 * Same filters as the execution-unit overload except that there is no retry filter; agents and
	 * statuses must be non-null and empty means unfiltered.
	 */
	public List<EventInstance> loadEventInstances(ObjEvent event, Date fromDate, Date toDate, 
			List<EnmInstanceStatus> statuses, List<ObjAgent> agents,boolean showLastInstance) throws AgileDaoException {
			fetchLogProvider().logBeginMethod(event, fromDate);
			try {
				Criteria criteria = getCriteriaForEventInstance();
				criteria.add(Restrictions.eq("objectDefinition", event));
				if(agents.size()>0)
					criteria.add(Restrictions.in("agent",agents));
				if(statuses.size()>0)
					criteria.createCriteria("lastHistoryEntry").add(Restrictions.in("status", statuses));
				if(showLastInstance)
					criteria.add(Restrictions.eq("uuid",event.getLastInstanceRef().getUuid()));
				else			
					criteria.add( Restrictions.between("startDateTime", fromDate, toDate));
				criteria.addOrder(Order.desc("startDateTime"));
				return criteria.list();
				} catch (HibernateException e) {
					throw new AgileDaoException("Underlying storage error", e);
				} finally {
				fetchLogProvider().logEndMethod();
			}
	}

	/**
	 * Returns a list of at most one element: the newest instance of the event whose latest history
	 * entry has the given status, or an empty list when none does.
	 */
	public List<EventInstance> loadLastEventInstanceForStatus(ObjEvent event, EnmInstanceStatus status)
			throws AgileDaoException {
			fetchLogProvider().logBeginMethod(event,status);
			try {
				Criteria criteria = getSession().createCriteria(EventInstance.class);
				criteria.add(Restrictions.eq("objectDefinition", event));
				criteria.createCriteria("lastHistoryEntry").add(Restrictions.eq("status", status));
				criteria.addOrder(Order.desc("startDateTime"));
				criteria.setMaxResults(1);
				return criteria.list();
			 } catch (HibernateException e) {
				 throw new AgileDaoException("Underlying storage error", e);
			 }finally {
					fetchLogProvider().logEndMethod();
				}			
	}

	/**
	 * A null clazzType falls back to ObjEvent, while a subclass limits results to that subtype; a
	 * null parent selects events with no group instead of matching every group.
	 */
	public List<ObjEvent> getEventsWithParent(ObjGroup parent,Class<? extends ObjEvent> clazzType) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(parent, clazzType);
		try {
			if (clazzType == null) 
				clazzType = ObjEvent.class;			
			Criteria criteria = getSession().createCriteria(clazzType);
			if (parent != null) 
				criteria.add(Restrictions.eq("group", parent));
			 else 
				criteria.add(Restrictions.isNull("group"));			
			return criteria.list();
			} catch (HibernateException e) {
				throw new AgileDaoException("Underlying storage error", e);
			} finally {
				fetchLogProvider().logEndMethod();
			}
	}
	

	/**
	 * Two Properties objects are needed because the status parameters and the event-type
	 * parameters belong to different enumeration classes.
	 */
	@SuppressWarnings("unchecked")
	public List<ObjEvent> getGroupEventsToBypass() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		Properties properties= new Properties();
		properties.setProperty("targetClass",EnmInstanceStatus.class.getCanonicalName());
		Properties properties2 = new Properties();
		properties2.setProperty("targetClass", EnmType.class.getCanonicalName());
		try {
			Query query = getSession().getNamedQuery("getGroupEventsToBypass");
			query.setParameter("initialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, properties));
			query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
			query.setParameter("external", Enms.EVENT_EXTERNAL, Hibernate.custom(AgileEnumerationUserType.class, properties2));
			query.setParameter("execution", Enms.EVENT_EXECUTION, Hibernate.custom(AgileEnumerationUserType.class, properties2));
			return query.list();	
		} catch (HibernateException e) {
				throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@SuppressWarnings("unchecked")
public <T extends AgileEntity> List<T> loadObjects(int firstResult,Class<T> clazz) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(firstResult, clazz);
		try {
			// Clearing detaches the previous page's entities so the session does not grow across
			// pages; any unflushed changes in the session are dropped with them.
			getSession().clear();
			int batchSize = 10000;
			// History pages are twice as large: firstResult 20000 for History returns rows 20000
			// to 39999, for other classes rows 20000 to 29999.
			if(History.class.equals(clazz))
				batchSize = batchSize * 2 ;			
			Criteria criteria = getSession().createCriteria(clazz);
			criteria.addOrder(Order.asc("uuid"));
			criteria.setFirstResult(firstResult);
			criteria.setMaxResults(batchSize);
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	/**
	 * previousErrorMessage must be non-null; when it is non-empty nothing is committed and the run
	 * only collects errors, and the result is that message plus a newline and this run's errors
	 * whenever any occurred.
	 */
	public <T extends AgileEntity> String replicateEntities(Collection<T> objects,String previousErrorMessage) {
		fetchLogProvider().logBeginMethod();
		ITransaction tx = null;
		int counter = 0;
		boolean haveError = false;
		boolean doPartialCommit = true;
		StringBuffer errorMessage = new StringBuffer();
		try {
			tx = factory.beginTransaction();
			for(AgileEntity entity: objects){
				// The version is reset before each replicate; OVERWRITE writes the entity under
				// its own identifier whether or not a row already exists.
				entity.setVersion(0);
				try {							
					getSession().replicate(entity, ReplicationMode.OVERWRITE);
				} catch (HibernateException e) {
					haveError = true;
					doPartialCommit = false;
					ExceptionUtil.addToErrorMessage(errorMessage,e);					
				}
				counter++;				
				// Every 1000 entities the current chunk is committed if it had no failure and no
				// earlier message exists, otherwise rolled back, and a new transaction starts;
				// with 2500 entities and a failure at number 1500, entities 1 to 1000 are
				// committed and 1001 to 2000 rolled back.
				if(counter % 1000 == 0){
					fetchLogProvider().debug("commiting trasaction");
					if(previousErrorMessage.length()==0 && doPartialCommit){
						try{
							tx.commitTransaction();
							tx = factory.beginTransaction(); 
						}catch(AgileDaoException e){
							haveError = true;
							ExceptionUtil.addToErrorMessage(errorMessage,e);
							errorMessage.append("batch counter:" + counter );
						}
					}else{
						try{
							tx.rollbackIfActive();
							tx = factory.beginTransaction(); 
						}catch(AgileDaoException e){
							haveError = true;
							ExceptionUtil.addToErrorMessage(errorMessage,e);
							errorMessage.append("batch counter:" + counter );
						}
					}
					
					// The flag covers one chunk only, so a failed chunk does not block later
					// chunks from committing.
					doPartialCommit = true;
				}
			}
			// The final partial chunk needs a clean run overall: in the 2500-entity example
			// haveError is set, so entities 2001 to 2500 are never committed.
			if(previousErrorMessage.length()==0 && !haveError){
				fetchLogProvider().debug("commiting last transaction");
				tx.commitTransaction();
			}
		} catch (HibernateException e) {
			haveError = true;
			ExceptionUtil.addToErrorMessage(errorMessage,e);
			errorMessage.append("Underlying storage error; batch counter: " + counter);
		} catch (AgileDaoException e) {
			haveError = true;
			ExceptionUtil.addToErrorMessage(errorMessage,e);
			errorMessage.append("batch counter: " + counter);
		} finally {
			// Rolls back whatever is still open, such as the last chunk when its commit was
			// skipped or an exception ended the loop.
			if (tx != null){
				try {
					tx.rollbackIfActive();
				} catch (AgileDaoException e) {
					haveError = true;
					ExceptionUtil.addToErrorMessage(errorMessage,e);
				}
			}
		}
		String returnValue = previousErrorMessage;
		if(haveError){
			returnValue = previousErrorMessage + ("\n" + errorMessage.toString());
		}
		fetchLogProvider().logReturnValue(returnValue);
		fetchLogProvider().logEndMethod();
		return returnValue;
	}
	
	/**
	 * A null monitor is replaced so progress calls need no checks; previousErrorMessage must be
	 * non-null and, as in replicateEntities, a non-empty one prevents any commit.
	 */
	public String linkEHistory(String previousErrorMessage,IProgressMonitor monitor) {
		if(monitor == null ){
			monitor= new NullProgressMonitor();
		}
		fetchLogProvider().logBeginMethod();
		ITransaction tx = null;
		boolean haveError = false;
		StringBuffer errorMessage = new StringBuffer();		
		try {
			tx = factory.beginTransaction();			
			// The eleven named update queries run in this order inside one transaction.
			String[] queries = new String[]{"link_instantiable","link_eu_contained","link_ev_contained","link_trigger",
				                            "link_generated","link_participation","link_history",
											"link_log_object","link_log_instance","link_last_history","link_agent"};
			List<ObjInstantiable> objInstantiables = new ArrayList<ObjInstantiable>();
			try{
				Query loadAllObjInstantiablesQuery = getSession().getNamedQuery("load_all_obj_instantiables");
				for(Object objInstantiableObject : loadAllObjInstantiablesQuery.list()){
					objInstantiables.add((ObjInstantiable)objInstantiableObject);
				}
			}catch(Throwable e){
				haveError = true;
				e.printStackTrace();
				ExceptionUtil.addToErrorMessage(errorMessage,e);
			}
			// Total work is five units per query, one per instantiable and five at the end: 100
			// instantiables give 11 * 5 + 100 + 5 = 160 units.
			monitor.beginTask("Linking History and Instances", queries.length * 5 + objInstantiables.size() + 5);
			
			for(String query : queries){
				try{
					Query q = getSession().getNamedQuery(query);
					int updates = q.executeUpdate();
					monitor.worked(5);
					fetchLogProvider().debug("executed query:",query,"had",updates,"updates");
				}catch(Throwable e){
					haveError = true;
					ExceptionUtil.addToErrorMessage(errorMessage,e);
				}
			}
			try { 
				Query linkLastInstanceQuery =  getSession().getNamedQuery("load_instance_by_oid");
				for(ObjInstantiable objInstantiable: objInstantiables){
					// One query object is reused, with only the uuid parameter reset for each
					// instantiable.
					linkLastInstanceQuery.setString("objUuid", objInstantiable.getUuid());
					List<?> instanceObjects = linkLastInstanceQuery.list();
					if(!instanceObjects.isEmpty()){
						Instance lastInstance = (Instance) instanceObjects.get(0);
						Date lastDate =lastInstance.getStartDateTime();
						// A linear scan keeps the instance with the latest start time; on equal
						// times the earlier list entry stays, and a null start time would fail the
						// after check.
						for(Object currentInstanceObject: instanceObjects.subList(1,instanceObjects.size())){
							Instance currentInstance = (Instance) currentInstanceObject;
							Date currentDate = currentInstance.getStartDateTime();
							if(currentDate.after(lastDate)){
								 lastInstance = currentInstance;
								 lastDate =currentDate;
							}
						}
						objInstantiable.addLastInstance(lastInstance);
						getSession().update(objInstantiable);
						getSession().update(lastInstance);
					}
					monitor.worked(1);
				}
			}catch(Throwable e){
				haveError = true;
				ExceptionUtil.addToErrorMessage(errorMessage,e);
			}
			// Any recorded failure skips the commit, and the rollback in finally then discards
			// every update made by the queries and the loop.
			if(previousErrorMessage.length()==0 && !haveError){
				tx.commitTransaction();				
			}
	    } catch (AgileDaoException e) {
			haveError = true;
			ExceptionUtil.addToErrorMessage(errorMessage,e);
		} finally {
			if (tx != null){
				try {
					tx.rollbackIfActive();
				} catch (AgileDaoException e) {
					haveError = true;
					ExceptionUtil.addToErrorMessage(errorMessage,e);
				}
			}
		}
		String returnValue = previousErrorMessage;
		if(haveError){
			returnValue = previousErrorMessage + ("\n" + errorMessage.toString());
		}
		fetchLogProvider().logReturnValue(returnValue);
		fetchLogProvider().logEndMethod();
		monitor.worked(5);
		monitor.done();
		return returnValue;
	}

	/**
	 * A null obj or role leaves that property unfiltered; with both null every permission is
	 * returned.
	 */
	public List<Permission> getPermissions(Obj obj, Role role) throws AgileException {
		fetchLogProvider().logBeginMethod(obj, role);
		try{
			Criteria criteria = getSession().createCriteria(Permission.class);
			if(obj != null){
				criteria.add(Restrictions.eq("obj", obj));
			}
			if(role != null){
				criteria.add(Restrictions.eq("role", role));
			}
			return criteria.list();
		}catch (HibernateException e) {
		  throw new AgileDaoException("Underlying storage error", e);
		}finally {
		 fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Instance> loadEventInstancesThatTriggers(EventInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForEventInstance();
			criteria.createCriteria("participatesIn").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Instance> loadExecutionUnitInstancesThatTriggers(EventInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForExecutionUnitInstance();
			criteria.createCriteria("generates").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Instance> loadEventInstancesThatTriggers(ExecutionUnitInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForEventInstance();
			criteria.createCriteria("triggers").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Instance> loadExecutionUnitInstancesThatTriggers(ExecutionUnitInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForExecutionUnitInstance();
			criteria.createCriteria("contains").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Instance> loadEventInstancesTriggeredBy(ExecutionUnitInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			List<Instance> returnList = new ArrayList<Instance>();
			
			Criteria criteria = getCriteriaForEventInstance();
			criteria.createCriteria("containedBy").add(Restrictions.idEq(instance.getUuid()));
			returnList.addAll(criteria.list());
			
			criteria = getCriteriaForEventInstance();
			criteria.createCriteria("generatedBy").add(Restrictions.idEq(instance.getUuid()));
			returnList.addAll(criteria.list());
			return returnList;
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Instance> loadExecutionUnitInstancesTriggeredBy(ExecutionUnitInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForExecutionUnitInstance();
			criteria.createCriteria("containedBy").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public Collection<? extends Instance> loadEventInstancesTriggeredBy(EventInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForEventInstance();
			criteria.createCriteria("participants").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public Collection<? extends Instance> loadExecutionUnitInstancesTriggeredBy(EventInstance instance)throws AgileDaoException {
		fetchLogProvider().logBeginMethod(instance);
		try{
			Criteria criteria = getCriteriaForExecutionUnitInstance();
			criteria.createCriteria("triggeredBy").add(Restrictions.idEq(instance.getUuid()));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	/**
	 * Looked up on each call, not cached, so begin and end log calls each fetch the provider
	 * again.
	 */
	public ILogProvider fetchLogProvider(){
		return LogUtil.getLogProvider(CoreDAO.class);
	}
	
	/**
	 * Join-fetching histories, a collection, returns one row per history; DISTINCT_ROOT_ENTITY
	 * collapses those rows back to one instance per root in memory.
	 */
	private Criteria getCriteriaForEventInstance() throws AgileDaoException{
		Criteria criteria = getSession().createCriteria(EventInstance.class);
		criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		criteria.setFetchMode("lastHistoryEntry", FetchMode.JOIN);
		criteria.setFetchMode("histories", FetchMode.JOIN);
		return criteria;
	}
	
	/**
	 * Same fetch plan and duplicate removal as the event-instance criteria, for execution unit
	 * instances.
	 */
	private Criteria getCriteriaForExecutionUnitInstance() throws AgileDaoException{
		Criteria criteria = getSession().createCriteria(ExecutionUnitInstance.class);
		criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
		criteria.setFetchMode("lastHistoryEntry", FetchMode.JOIN);
		criteria.setFetchMode("histories", FetchMode.JOIN);
		return criteria;
		
	}

}
