/*
 * Converts Workflow and Connections objects to and from XML files with JAXB. All conversions share
 * one JAXBContext, built in the constructor from the registry's concrete entity classes plus the
 * workflow and connection types. Exports marshal formatted output straight to the named file.
 * Imports go through unmarshalFile, which reads the file with a SAX parser that does not load
 * external entities or DTDs, and then cast the root object to the expected type. JAXB failures
 * become AgileException, while a failure to build the context makes the constructor throw
 * AgileRuntimeException.
 */
package com.zendenia.core.xml;

import com.zendenia.core.CorePlugin;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.repository.bo.Connection;
import com.zendenia.core.repository.bo.Connections;
import com.zendenia.core.repository.bo.Driver;
import com.zendenia.core.transfer.Workflow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLImportExportMgr implements IXMLImportExportMgr {
	
	/**
	 * Shared by all exports and imports; a JAXBContext may be used from several threads, so each
	 * call creates its own Marshaller or Unmarshaller from it.
	 */
	private JAXBContext context;
	
	public XMLImportExportMgr() {
		try {
			// JAXB needs an array of classes, must create a list then convert
			List<Class<?>> list = new ArrayList<Class<?>>();
			list.addAll(CorePlugin.getAgileEntityRegistry().getConcreteAgileEntitySet());
			list.add(Workflow.class);
			list.add(Connections.class);
			list.add(Driver.class);
			list.add(Connection.class);
			Class[] classes = new Class[list.size()];
			classes = list.toArray(classes);
			// Any exception, including one from the registry lookup, is printed and rethrown
			// unchecked, so construction fails.
			context = JAXBContext.newInstance(classes);
		} catch (Exception e) {
			e.printStackTrace();
			throw new AgileRuntimeException(e);
		}
	}
	
	public void exportWorkflowToXML(Workflow workflow, String filename, IProgressMonitor monitor) throws AgileException {
		try {
			workflow.sort();
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(workflow, new File(filename));
		} catch (JAXBException e) {
			throw new AgileException("Unable to export to XML", e);
		}

	}

	public Workflow importWorkflowFromXML(String filename) throws AgileException {
		try {
			Unmarshaller um = context.createUnmarshaller();

			Object object = unmarshalFile(um, filename);
			// A root element that maps to a class other than Workflow throws ClassCastException
			// here, not AgileException.
			return (Workflow) object;
			
		} catch (JAXBException e) {
			throw new AgileException("Unable to import from XML", e);
		}
	}

	public void exportConnectionsToXML(Connections connections, String filename) throws AgileException {
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			marshaller.marshal(connections, new File(filename));
		} catch (JAXBException e) {
			throw new AgileException("Unable to export to XML", e);
		}
	}

	public Connections importConnectionsFromXML(String filename) throws AgileException {
		try {
			Unmarshaller um = context.createUnmarshaller();
			Object object = unmarshalFile(um, filename);
			// A root element that maps to a class other than Connections throws ClassCastException
			// here, not AgileException.
			return (Connections) object;
		} catch (JAXBException e) {
			throw new AgileException("Unable to import from XML", e);
		}
	}

	// Parses the file with external entities and external DTDs disabled
	private Object unmarshalFile(Unmarshaller um, String filename) throws JAXBException {
		// The path becomes a URI system id, so the parser opens and reads the file itself.
		InputSource input = new InputSource(new File(filename).toURI().toString());
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// Passing a SAXSource with this reader makes JAXB parse with the features set above
			// instead of its default parser.
			return um.unmarshal(new SAXSource(reader, input));
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup errors are wrapped as JAXBException, so the import methods report them
			// as AgileException as well.
			throw new JAXBException(e);
		}
	}

}
