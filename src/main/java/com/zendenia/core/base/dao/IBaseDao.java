package com.zendenia.core.base.dao;

import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.runtime.AgileEntity;

import java.util.Collection;
import java.util.List;

/**
 * Storage operations shared by every DAO. They run in the session of the current thread, so the
 * caller must have begun a transaction on the factory.
 */
public interface IBaseDao<T> {

	void persist(T entity) throws AgileDaoException;

	/**
	 * Returns the persistent copy, which may be another instance than the one passed.
	 */
	T merge(T entity) throws AgileDaoException;

	void delete(T entity) throws AgileDaoException;

	/**
	 * Loads the entity of the same class and uuid; AgileNoResultException when there is none.
	 */
	<E extends AgileEntity> E findByUUID(E entity) throws AgileDaoException, AgileNoResultException;

	<E> E findByUUID(Class<E> clazz, String uuid) throws AgileDaoException, AgileNoResultException;

	/**
	 * Entities of the class (or its subclasses) with this name; AgileNoResultException when there
	 * is none.
	 */
	<E> List<E> find(String name, Class<E> clazz) throws AgileDaoException, AgileNoResultException;

	/**
	 * All entities of the class, which may be abstract or unmapped (implicit polymorphism). Empty
	 * when there is none.
	 */
	<E> Collection<E> findAll(Class<E> clazz) throws AgileDaoException;

}
