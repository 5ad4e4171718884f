/*
 * Declares storage operations for variable entries: bulk loads of entries or static entries,
 * lookups of static entries by name with or without a context name, lookup of dynamic entries,
 * counts of static entries matching another entry's name and context, a value update by name, and
 * the static entries bound to one execution unit.
 */
package com.zendenia.core.variable.dao;

import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;

import java.util.List;
import java.util.Set;

public interface IEntryDao extends IBaseDao {
	
	public List<Entry> loadEntries(Set<String> keys) throws AgileException;

	public List<Entry> loadEntries() throws AgileException;

	public List<StaticEntry> loadStaticEntries() throws AgileException;

	/**
	 * Returns the number of rows updated.
	 */
	public int updateStaticEntry(String ConstName, String constValue) throws AgileException;

	public StaticEntry readStaticEntry(String entryName) throws AgileException;


	/**
	 * HibernateEntryDao returns null here when nothing matches.
	 */
	public Entry getStaticEntryWithContext(String entryName, String contextName) throws AgileDaoException;

	public Entry getStaticEntryWithoutContext(String entryName) throws AgileDaoException;

	public Entry getDynamicEntry(String entryName) throws AgileDaoException;
	
	public long countStaticEntriesWithNameAndContextName(StaticEntry staticEntry) throws AgileDaoException;
	
	public long countStaticEntriesWithNameContextAndDiffUuid(StaticEntry staticEntry) throws AgileDaoException;

	public List<StaticEntry> getStaticEntriesWithContext(ObjExecutionUnit executionUnit) throws AgileDaoException;
}
