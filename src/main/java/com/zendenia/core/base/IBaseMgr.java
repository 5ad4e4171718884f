/*
 * Declares the entity operations that BaseMgr implements. These are UUID lookups, persist, merge
 * and delete, initialization of single entities, sets and collections, searches by name or class
 * on a given connection, the outermost group of an instantiable, and category syncing.
 */
package com.zendenia.core.base;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IBaseMgr {

    <T extends AgileEntity> T findByUuid(T entity, boolean lock) throws AgileNoResultException, AgileException;

    <T extends AgileEntity> T findByUuid(T entity, IConnection connection) throws AgileNoResultException, AgileDaoException;
    <T extends AgileEntity> T findByUuid(T entity) throws AgileNoResultException, AgileDaoException;
    <T extends AgileEntity> T merge(T element) throws AgileException;
    void delete(AgileEntity entity) throws AgileException;

    <T extends AgileEntity> T initialize(T entity) throws AgileNoResultException, AgileDaoException;
    <T> Set initializeObjSet(Set objSet) throws AgileNoResultException, AgileDaoException;

    void persist(AgileEntity entity) throws AgileException;
    <T extends AgileEntity> Collection<T> findByClass(IConnection connection, Class<T> clazz) throws AgileException;
    <T extends Obj> List<T> findByName(final String name, Class<T> clazz, IConnection connection) throws AgileNoResultException, AgileDaoException;
    <T extends AgileEntity> Collection<T> initializeAll(Collection<T> objs) throws AgileNoResultException, AgileDaoException;
    /**
     * Returns null when the object has no group and is not itself a group.
     */
    ObjGroup getTopGroup(ObjInstantiable instantiable) throws AgileException;
    /**
     * In BaseMgr, throws AgileValidationException when two added categories share a name.
     */
    void updateEntries(IConnection connection, Collection<ObjCategory> initial, Collection<ObjCategory> current) throws AgileException;
}
