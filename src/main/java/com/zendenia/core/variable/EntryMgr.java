/*
 * EntryMgr finds variable entries for an entity and keeps stored entry lists in step with edited
 * ones. The keyed loadEntries handles two key forms. A "context:name" key is looked up in one
 * named context. A plain name is searched outward from an execution unit, through its parents and
 * top group, then global static entries, then dynamic entries. Visitor callbacks on the
 * AgileEntity choose which execution unit starts that search. Most other methods get an IEntryDao
 * for the object's connection and delegate to it, while updateEntries splits two lists into added,
 * deleted and kept entries. The collaborator managers come in through setters and must be set
 * before the methods that call their getters.
 */
package com.zendenia.core.variable;

import com.zendenia.core.App;
import com.zendenia.core.Visitor;
import com.zendenia.core.base.IAuthMgr;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.core.variable.dao.IEntryDao;
import com.zendenia.util.Assert;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntryMgr implements IEntryMgr {
	
	/**
	 * Collaborators filled by the setters below; each getter returns the field as set.
	 */
	private IBaseMgr baseMgr;
	private IConnectionMgr connectionMgr;
	private IAuthMgr authMgr;
	private IExecutionUnitMgr executionUnitMgr;
	
	/**
	 * Returns a map keyed by the caller's original key strings, so a "GROUP:x" request is stored
	 * under "GROUP:x", not "x". An empty key set yields an empty map. A key that cannot be
	 * resolved throws AgileNoResultException, so callers never receive a partial map.
	 */
	public Map<String, Entry> loadEntries(final Set<String> keys, AgileEntity agileEntity, final ObjExecutionUnit context) throws AgileException{

		Assert.isNotNull(agileEntity, "Cannot have a null Obj as parameter");

		final Map<String, Entry> returnValue = new HashMap<String, Entry>();

		IConnection connection = getConnectionMgr().getConnection(agileEntity);
		final IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);


		for (final String key : keys) {
			// Only the first two parts are used: "LOCAL:timeout" gives context "LOCAL" and name
			// "timeout", and "a:b:c" looks up "b". String.split drops trailing empty strings, so
			// "x:" becomes ["x"] and goes down the plain-name path with the key "x:".
			String[] splitted = key.split(":");
			/*
			 * Split of by : if length is bigger than 1 then context is defined on request 
			 * Otherwise use visitor to reach related context and go up (if any)
			 * 
			 * if context is defined it can either be defined as an entity name or a predefined entry. 
			 * Lets query repo for both cases
			 */
			if(splitted.length > 1){
				Entry entry = null;
				String contextName = splitted[0];
				String realKey = splitted[1];
				if(!StringUtil.isStringEmptyOrNull(contextName)){
					// LOCAL, GROUP and TOP_GROUP are turned into the matching execution unit's
					// name. Any other text, GLOBAL included, comes back unchanged and is treated
					// as a context name.
					contextName = identifyPredefinedContext(agileEntity, contextName, context);

					if("GLOBAL".equals(contextName)){
						entry = dao.getStaticEntryWithoutContext(realKey);
						if(entry!=null){
							returnValue.put(key, entry);
						}
					}else{
						// A context name that is not predefined is passed straight to the DAO as
						// the context's name.
						entry = dao.getStaticEntryWithContext(realKey, contextName);
						if(entry!=null){
							returnValue.put(key, entry);
						}
					}
				}
				// Also reached when the context part is empty, as in ":x", because no lookup ran
				// and entry stayed null.
				if(entry == null){
					throw new AgileNoResultException("No variable found for specified context");
				}
			}else{
				// The callback that runs depends on what the entity's accept dispatches to. Each
				// callback writes into returnValue, which is why that map is final.
				agileEntity.accept(new Visitor() {
					
					@Override
					public void visitExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
						returnValue.put(key, reachContextForEntry(dao, key, executionUnit));
					}
					
					@Override
					public void visitEvent(ObjEvent event) throws AgileException {
						// An event has no unit of its own, so the search starts at its group.
						ObjGroup parent = event.getGroup();
						returnValue.put(key, reachContextForEntry(dao, key, parent));
					}
					
					@Override
					public void visitTaskImplementation(TaskImplementation taskImplementation) throws AgileException {
						// Task implementations depend on the context the caller supplies, so it
						// must be non-null here.
						Assert.isNotNull(context, "Cannot have a null Obj as parameter");
						returnValue.put(key, reachContextForEntry(dao, key, context));
					}
					
					@Override
					public void visitListGenerator(ListGenerator listGenerator) throws AgileException {
						// With a null context, reachContextForEntry skips the hierarchy and checks
						// only global and dynamic entries.
						returnValue.put(key, reachContextForEntry(dao, key, context));
					}
					
					@Override
					public void visitEntity(AgileEntity entity) throws AgileException {
						throw new AgileException("Invalid Context for evaluating a Variable Entry: "+agileEntity+" for context "+context.getName());
					}
					
					// Search order is self, then each parent in list order, then the top group,
					// then static entries without a context, then dynamic entries. The first hit
					// wins. For example, a key defined both on the unit's group and globally
					// resolves to the group's entry. The parameters shadow the outer key and
					// context.
					private Entry reachContextForEntry(IEntryDao dao, final String key, final ObjExecutionUnit context) throws AgileException {
						Entry entry = null;
						if(context != null){
							// The returned map is read under the keys "Self", "Parents" and "Top
							// Group"; only the first element of "Self" and of "Top Group" is used.
							Map<String, List<ObjExecutionUnit>> parentAndTG =  getExecutionUnitMgr().getTopGroupAndParents(context);
							
							ObjExecutionUnit self = parentAndTG.get("Self").iterator().next();
							entry = dao.getStaticEntryWithContext(key, self.getName());
							
							if (entry != null) {
								return entry;
							}
							List<ObjExecutionUnit> parents = parentAndTG.get("Parents");
							ObjExecutionUnit parent = null;
							for (Iterator<ObjExecutionUnit> iterator = parents.iterator(); iterator.hasNext();) {
								parent = iterator.next();
								entry = dao.getStaticEntryWithContext(key, parent.getName());
								if (entry != null) {
									return entry;
								}
							}
							ObjExecutionUnit topGroup = parentAndTG.get("Top Group").iterator().next();
							entry = dao.getStaticEntryWithContext(key, topGroup.getName());
							if (entry != null) {
								return entry;
							}
						}
					
						// Reached when no context-bound entry matched or no context was given.
						entry = dao.getStaticEntryWithoutContext(key);
						if(entry!=null){
							return entry;
						}else{
							entry = dao.getDynamicEntry(key);
							if(entry !=null){
								return entry;
							}else{
								throw new AgileNoResultException("No variable found with suitable context");
							}
						}
					}
				});
			}
		}
		return returnValue;
	}
	
	@SuppressWarnings("unchecked")
	private String identifyPredefinedContext(AgileEntity agileEntity, final String contextName, final ObjExecutionUnit context) throws AgileException{
		// A one-element array serves as a mutable holder, because the anonymous visitor can only
		// capture final locals. Names outside StaticEntry.PREDEFINED_CONTEXT skip the visitor and
		// are returned as given.
		final String[] returnValue = {contextName};
		if(StaticEntry.PREDEFINED_CONTEXT.contains(contextName)){
			agileEntity.accept(new Visitor() {
				
				@Override
				public void visitExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
					// The three checks are independent, but a single contextName matches at most
					// one of them.
					if("LOCAL".equals(contextName)){
						returnValue[0] = executionUnit.getName();
					}
					if("GROUP".equals(contextName)){
						returnValue[0] = executionUnit.getGroup().getName();
					}
					if("TOP_GROUP".equals(contextName)){
						returnValue[0] = (getExecutionUnitMgr().getTopGroupAndParents(executionUnit).get("Top Group")).iterator().next().getName();
					}					

				}

				@Override
				public void visitEvent(ObjEvent event) throws AgileException {
					ObjGroup parent = event.getGroup();
					if("LOCAL".equals(contextName)){
						// An event has no execution unit of its own, so LOCAL cannot be resolved
						// for it.
						throw new AgileException("Invalid Context for evaluating a Variable Entry: "+event.getName()+" for context "+contextName);
					}
					if("GROUP".equals(contextName)){
						returnValue[0] = parent.getName();
					}
					if("TOP_GROUP".equals(contextName)){
						returnValue[0] = (getExecutionUnitMgr().getTopGroupAndParents(parent).get("Top Group")).iterator().next().getName();
					}
				}
				
				@Override
				public void visitTaskImplementation(TaskImplementation taskImplementation) throws AgileException {
					// As in loadEntries, task implementations resolve names from the caller's
					// context, not from the visited object.
					Assert.isNotNull(context, "Cannot have a null Obj as parameter");
					if("LOCAL".equals(contextName)){
						returnValue[0] = context.getName();
					}
					if("GROUP".equals(contextName)){
						returnValue[0] = context.getGroup().getName();
					}
					if("TOP_GROUP".equals(contextName)){
						returnValue[0] = (getExecutionUnitMgr().getTopGroupAndParents(context).get("Top Group")).iterator().next().getName();
					}
				}		

				@Override
				public void visitListGenerator(ListGenerator listGenerator) throws AgileException {
					if("LOCAL".equals(contextName)){
						returnValue[0] = context.getName();
					}
					if("GROUP".equals(contextName)){
						returnValue[0] = context.getGroup().getName();
					}
					if("TOP_GROUP".equals(contextName)){
						returnValue[0] = (getExecutionUnitMgr().getTopGroupAndParents(context).get("Top Group")).iterator().next().getName();
					}
				}
				
				@Override
				public void visitEntity(AgileEntity entity) throws AgileException {
					throw new AgileException("Invalid Context for evaluating a Variable Entry: "+context.getName());
				}
			});
		}
		return returnValue[0];
	}


	@Override
	public long countStaticEntriesWithNameAndContextName(StaticEntry staticEntry) throws AgileException{
		Assert.isNotNull(staticEntry, "Cannot have a null Obj as parameter");
		
		// Gets the connection through App's static connection manager, while the sibling methods
		// use the injected one.
		IConnection connection = App.getConnectionMgr().getConnection(staticEntry);
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		
		return dao.countStaticEntriesWithNameAndContextName(staticEntry);
	}
	
	@Override
	public long countStaticEntriesWithNameContextAndDiffUuid(StaticEntry staticEntry) throws AgileException{
		Assert.isNotNull(staticEntry, "Cannot have a null Obj as parameter");
		
		IConnection connection = getConnectionMgr().getConnection(staticEntry);
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		
		return dao.countStaticEntriesWithNameContextAndDiffUuid(staticEntry);
	}

	@Override
	public List<Entry> loadEntries(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		return dao.loadEntries();
	}

	@Override
	public List<StaticEntry> loadStaticEntries(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		return dao.loadStaticEntries();
	}

	/**
	 * Entries are matched with List.contains, so equals decides identity. For example, initial
	 * [A,B] and current [B,C] give deleted [A], others [B] and added [C]. The others list holds
	 * the instances taken from initialEntries.
	 */
	@Override
	public void updateEntries(IConnection connection, List<Entry> initialEntries, List<Entry> currentEntries) throws AgileException  {
		List<Entry> added = new ArrayList<Entry>();
		List<Entry> deleted = new ArrayList<Entry>();
		List<Entry> others = new ArrayList<Entry>();
		for (Iterator<Entry> iterator = initialEntries.iterator(); iterator.hasNext();) {
			Entry initialEntry = iterator.next();
			if (!currentEntries.contains(initialEntry)) {
				deleted.add(initialEntry);
			} else {
				others.add(initialEntry);
			}
		}
		for (Iterator<Entry> iterator = currentEntries.iterator(); iterator.hasNext();) {
			Entry entry = iterator.next();
			if(!initialEntries.contains(entry)) {
				added.add(entry);
			}
		}

		// Names are checked only among added entries. The check runs before any delete or persist,
		// so a duplicate aborts with no store changes.
		Set<String> keys = new HashSet<String>();
		for (Entry entry : added) {
			if (keys.contains(entry.getName())) {
				throw new AgileValidationException(
						"Object with the same name already exists. Please change the object's name.");
			}
			keys.add(entry.getName());
			entry.setRepository(connection);
			// Version is cleared on each added entry before persist.
			entry.setVersion(null);
		}
		for (Entry entry : deleted) {
			// Each deleted entry's permissions are removed before the entry itself.
			for (Permission permission : entry.getPermissions()) {
				getBaseMgr().delete(permission);
			}
			getBaseMgr().delete(entry);
		}
		for (Entry entry : added) {
			// New entries are persisted first and their permissions saved after. Kept entries save
			// permissions first and are then merged.
			getBaseMgr().persist(entry);
			getAuthMgr().savePermissions(entry);
		}
		for (Entry entry : others) {
			getAuthMgr().savePermissions(entry);
			getBaseMgr().merge(entry);
		}
	}
	
	
	@Override
	public StaticEntry readStaticEntry(String entryName, IConnection connection) throws AgileException  {
		Assert.isNotNull(entryName, "Cannot have a null Obj as parameter");
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		return dao.readStaticEntry(entryName);
	}

	@Override
	public int updateStaticEntry(String entryName, String entryValue, IConnection connection) throws AgileException  {
		// Only entryName is asserted; connection goes unchecked to DAOFactory. The DAO's int
		// result is returned as is.
		Assert.isNotNull(entryName, "Cannot have a null Obj as parameter");
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		return dao.updateStaticEntry(entryName, entryValue);
	}

	@Override
	public List<StaticEntry> getStaticEntriesWithContext(ObjExecutionUnit executionUnit) throws AgileException  {
		Assert.isNotNull(executionUnit, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(executionUnit);
		IEntryDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEntryDao.class);
		return dao.getStaticEntriesWithContext(executionUnit);
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IAuthMgr getAuthMgr() {
		return authMgr;
	}

	public void setAuthMgr(IAuthMgr authMgr) {
		this.authMgr = authMgr;
	}

	public IExecutionUnitMgr getExecutionUnitMgr() {
		return executionUnitMgr;
	}

	public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
		this.executionUnitMgr = executionUnitMgr;
	}

	/**
	 * Returns every non-static entry, plus the static entries whose context is the object's unit
	 * or one of its group ancestors, or that have no context.
	 */
	@Override
	public List<Entry> loadEntriesOfEntityAndItsAncestors(Obj obj)
			throws AgileException {
		IConnection connection = getConnectionMgr().getConnection(obj);
		List<Entry> allEntries = loadEntries(connection);
		List<ObjExecutionUnit> ancestors = new ArrayList<ObjExecutionUnit>();
		// The null element matches static entries without a context through List.contains.
		ancestors.add(null);//entries without context
		ObjExecutionUnit currentExecutionUnit = null;
		if(obj instanceof ObjExecutionUnit){
			currentExecutionUnit = (ObjExecutionUnit) obj;
		}else if(obj instanceof ObjInstantiable){
			// An instantiable object starts the chain at its group. An object that is neither type
			// leaves the chain empty, so only context-free static entries and non-static entries
			// are kept.
			currentExecutionUnit =  ((ObjInstantiable)obj).getGroup();
		}
		
		// Follows getGroup upward until it returns null. For unit U in group G in top group T,
		// ancestors becomes [null, U, G, T].
		while(currentExecutionUnit != null){
			ancestors.add(currentExecutionUnit);
			currentExecutionUnit = currentExecutionUnit.getGroup();
		}
		
		List<Entry> result = new ArrayList<Entry>();
		for (Entry entry : allEntries) {
			if(entry instanceof StaticEntry){
				StaticEntry staticEntry = (StaticEntry)entry;
				// For the [null, U, G, T] example, a static entry whose context is a sibling group
				// of G is left out.
				if(ancestors.contains(staticEntry.getContext())){
					result.add(staticEntry);
				}
			}else{
				result.add(entry);
			}
		}
		
		return result;
	}
	

}
