/*
 * Reads, counts and updates Entry and StaticEntry rows through the Hibernate session supplied by
 * HibernateBaseDao. It uses either Criteria on the mapped classes or named queries whose names are
 * held in the constants. Each query method logs its start through fetchLogProvider, takes the
 * session from getSession, binds parameters and runs the query. Any HibernateException is wrapped
 * in an AgileDaoException, so callers see one exception type. Static entries are looked up or
 * counted by name, optionally narrowed by context name, and both count methods choose their named
 * query by whether the entry has a context.
 */
package com.zendenia.core.variable.dao;

import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class HibernateEntryDao extends HibernateBaseDao implements IEntryDao {

	/**
	 * Keys passed to getNamedQuery; each must match a query mapped in the Hibernate configuration,
	 * otherwise the lookup throws a HibernateException that the calling method rethrows as
	 * AgileDaoException.
	 */
	private static final String UPDATE_STATIC_ENTRY_QUERY = "updateStaticEntry";

	private static final String SELECT_STATIC_ENTRY_WITH_CONTEXT = "selectStaticEntryWithContext";

	private static final String SELECT_STATIC_ENTRY_WITHOUT_CONTEXT = "selectStaticEntryWithoutContext";

	private static final String SELECT_DYNAMIC_ENTRY = "selectDynamicEntry";
	
	private static final String COUNT_STATIC_ENTRIES_NAME_CONTEXT = "countStaticEntriesWithNameAndContextName";
	
	private static final String COUNT_STATIC_ENTRIES_NULL_CONTEXT = "countStaticEntriesWithNameAndWithoutContext";
	
	private static final String COUNT_STATIC_ENTRIES_NAME_CONTEXT_DIFF_UUID = "countStaticEntriesWithNameContextAndDiffUuid";

	private static final String COUNT_STATIC_ENTRIES_NULL_CONTEXT_DIFF_UUID = "countStaticEntriesWithNameAndDiffUuidWithoutContext";
	
	public HibernateEntryDao(IDAOFactory factory) {
		super(factory);
	}

	@Override
	public List<Entry> loadEntries(Set<String> keys) throws AgileException {
		fetchLogProvider().logBeginMethod();
		List<Entry> result = new ArrayList<Entry>();
		if (keys.size() == 0) {
			return result;
		}
		try {
			Criteria criteria = getSession().createCriteria(Entry.class);
			criteria.add(Restrictions.in("name", keys));
			result.addAll(criteria.list());
			return result;
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}

	/**
	 * Binds name and contextName and returns the single matching row, or null when none matches;
	 * if more than one row matches, uniqueResult throws a HibernateException, which surfaces as
	 * AgileDaoException.
	 */
	public Entry getStaticEntryWithContext(String entryName, String contextName) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query query = getSession().getNamedQuery(SELECT_STATIC_ENTRY_WITH_CONTEXT);
			query.setParameter("name", entryName);
			query.setParameter("contextName", contextName);
			return (Entry) query.uniqueResult();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}
	
	/**
	 * With a context, binds both the entry's name and its context's name; without one, it uses the
	 * null-context query bound by name alone. The cast expects the named query to return one Long
	 * count.
	 */
	public long countStaticEntriesWithNameAndContextName(StaticEntry staticEntry) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			if (staticEntry.getContext() != null) {
				Query query = getSession().getNamedQuery(COUNT_STATIC_ENTRIES_NAME_CONTEXT);
				query.setParameter("name", staticEntry.getName());
				query.setParameter("contextName", staticEntry.getContext().getName());
				return (Long) query.uniqueResult();
			}
			else {
				Query query = getSession().getNamedQuery(COUNT_STATIC_ENTRIES_NULL_CONTEXT);
				query.setParameter("name", staticEntry.getName());
				return (Long) query.uniqueResult();
			}
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}
	
	/**
	 * Same branching as the count above, but the entry's uuid is also bound as the uuid parameter
	 * in both branches.
	 */
	public long countStaticEntriesWithNameContextAndDiffUuid(StaticEntry staticEntry) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			if (staticEntry.getContext() != null) {
				Query query = getSession().getNamedQuery(COUNT_STATIC_ENTRIES_NAME_CONTEXT_DIFF_UUID);
				query.setParameter("name", staticEntry.getName());
				query.setParameter("contextName", staticEntry.getContext().getName());
				query.setParameter("uuid", staticEntry.getUuid());
				return (Long) query.uniqueResult();
			}
			else {
				Query query = getSession().getNamedQuery(COUNT_STATIC_ENTRIES_NULL_CONTEXT_DIFF_UUID);
				query.setParameter("name", staticEntry.getName());
				query.setParameter("uuid", staticEntry.getUuid());
				return (Long) query.uniqueResult();
			}
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}

	/**
	 * Returns null when no row matches, and fails through uniqueResult when several do.
	 */
	public Entry getStaticEntryWithoutContext(String entryName) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query query = getSession().getNamedQuery(SELECT_STATIC_ENTRY_WITHOUT_CONTEXT);
			query.setParameter("name", entryName);
			return (Entry) query.uniqueResult();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}

	public Entry getDynamicEntry(String entryName) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query query = getSession().getNamedQuery(SELECT_DYNAMIC_ENTRY);
			query.setParameter("name", entryName);
			return (Entry) query.uniqueResult();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}

	@Override
	public List<Entry> loadEntries() throws AgileException {
		fetchLogProvider().logBeginMethod();
		try {
			Criteria criteria = getSession().createCriteria(Entry.class);
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}

	@Override
	public List<StaticEntry> loadStaticEntries() throws AgileException {
		fetchLogProvider().logBeginMethod();
		try {
			Criteria criteria = getSession().createCriteria(StaticEntry.class);
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}

	@Override
	public StaticEntry readStaticEntry(String entryName) throws AgileException {
		fetchLogProvider().logBeginMethod(entryName);
		StaticEntry result;
		try {
			Criteria criteria = getSession().createCriteria(StaticEntry.class);
			criteria.add(Restrictions.eq("name", entryName));
			result = (StaticEntry) criteria.uniqueResult();
			fetchLogProvider().logReturnValue(result);
			fetchLogProvider().logEndMethod();
			return result;
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}

	}

	@Override
	public int updateStaticEntry(String entryName, String entryValue) throws AgileException {
		fetchLogProvider().logBeginMethod(entryName, entryValue);
		try {
			Query query = getSession().getNamedQuery(UPDATE_STATIC_ENTRY_QUERY);
			query.setParameter("name", entryName);
			query.setParameter("value", entryValue);
			return query.executeUpdate();
		} catch (HibernateException e) {
			throw new AgileDaoException("An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<StaticEntry> getStaticEntriesWithContext(ObjExecutionUnit executionUnit) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		List<StaticEntry> result = new ArrayList<StaticEntry>();
		try {
			Criteria criteria = getSession().createCriteria(StaticEntry.class);
			criteria.add(Restrictions.eq("context", executionUnit));
			result.addAll(criteria.list());
			return result;
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
	}
	
	@Override
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(HibernateEntryDao.class);
	}
}
