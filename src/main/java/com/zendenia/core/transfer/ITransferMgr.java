/*
 * Declares the operations for moving workflow objects between a repository connection and files.
 * These cover loading a base or full workflow, diffing a stored object against a file object,
 * applying a single property change, exporting and importing XML and history, and merging a
 * WorkflowDiff. The long-running calls report through a progress monitor.
 */
package com.zendenia.core.transfer;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileImportExportException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.reflectdiff.IObjectsDiffs;
import com.zendenia.util.reflectdiff.Property;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ITransferMgr {

	/**
	 * As an interface field it is implicitly public, static and final, and is shared by every
	 * implementation.
	 */
	long COMMON_SQL_HIGHEST_MILLIS_VALUE = 253402300799999L;

	void applySingleChangeSingleObject(Property property, AgileEntity object) throws AgileException;
	Set<Obj> findAllWorkflowObjects(IConnection conn) throws AgileException;
	Workflow loadBaseWorkflow(IConnection conn) throws AgileException;
	Workflow loadFullWorkflow(IConnection conn) throws AgileException;
	IObjectsDiffs generateDifferences(Obj dbObj, Obj fileObject) throws AgileException;
	Workflow addAllToWorkflow(Collection<AgileEntity> history, IProgressMonitor monitor);
	void exportToXML(IConnection conn, String filePath, IProgressMonitor progressMonitor)throws AgileException;
	void importFromXML(String filePath, IConnection conn, IProgressMonitor progressMonitor)throws AgileException;
	/**
	 * Unlike its neighbours, merging declares the import/export exception type instead of the
	 * general one.
	 */
	void mergeWorkflow(WorkflowDiff diff, IConnection connection, IProgressMonitor prgressMonitor) throws AgileImportExportException;
	void exportEHistory(IConnection conn, File temporaryFolder, Date startDate, Date endDate, IProgressMonitor progressMonitor)throws AgileException;
	void importEHistory(IConnection conn, File temporaryFolder, IProgressMonitor progressMonitor)throws AgileException;
}
