/*
 * Declares how a Workflow and a Connections set are written to and read back from XML files given
 * by path, with failures reported as AgileException.
 */
package com.zendenia.core.xml;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.Connections;
import com.zendenia.core.transfer.Workflow;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IXMLImportExportMgr {

	void exportWorkflowToXML(Workflow workflow, String filename, IProgressMonitor monitor) throws AgileException;

	Workflow importWorkflowFromXML(String filename) throws AgileException;	
	
	void exportConnectionsToXML(Connections connections, String filename) throws AgileException;
	
	Connections importConnectionsFromXML(String filename) throws AgileException;

}
