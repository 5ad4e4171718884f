/*
 * Persists one field of a service per call: each method logs entry, loads a named query from the
 * current Hibernate session, binds one value taken from the ObjService plus its uuid, runs the
 * query as a bulk update and returns the affected row count. Hibernate failures are rethrown as
 * AgileDaoException. Each method logs its end in a finally block, so every begin log is paired
 * with an end log on success and on failure alike.
 */
package com.zendenia.core.service.dao;

import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.util.LogUtil;

import java.util.Properties;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * Hibernate implementation of the service DAO, updating services through
 * named queries.
 */
public class HibernateObjModuleDao extends HibernateBaseDao implements IServiceDao {
    /**
     * These are looked up by name with getNamedQuery, and each query must declare the parameters
     * bound below, for example timestamp and uuid for the first one.
     */
    private static final String UPDATE_TIMESTAMP_QUERY = "updateServiceTimestamp";
    private static final String UPDATE_STATUS_QUERY = "updateServiceStatus";
    private static final String UPDATE_START_DATE_QUERY = "updateServiceStartDate";
    
    public HibernateObjModuleDao(final IDAOFactory daoFactory) {
        super(daoFactory);
    }
    
    @Override
    public int updateTimestamp(final ObjService service) throws AgileDaoException {
        fetchLogProvider().logBeginMethod(service);
        try {
            final Query query = getSession().getNamedQuery(UPDATE_TIMESTAMP_QUERY);
            query.setParameter("timestamp", service.getLastAliveDate());
            query.setParameter("uuid", service.getUuid());
            // executeUpdate returns the number of rows changed, so a result of 0 tells the caller
            // that the query matched no row.
            return query.executeUpdate();
        } catch (final HibernateException e) {
            throw new AgileDaoException("An exception was returned by Hibernate in the DAO", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }
    
    @Override
    public int updateStatus(final ObjService service) throws AgileDaoException {
        fetchLogProvider().logBeginMethod(service);
        try {
            // The custom user type reads targetClass to learn which enumeration the status belongs
            // to. The properties are built anew on each call and handed to Hibernate.custom
            // together with the parameter.
            final Properties properties = new Properties();
            properties.setProperty("targetClass", EnmServiceStatus.class.getCanonicalName());
            final Query query = getSession().getNamedQuery(UPDATE_STATUS_QUERY);
            query.setParameter("status", service.getStatus(),
                    Hibernate.custom(AgileEnumerationUserType.class, properties));
            query.setParameter("uuid", service.getUuid());
            return query.executeUpdate();
        } catch (final HibernateException e) {
            e.printStackTrace();
            throw new AgileDaoException("An exception was returned by Hibernate in the DAO", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }
    
    @Override
    public int updateStartDate(final ObjService service) throws AgileDaoException {
        fetchLogProvider().logBeginMethod(service);
        try {
            final Query query = getSession().getNamedQuery(UPDATE_START_DATE_QUERY);
            query.setParameter("startDate", service.getStartDate());
            query.setParameter("uuid", service.getUuid());
            return query.executeUpdate();
        } catch (final HibernateException e) {
            throw new AgileDaoException("An exception was returned by Hibernate in the DAO", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }
    
    @Override
    public ILogProvider fetchLogProvider() {
        // Looks the provider up through LogUtil on each call, keyed by this class.
        return LogUtil.getLogProvider(HibernateObjModuleDao.class);
    }
}
