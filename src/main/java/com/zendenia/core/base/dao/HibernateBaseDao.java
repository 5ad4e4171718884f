package com.zendenia.core.base.dao;

import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.messages.ExceptionMessages;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.runtime.DefaultEntities;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.Collection;
import java.util.List;

import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.proxy.HibernateProxyHelper;

/**
 * Hibernate implementation of IBaseDao and superclass of the typed Hibernate DAOs. The session is
 * the one bound to the current thread by the factory; a HibernateException is kept as the cause of
 * the AgileDaoException thrown.
 */
public class HibernateBaseDao<T> implements IBaseDao<T> {

	private HibernateDAOFactory factory;

	public HibernateBaseDao(IDAOFactory factory) {
		Assert.isNotNull(factory);
		this.factory = (HibernateDAOFactory) factory;
	}

	public Session getSession() throws AgileDaoException {
		return factory.getCurrentSession();
	}

	@Override
	public void persist(T entity) throws AgileDaoException {
		Assert.isNotNull(entity, ExceptionMessages.OBJ_CANNOT_BE_NULL);
		try {
			// A default entity (Base Calendar, Info) that the repository already holds is not saved
			// again, e.g. when a workflow is imported into a new repository.
			if (entity instanceof AgileEntity && DefaultEntities.isDefault((AgileEntity) entity)
					&& getSession().get(entity.getClass(), ((AgileEntity) entity).getUuid()) != null)
				return;
			// saveOrUpdate, so cascades follow the mapping's save-update (or all) style.
			getSessionForUpdate().saveOrUpdate(entity);
		} catch (MappingException e) {
			throw new AgileDaoException(ExceptionMessages.WORKFLOW_INVALID_OBJECT_CLASS, e);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.HIBERNATE_DAO_EXCEPTION, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public T merge(T entity) throws AgileDaoException {
		Assert.isNotNull(entity, ExceptionMessages.OBJ_CANNOT_BE_NULL);
		try {
			return (T) getSessionForUpdate().merge(entity);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.HIBERNATE_DAO_EXCEPTION, e);
		}
	}

	@Override
	public void delete(T entity) throws AgileDaoException {
		Assert.isNotNull(entity, ExceptionMessages.OBJ_CANNOT_BE_NULL);
		try {
			getSessionForUpdate().delete(entity);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.DELETE_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR, e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E extends AgileEntity> E findByUUID(E entity) throws AgileDaoException, AgileNoResultException {
		Assert.isNotNull(entity, ExceptionMessages.OBJ_CANNOT_BE_NULL);
		// A proxy's class is a generated subclass: look up the entity class behind it.
		Class<E> clazz = HibernateProxyHelper.getClassWithoutInitializingProxy(entity);
		return findByUUID(clazz, entity.getUuid());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> E findByUUID(Class<E> clazz, String uuid) throws AgileDaoException, AgileNoResultException {
		Assert.isNotNull(clazz, ExceptionMessages.CLASS_CANNOT_BE_NULL);
		Assert.isNotNull(uuid, ExceptionMessages.UUID_NULL);
		E result;
		try {
			result = (E) getSession().get(clazz, uuid);
		} catch (MappingException e) {
			throw new AgileDaoException(ExceptionMessages.WORKFLOW_INVALID_OBJECT_CLASS, e);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.DAO_REPOSITORY_ERROR_COULD_NOT_COMPLETE_SEARCH, e);
		}
		if (result == null)
			throw new AgileNoResultException(ExceptionMessages.NO_RESULT_FOUND + ": " + clazz.getName() + " " + uuid);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E> List<E> find(String name, Class<E> clazz) throws AgileDaoException, AgileNoResultException {
		Assert.isNotNull(name);
		Assert.isNotNull(clazz, ExceptionMessages.CLASS_CANNOT_BE_NULL);
		List<E> result;
		try {
			// reads the stored objects without flushing first: the authorization of a persist looks
			// up its user while an import holds units whose trigger events are not saved yet
			result = getSession().createCriteria(clazz).add(Restrictions.eq("name", name))
					.setFlushMode(FlushMode.COMMIT).list();
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.FIND_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR, e);
		}
		if (result.isEmpty())
			throw new AgileNoResultException(ExceptionMessages.NO_RESULT_FOUND + ": " + clazz.getName() + " " + name);
		return result;
	}

	/**
	 * A Criteria on an abstract or unmapped class queries every mapped class assignable to it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <E> Collection<E> findAll(Class<E> clazz) throws AgileDaoException {
		Assert.isNotNull(clazz, ExceptionMessages.CLASS_CANNOT_BE_NULL);
		try {
			return getSession().createCriteria(clazz).list();
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.FINDALL_FAILED_BECAUSE_OF_UNDERLYING_STORAGE_ERROR, e);
		}
	}

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(getClass());
	}

	/**
	 * Changes need the caller's transaction: the thread's session only exists inside one.
	 */
	private Session getSessionForUpdate() throws AgileDaoException {
		Session session = getSession();
		if (!session.getTransaction().isActive())
			throw new AgileDaoException(ExceptionMessages.CANNOT_MODIFY_OUTSIDE_TRANSACTION);
		return session;
	}

}
