/*
 * Central persistence manager for entities. Persist, merge and delete each first run a Visitor
 * over the entity, validating it (and, for agents, their service objects) at the level matching
 * the operation. They then hand the entity to the base DAO obtained from the connection manager.
 * Lookups resolve a DAO through DAOFactory, either for the entity's own connection or for a given
 * one. updateEntries combines delete, persist, merge and permission saving to bring a category
 * collection in line with its earlier state.
 */
package com.zendenia.core.base;

import com.zendenia.core.App;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.ConnectionMgr;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.validation.IValidationMgr;
import com.zendenia.core.validation.ValidationMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BaseMgr implements IBaseMgr {

    /**
     * Collaborators supplied through the setters below; an operation that reaches one that was
     * never set fails with a NullPointerException.
     */
    private IConnectionMgr connectionMgr;
    private IValidationMgr validationMgr;
    private ILogMgr logMgr;
    private IInstanceMgr instanceMgr;
    private IAuthMgr authMgr;

    @Override
    public void persist(final AgileEntity element) throws AgileException {

        Assert.isNotNull(element, "Cannot have a null Obj as parameter");

        // Persist only accepts entities not yet stored; stored ones go through merge instead.
        Assert.isTrue(!(element.checkPersisted()), "Cannot persist an object that is already persisted");

        // When the element dispatches to visitAgent, its four services get their versions cleared
        // and are bound to the agent's connection before being validated.
        element.accept(new Visitor(){
            @Override
            public void visitAgent(ObjAgent agent) throws AgileException {

                agent.getServiceDispatcher().setVersion(null);
                agent.getServiceEvent().setVersion(null);
                agent.getServiceExecution().setVersion(null);
                agent.getServiceReport().setVersion(null);

                // The connection comes from the static App accessor here, not from the injected
                // connectionMgr.
                IConnection connection = App.getConnectionMgr().getConnection(agent);

                agent.getServiceDispatcher().setRepository(connection);
                agent.getServiceEvent().setRepository(connection);
                agent.getServiceExecution().setRepository(connection);
                agent.getServiceReport().setRepository(connection);


                // All four services are validated with PERSIST, the same level used for the
                // element itself below.
                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.PERSIST, agent.getServiceDispatcher());
                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.PERSIST, agent.getServiceEvent());
                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.PERSIST, agent.getServiceExecution());
                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.PERSIST, agent.getServiceReport());
            }
        });

        // The element is validated after the visitor, so a failing service object throws first;
        // the DAO write happens only once every validation has passed.
        getValidationMgr().validateObject(ValidationMgr.PERSIST, element);

        //Persist to Database
        getConnectionMgr().getBaseDao(element).persist(element);
    }

    @Override
    public <T extends AgileEntity> T findByUuid(T entity, boolean lock) throws AgileNoResultException, AgileDaoException {

        Assert.isNotNull(entity, "Cannot have a null Obj as parameter");

        return findByUuid(entity);
    }

    @Override
    public <T extends AgileEntity> T findByUuid(T entity, IConnection repository) throws AgileNoResultException, AgileDaoException {
        return findByUuid(entity);
    }

    @Override
    public <T extends AgileEntity> T findByUuid(T entity) throws AgileNoResultException, AgileDaoException {

        Assert.isNotNull(entity, "Cannot have a null Obj as parameter");

        // The DAO is resolved from the entity's own connection, and its result is cast unchecked
        // to the caller's type T.
        IConnection connection = getConnectionMgr().getConnection(entity);

        IBaseDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IBaseDao.class);

        return (T) dao.findByUUID(entity);
    }

    @Override
    public void delete(final AgileEntity entity) throws AgileException {
		// Logging starts before the null check, so a null entity still reaches the log provider.
		fetchLogProvider().logBeginMethod( entity );

        Assert.isNotNull(entity, "Cannot have a null Obj as parameter");
        Assert.isTrue(entity.checkPersisted(), "Object is not persisted");

        entity.accept(new Visitor(){
            @Override
            public void visitObj(Obj obj) throws AgileException {

                // The base visit runs first; the object's log links are then removed before DELETE
                // validation sees it.
                super.visitObj(obj);

                BaseMgr.this.getLogMgr().unlinkLogs(obj);

                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.DELETE, obj);
            }
        });

        getConnectionMgr().getBaseDao(entity).delete(entity);
        
		fetchLogProvider().logEndMethod();
    }

    @Override
    public <T extends AgileEntity> T initialize(T entity) throws AgileNoResultException, AgileDaoException {

		fetchLogProvider().logBeginMethod( entity );

        Assert.isNotNull(entity, "Cannot have a null Obj as parameter");

        // Unsaved entities come back unchanged. Stored ones are reloaded by uuid and initialized,
        // so the caller receives a different instance from the one passed in.
        if (!entity.checkPersisted()) {
            return entity; //return new objects

        } else {
            T newEntity =  findByUuid(entity);
            newEntity.initialize();

			fetchLogProvider().logEndMethod();
            return newEntity;
        }
    }

    @Override
    public Set initializeObjSet(Set objSet) throws AgileNoResultException, AgileDaoException {

        Assert.isNotNull(objSet, "Cannot have a null Obj as parameter");

        // Collects the initialized results into a new HashSet and leaves objSet untouched; results
        // that are equal collapse into a single entry.
        Set returnSet = new HashSet();
        Iterator iter = objSet.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            returnSet.add(initialize((AgileEntity) obj));
        }

        return returnSet;
    }

    @Override
    public <T extends AgileEntity> Collection<T> initializeAll(Collection<T> objs) throws AgileNoResultException, AgileDaoException {

        Assert.isNotNull(objs, "Cannot have a null Obj as parameter");

        // Unlike initializeObjSet, this initializes each object in place through initializeAll and
        // returns the same collection it was given.
        Iterator<T> iter = objs.iterator();
        while (iter.hasNext()) {
            T obj = iter.next();
            obj.initializeAll();
        }

        return objs;
	}

    @Override
    public <T extends AgileEntity> T merge(T element) throws AgileException {

        Assert.isNotNull(element, "Cannot have a null Obj as parameter");

        element.accept( new Visitor(){
            @Override
            public void visitAgent(ObjAgent agent) throws AgileException {

                // After the base visit, the dispatcher, event and execution services are validated
                // at MERGE level; versions and repositories are left as they are, unlike in
                // persist.
                super.visitAgent(agent);

                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.MERGE, agent.getServiceDispatcher());
                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.MERGE, agent.getServiceEvent());
                BaseMgr.this.getValidationMgr().validateObject(ValidationMgr.MERGE, agent.getServiceExecution());
            }
        });

        // Validation level MERGE is used for merge, where persist uses PERSIST and delete uses DELETE.
        getValidationMgr().validateObject(ValidationMgr.MERGE, element);

        // The instance returned comes from the DAO's merge, cast to T.
        return (T) getConnectionMgr().getBaseDao(element).merge(element);
    }

    @Override
    public <T extends Obj> List<T> findByName(final String name, Class<T> clazz, IConnection connection) throws AgileNoResultException, AgileDaoException {
        // The DAO is picked by the given connection, and find matches entities of clazz by name.
        IBaseDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IBaseDao.class);
        return dao.find(name, clazz);
    }

    @Override
    public <T extends AgileEntity> Collection<T> findByClass(IConnection connection, Class<T> clazz) throws AgileException {
        IBaseDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IBaseDao.class);
        return (Collection<T>) dao.findAll(clazz);
    }

    @Override
    public ObjGroup getTopGroup(ObjInstantiable instantiable) throws AgileException{

        Assert.isNotNull(instantiable, "Cannot have a null Obj as parameter");

        ObjInstantiable refreshed;
        try{
            // Reloads the object to obtain its stored group chain; when no stored row exists, the
            // given object is used as it is.
            refreshed = findByUuid(instantiable);
            refreshed.initializeAll();
        }catch (AgileNoResultException e){
            // not stored yet: use the given object as it is
            refreshed = instantiable;
        }

        // With no parent group, the object is its own top only if its type is GROUP; otherwise the
        // result is null.
        if(refreshed.getGroup() == null){
            if(Enms.GROUP.equals(refreshed.getObjType())){
                return (ObjGroup)refreshed;
            }
            else
                return null;
        }
        else{
            ObjGroup temp = refreshed.getGroup();

            // Follows parent links up to the root. Example: a unit in group B, whose parent A has
            // no parent, returns A.
            while (temp.getGroup() != null){
                temp = temp.getGroup();
            }

            return temp;
        }

    }

    @Override
    public void updateEntries(IConnection connection, Collection<ObjCategory> initial, Collection<ObjCategory> current) throws AgileException {

        // Splits entries using contains: deleted holds those only in initial, others those in
        // both, and added those only in current. Example: initial {a,b} and current {b,c} give
        // deleted [a], others [b] and added [c].
        List<ObjCategory> added = new ArrayList<ObjCategory>();
        List<ObjCategory> deleted = new ArrayList<ObjCategory>();
        List<ObjCategory> others = new ArrayList<ObjCategory>();

        for(ObjCategory initialEntry : initial) {
            if(!current.contains(initialEntry))
                deleted.add(initialEntry);
            else
                others.add(initialEntry);
        }

        for(ObjCategory entry : current){
            if(!initial.contains(entry))
                added.add(entry);
        }

        // Names are checked for uniqueness only among the added entries. A repeated name throws
        // before any delete, persist or merge has run.
        Set<String> keys = new HashSet<String>();

        for(ObjCategory entry : added){
            if(keys.contains(entry.getName()))
                throw new AgileValidationException("Object with the same name already exists. Please change the object's name.");
            keys.add(entry.getName());
            // Each new entry is bound to the target connection with its version cleared before it
            // is persisted.
            entry.setRepository(connection);
            entry.setVersion(null);
        }

        // A category's permissions are deleted before the category itself, each through delete
        // with its own DELETE validation.
        for(ObjCategory entry : deleted){

            for(Permission permission : entry.getPermissions())
                delete(permission);

            delete(entry);
        }

        // Added entries are persisted before their permissions are saved, while entries present in
        // both collections save their permissions first and are then merged.
        for(ObjCategory entry : added) {
            persist(entry);
            getAuthMgr().savePermissions(entry);
        }

        for(ObjCategory entry : others) {
            getAuthMgr().savePermissions(entry);
            merge(entry);
        }

    }



    public IConnectionMgr getConnectionMgr() {
        return connectionMgr;
    }

    public void setConnectionMgr(IConnectionMgr connectionMgr) {
        this.connectionMgr = connectionMgr;
    }

    public IValidationMgr getValidationMgr() {
        return validationMgr;
    }

    public void setValidationMgr(IValidationMgr validationMgr) {
        this.validationMgr = validationMgr;
    }

    public ILogMgr getLogMgr() {
        return logMgr;
    }

    public void setLogMgr(ILogMgr logMgr) {
        this.logMgr = logMgr;
    }

    public IInstanceMgr getInstanceMgr() {
        return instanceMgr;
    }

    public void setInstanceMgr(IInstanceMgr instanceMgr) {
        this.instanceMgr = instanceMgr;
    }

    public IAuthMgr getAuthMgr() {
        return authMgr;
    }

    public void setAuthMgr(IAuthMgr authMgr) {
        this.authMgr = authMgr;
    }

	/**
	 * The provider is looked up by ConnectionMgr's class rather than BaseMgr's, so the begin and
	 * end entries from this class are logged under that key.
	 */
	private ILogProvider fetchLogProvider(){
		return LogUtil.getLogProvider( ConnectionMgr.class);
	}
}
