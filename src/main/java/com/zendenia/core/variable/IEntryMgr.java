/*
 * Declares operations for loading, resolving, counting and saving variable entries, covering both
 * static entries bound to a context and entries looked up by key; EntryMgr implements it.
 */
package com.zendenia.core.variable;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IEntryMgr {

	/**
	 * Maps each requested key, optionally prefixed with a context and a colon, to its resolved
	 * entry for the given entity and context.
	 */
	public Map<String, Entry>  loadEntries(Set<String> keys, AgileEntity agileEntity, ObjExecutionUnit context) throws AgileException;
	
	public List<Entry> loadEntries(IConnection connection) throws AgileException;
	
	/**
	 * Compares the two lists and deletes, adds or merges entries so the store matches
	 * currentEntries.
	 */
	public void updateEntries(IConnection connection, List<Entry> initialEntries, List<Entry> currentEntries) throws AgileException ;

	public List<StaticEntry> loadStaticEntries(IConnection connection) throws AgileException;
	
	public int updateStaticEntry(String entryName, String entryValue, IConnection connection) throws AgileException;

	public StaticEntry readStaticEntry(String entryName, IConnection connection) throws AgileException;

	public long countStaticEntriesWithNameAndContextName(StaticEntry staticEntry) throws AgileException ;
	
	public long countStaticEntriesWithNameContextAndDiffUuid(StaticEntry staticEntry) throws AgileException;
	
	public List<StaticEntry> getStaticEntriesWithContext(ObjExecutionUnit executionUnit) throws AgileException;
	
	public List<Entry> loadEntriesOfEntityAndItsAncestors(Obj obj) throws AgileException;
	
	
}
