/*
 * Works on BusinessObjects documents through the platform web services. It reads prompts from Web
 * Intelligence and Crystal documents into SAPPromptWrapper lists, and writes chosen SAPPrompt
 * values back onto a document's processing info. It also sets the output format, schedules a
 * single immediate run, polls an instance until it completes or fails, and writes output to a
 * file, either as a report-engine view or as the instance's chunked download. Every report-engine
 * read opens a document through getDocumentInformation, and the calling method closes it in a
 * finally block with closeDocument and the returned document reference. Instance status is read
 * through the DocumentFinder, so setFinder must be called before waitForCompletion.
 */
package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.bo.LOVInformation;
import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.SAPPromptWrapper;
import com.zendenia.bobjxi40.enumeration.EnmReportFormat;
import com.zendenia.bobjxi40.enumeration.SAPKind;
import com.zendenia.bobjxi40.exceptions.BobjXi40Exception;
import com.zendenia.bobjxi40.exceptions.BobjXi40ServerException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.variable.Variable;
import com.zendenia.util.Assert;
import com.businessobjects.dsws.biplatform.BIPlatform;
import com.businessobjects.dsws.biplatform.DownloadStatus;
import com.businessobjects.dsws.reportengine.Action;
import com.businessobjects.dsws.reportengine.BinaryView;
import com.businessobjects.dsws.reportengine.Close;
import com.businessobjects.dsws.reportengine.DataProviderInfo;
import com.businessobjects.dsws.reportengine.DiscretePromptValue;
import com.businessobjects.dsws.reportengine.DocumentInformation;
import com.businessobjects.dsws.reportengine.LOV;
import com.businessobjects.dsws.reportengine.OutputFormatType;
import com.businessobjects.dsws.reportengine.PromptInfo;
import com.businessobjects.dsws.reportengine.PromptLOVRetrievalMode;
import com.businessobjects.dsws.reportengine.Refresh;
import com.businessobjects.dsws.reportengine.ReportEngine;
import com.businessobjects.dsws.reportengine.RetrieveBinaryView;
import com.businessobjects.dsws.reportengine.RetrieveData;
import com.businessobjects.dsws.reportengine.RetrieveMustFillInfo;
import com.businessobjects.dsws.reportengine.RetrievePromptsInfo;
import com.businessobjects.dsws.reportengine.RetrieveView;
import com.businessobjects.dsws.reportengine.RetrieveXMLView;
import com.businessobjects.dsws.reportengine.Value;
import com.businessobjects.dsws.reportengine.ViewModeType;
import com.businessobjects.dsws.reportengine.ViewSupport;
import com.businessobjects.dsws.reportengine.ViewType;
import com.businessobjects.dsws.reportengine.XMLView;
import com.businessobjects.enterprise.crystalreport.CrystalReport;
import com.businessobjects.enterprise.crystalreport.CrystalReportFormatOptions;
import com.businessobjects.enterprise.crystalreport.CurrentValues;
import com.businessobjects.enterprise.crystalreport.PromptValue;
import com.businessobjects.enterprise.crystalreport.ReportFormatEnum;
import com.businessobjects.enterprise.crystalreport.ReportParameter;
import com.businessobjects.enterprise.crystalreport.ReportParameterOptionEnum;
import com.businessobjects.enterprise.crystalreport.ReportParameterOptions;
import com.businessobjects.enterprise.crystalreport.ReportProcessingInfo;
import com.businessobjects.enterprise.excel.Excel;
import com.businessobjects.enterprise.infoobject.CeKindEnum;
import com.businessobjects.enterprise.infoobject.InfoObject;
import com.businessobjects.enterprise.infoobject.InfoObjects;
import com.businessobjects.enterprise.infoobject.ScheduleStatusEnum;
import com.businessobjects.enterprise.infoobject.ScheduleTypeEnum;
import com.businessobjects.enterprise.infoobject.SchedulingInfo;
import com.businessobjects.enterprise.pdf.Pdf;
import com.businessobjects.enterprise.publication.Publication;
import com.businessobjects.enterprise.rtf.Rtf;
import com.businessobjects.enterprise.txt.Txt;
import com.businessobjects.enterprise.webi.DataProvider;
import com.businessobjects.enterprise.webi.DataProviders;
import com.businessobjects.enterprise.webi.Indexes;
import com.businessobjects.enterprise.webi.Values;
import com.businessobjects.enterprise.webi.Webi;
import com.businessobjects.enterprise.webi.WebiFormatEnum;
import com.businessobjects.enterprise.webi.WebiFormatOptions;
import com.businessobjects.enterprise.webi.WebiProcessingInfo;
import com.businessobjects.enterprise.webi.WebiPrompt;
import com.businessobjects.enterprise.webi.WebiPrompts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.axis2.AxisFault;
import org.apache.xmlbeans.XmlObject;

/** Operations on a BO document (document level) */
public class DocumentManager {
  /**
   * Used only by getInstanceStatus to reload an instance by CUID; it stays null until setFinder is
   * called.
   */
  private DocumentFinder finder;

  public void setFinder(DocumentFinder finder) {
    this.finder = finder;
  }

  /**
   * For each prompt the report engine reports on the document, takes the first SAPPrompt with the
   * same name and adds a WebiPrompt to the Webi processing info. Each added prompt carries the
   * SAPPrompt values and the IDs and names of the data providers the prompt feeds. Document
   * prompts with no matching SAPPrompt get nothing added, and SAPPrompts matching no document
   * prompt are ignored. The buffer receives a plain-text log of what was applied.
   */
  public void applyWebiPrompts(BoSession session, Webi webi,
      Collection<SAPPrompt> sapPrompts, StringBuffer buffer) throws BobjXi40Exception {
    DocumentInformation documentInformation = null;

    try {
      String documentCUID = webi.getCUID();

      // Retrieve the webiProcessingInfo object and the prompts within
      WebiProcessingInfo processingInfo = webi.getWebiProcessingInfo();
      WebiPrompts prompts = processingInfo.getPrompts();

      // Retrieve Document information and prompts
      documentInformation = getDocumentInformation(session, documentCUID, false);

      // Retrieve DataProvider information
      DataProviderInfo[] srcDP = documentInformation.getDataProviderInfoArray();

      // Hashtable to store IDs and Names
      Hashtable<String, String> nameLookup = new Hashtable<String, String>();

      // Loop through all the source Data Providers
      for (int i = 0, srcDPCount = srcDP.length; i < srcDPCount; i++) {
        DataProviderInfo curDataProviderInfo = srcDP[i];

        // Maps each data provider ID to its name so the prompt's data provider IDs below can be
        // named; an ID not in this map gets a null name.
        nameLookup.put(curDataProviderInfo.getID(), curDataProviderInfo.getName());
      }

      // Retrieve the information for the prompts (Source Prompts)
      buffer.append("Execution Prompt(s):\n");

      PromptInfo[] srcPromptArray = documentInformation.getPromptInfoArray();

      for (int i = 0; i < srcPromptArray.length; i++) {
        PromptInfo srcPrompt = srcPromptArray[i];

        for (SAPPrompt sapPrompt : sapPrompts) {
          // Names must match exactly, including case; the break below means only the first
          // matching SAPPrompt is applied.
          if (sapPrompt.getName().equals(srcPrompt.getName())) {
            // Expands each prompt Variable to a string; the order follows the iteration order of
            // the SAPPrompt value set.
            String[] valuesArray = getStringArray(sapPrompt.getPromptValues());

            // Add a new prompt
            WebiPrompt prompt = prompts.addNewPrompt();

            buffer.append("Name:\n");

            // Add values for the new prompt
            // Add the list of index used to access values of the prompt
            prompt.setIndexes(Indexes.Factory.newInstance());

            // The same strings serve as both the indexes and the values of the prompt.
            for (String index : valuesArray) {
              prompt.getIndexes().addIndex(index);
            }

            // Add the prompt text
            prompt.setName(srcPrompt.getName());

            // Add the values
            Values values = prompt.addNewValues();

            values.setValueArray(valuesArray);

            // Values are appended with no separator, so values "A" and "B" are logged as "AB".
            for (String value : valuesArray) {
              buffer.append(value);
            }

            // Add the data providers
            DataProviders dps = prompt.addNewDataProviders();
            String[] dataProviderIDs = srcPrompt.getDataProviderIDsArray();
            int dataProviderCount = dataProviderIDs == null ? 0
                : dataProviderIDs.length;
            // A prompt without a data provider ID array ends the whole call with a
            // NullPointerException after the prompt was already added; the finally block still
            // closes the document.
            if (dataProviderIDs == null) {
              throw new NullPointerException("dataProviderIDs");
            }

            // Create the data providers
            for (int j = 0; j < dataProviderCount; j++) {
              String id = dataProviderIDs[j];
              DataProvider newDataProvider = dps.addNewDataProvider();

              // Add the QueryId
              newDataProvider.setID(id);
              // Add the name of the DataProviderName
              newDataProvider.setName(nameLookup.get(id));
            }

            break;
          }
        }
      }
    } catch (AgileException e) {
      // Raised by getStringArray when a prompt Variable fails to expand.
      throw new BobjXi40Exception(e);
    } finally {
      // Null when getDocumentInformation itself failed, in which case no document was opened and
      // nothing needs closing.
      if (documentInformation != null) {
        closeDocument(session, documentInformation.getDocumentReference());
      }
    }
  }

  /**
   * Sets the current values of every Crystal report parameter. A parameter whose name matches an
   * SAPPrompt gets that prompt's values, as discrete values or as one min/max range depending on
   * the parameter's options. Every other parameter is given back its existing values. No server
   * call is made; the changes stay on the CrystalReport object, and the buffer receives a log of
   * the applied values.
   */
  public void applyCrystalParameters(CrystalReport cr, Collection<SAPPrompt> sapPrompts, StringBuffer buffer)
      throws BobjXi40Exception {

    ReportProcessingInfo procInfo = cr.getPluginProcessingInterface();
    ReportParameter[] repParams = procInfo.getReportParameters().getParametersArray();
    boolean hasRange = false;
    CurrentValues currentValues;
    ReportParameterOptionEnum.Enum[] paramOptionsArray;

    buffer.append("Execution Prompt(s):\n");

    try {
      for (int i = 0; i < repParams.length; i++) {
        ReportParameter reportParameter = repParams[i];

        // A fresh, empty holder for each parameter, so the values of one parameter never carry
        // over to the next; an empty holder means "keep existing values" at the check below.
        currentValues = CurrentValues.Factory.newInstance();

        for (SAPPrompt sapPrompt : sapPrompts) {

          if (sapPrompt.getName().equals(reportParameter.getParameterName())) {

            buffer.append("Name:\n");

            String[] valuesArray = getStringArray(sapPrompt.getPromptValues());

            // check if prompt has range
            ReportParameterOptions paramOptions = reportParameter.getReportParameterOptions();
            paramOptionsArray = paramOptions.getReportParameterOptionArray();

            // Reset for each matched parameter because the flag is declared outside the loop.
            hasRange = false;

            for (int optionIndex = 0; optionIndex < paramOptionsArray.length; optionIndex++) {
              if (ReportParameterOptionEnum.HAS_RANGE_VALUES.equals(paramOptionsArray[optionIndex])) {
                hasRange = true;
                break;
              }
            }

            if (!hasRange) { // there is no range
              // One discrete PromptValue per SAP value, in order; for example, values ["1", "2"]
              // give two current values. An empty value set gives an empty array, which the
              // fallback below replaces with the existing values.
              PromptValue[] promptValues = new PromptValue[valuesArray.length];

              for (int j = 0; j < valuesArray.length; j++) {
                promptValues[j] = PromptValue.Factory.newInstance();
                promptValues[j].setData(valuesArray[j]);
                buffer.append(valuesArray[j]);
              }

              currentValues.setCurrentValueArray(promptValues);
            } else { // there is a range
              // A range parameter takes exactly one PromptValue built from the first two SAP
              // values, as minimum then maximum. A single value is used as both minimum and
              // maximum, no values keeps the parameter's existing values, and any values past the
              // second are dropped.
              if (valuesArray.length > 0) {
                String maxValue = valuesArray.length > 1 ? valuesArray[1] : valuesArray[0];
                PromptValue[] promptValues = new PromptValue[1];

                promptValues[0] = PromptValue.Factory.newInstance();
                promptValues[0].addNewMinimumValue().setData(
                    valuesArray[0]);
                promptValues[0].addNewMaximumValue().setData(
                    maxValue);
                buffer.append(valuesArray[0]);
                buffer.append(maxValue);

                currentValues.setCurrentValueArray(promptValues);
              }
            }

            // Stops at the first SAPPrompt with this parameter's name.
            break;
          }
        }

        // True when no SAPPrompt matched, or when the match had no values (for both the discrete
        // and the range case). The parameter's existing values are then copied in, so that setting
        // the holder does not leave the parameter without values.
        if (currentValues.getCurrentValueArray().length == 0) {
          currentValues.setCurrentValueArray(reportParameter.getCurrentValues().getCurrentValueArray());
        }

        reportParameter.setCurrentValues(currentValues);
      }
    } catch (AgileException e) {
      throw new BobjXi40Exception(e);
    }
  }

  /**
   * Chooses the prompt reader by document kind. Web Intelligence prompts come from the report
   * engine and Crystal prompts from the processing info. A publication gives an empty list, a
   * folder raises AgileException, and any other kind returns null.
   */
  public List<SAPPromptWrapper> getPrompts(BoSession session, InfoObject doc) throws AgileException{
    List<SAPPromptWrapper> prompts = null;

    switch (SAPKind.getKind(doc.getKind())) {
      case WEBI:
        prompts = getWebiPrompts(session, (Webi) doc);
        break;
      case CRYSTAL:
        prompts = getCrystalPrompts(session, (CrystalReport) doc);
        break;
      case FOLDER:
        throw new AgileException("Folder aren't supposed to be valid report path.");
      case PUBLICATION:
        prompts = new ArrayList<>();
        break;
      default:
        break;
    }

    return prompts;
  }

  /**
   * Converts the requested format through FormatConvertUtil into the kind's own format enum and
   * stores it in the document's processing info. A publication is left unchanged, and any other
   * kind raises a RuntimeException. The change is local to the InfoObject until it is sent to the
   * server, for example by schedule.
   */
  public void setInstanceFormat(InfoObject document, EnmReportFormat format)
      throws BobjXi40Exception {
    try {
      if (document.getKind().equals(CeKindEnum.WEBI.toString())) {
        Webi webiDoc = (Webi) document;
        WebiFormatOptions formatOptions = WebiFormatOptions.Factory.newInstance();

        formatOptions.setFormat((WebiFormatEnum.Enum) FormatConvertUtil.getInstanceFormat(SAPKind.WEBI, format));
        webiDoc.getWebiProcessingInfo().setWebiFormatOptions(formatOptions);
      } else if (document.getKind().equals(CeKindEnum.CRYSTAL_REPORT.toString())) {
        CrystalReport crystalDoc = (CrystalReport) document;
        ReportProcessingInfo procInfo = crystalDoc.getPluginProcessingInterface();
        CrystalReportFormatOptions repFormat = CrystalReportFormatOptions.Factory.newInstance();

        repFormat.setFormat((ReportFormatEnum.Enum) FormatConvertUtil.getInstanceFormat(SAPKind.CRYSTAL, format));
        procInfo.setReportFormatOptions(repFormat);
        // Stores the processing info back on the report so the new format options are part of the
        // document.
        crystalDoc.setPluginProcessingInterface(procInfo);
      } else if (!document.getKind().equals(CeKindEnum.PUBLICATION.toString())) {
        throw new RuntimeException("Document Kind => " + document.getKind() + " not supported");
      }
    } catch (BobjXi40Exception e) {
      throw new BobjXi40Exception(e);
    }
  }

  /**
   * Marks the document to run once and right now, then sends it alone to the BI platform schedule
   * call. The new job ID is taken from the first returned object. Only Web Intelligence, Crystal
   * and publication documents are accepted; any other kind raises a RuntimeException before
   * anything is sent.
   */
  public String schedule(BoSession session, InfoObject document)
      throws BobjXi40Exception {
    try {
      BIPlatform bipService = session.getBIPlatform();

      SchedulingInfo schedulingInfo = SchedulingInfo.Factory.newInstance();

      schedulingInfo.setRightNow(Boolean.TRUE);
      schedulingInfo.setScheduleType(ScheduleTypeEnum.ONCE);

      if (document.getKind().equals(CeKindEnum.WEBI.toString())) {
        ((Webi) document).setSchedulingInfo(schedulingInfo);
      } else if (document.getKind().equals(CeKindEnum.CRYSTAL_REPORT.toString())) {
        ((CrystalReport) document).setSchedulingInfo(schedulingInfo);
      } else if (document.getKind().equals(CeKindEnum.PUBLICATION.toString())) {
        ((Publication) document).setSchedulingInfo(schedulingInfo);
      } else {
        throw new RuntimeException("Document Kind => " + document.getKind() + " not supported");
      }

      InfoObjects infoObjects = InfoObjects.Factory.newInstance();

      infoObjects.setInfoObjectArray(new InfoObject[] { document });

      // The platform answers with the scheduled objects in the order sent, so index 0 is this
      // document.
      return bipService.schedule(infoObjects).getInfoObjectArray(0).getNewJobID();
    } catch (BobjXi40ServerException e) {
      throw new BobjXi40Exception(e);
    } catch (AxisFault e) {
      throw new BobjXi40Exception(e);
    }
  }

  public void exportInstance(BoSession session, String cuid, SAPKind kind, File file, EnmReportFormat format) throws BobjXi40Exception {
    // Fetches a view of the document straight from the report engine and writes it to the file.
    // XML output uses the data provider XML view, and every other format uses the binary document
    // view. The format check here must agree with the XMLView / BinaryView casts below.
    DocumentInformation docInfo = null;

    try {
      ReportEngine boRepEng = session.getReportEngine();
      RetrieveView viewRequest = null;
      ViewSupport viewSupport = ViewSupport.Factory.newInstance();

      // The output format is converted for the given document kind, so the same EnmReportFormat
      // may map to a different engine format per kind.
      viewSupport.setOutputFormat((OutputFormatType.Enum) FormatConvertUtil.getExportFormat(kind, format));

      if (format.equals(EnmReportFormat.XML)) {
        viewSupport.setViewType(ViewType.XML);
        viewSupport.setViewMode(ViewModeType.DATA_PROVIDER);
        viewRequest = RetrieveXMLView.Factory.newInstance();
      } else {
        viewSupport.setViewType(ViewType.BINARY);
        viewSupport.setViewMode(ViewModeType.DOCUMENT);
        viewRequest = RetrieveBinaryView.Factory.newInstance();
      }

      viewRequest.setViewSupport(viewSupport);

      RetrieveData retBOData = RetrieveData.Factory.newInstance();

      retBOData.setRetrieveView(viewRequest);

      // Only view data is requested, with no must-fill prompt info and no actions. This still
      // opens the document on the engine, so the finally block closes it with the returned
      // reference.
      docInfo = boRepEng.getDocumentInformation(cuid, null, null, null, retBOData);

      // Creates the file, or truncates it if it already exists.
      OutputStream outputStream = new FileOutputStream(file);

      if (format.equals(EnmReportFormat.XML)) {
        XmlObject xmlContent = ((XMLView) docInfo.getView()).getContent();

        xmlContent.save(outputStream);
      } else {
        byte[] binaryContent = ((BinaryView) docInfo.getView()).getContent();

        outputStream.write(binaryContent);
      }

      outputStream.close();
    } catch (BobjXi40ServerException e) {
      throw new BobjXi40Exception(e);
    } catch (AxisFault e) {
      throw new BobjXi40Exception(e);
    } catch (FileNotFoundException e) {
      throw new BobjXi40Exception(e);
    } catch (IOException e) {
      throw new BobjXi40Exception(e);
    } finally {
      if (docInfo != null) {
        closeDocument(session, docInfo.getDocumentReference());
      }
    }
  }

  /**
   * Checks the instance status once per second, with a first one-second wait before the first
   * check. It returns as soon as the status is COMPLETE or FAILURE and keeps polling for any other
   * status, such as pending or running. An interrupt during the wait is turned into a
   * BobjXi40Exception.
   */
  public ScheduleStatusEnum.Enum waitForCompletion(BoSession session, String instanceCUID)
      throws BobjXi40Exception {
    ScheduleStatusEnum.Enum status = null;

    while (true) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        throw new BobjXi40Exception(e);
      }

      // Reloads the instance through the finder on each pass, because the status changes on the
      // server and not on any local object.
      status = getInstanceStatus(session, instanceCUID);

      if (status == ScheduleStatusEnum.COMPLETE || status == ScheduleStatusEnum.FAILURE) {
        break;
      }
    }

    return status;
  }

  /**
   * Renames the instance only for a non-empty name; a null name fails the assertion, and an empty
   * name keeps the current one.
   */
  public void setInstanceName(InfoObject infoObject, String name) {
    Assert.isNotNull(name);

    if (!name.isEmpty()) {
      infoObject.setName(name);
    }
  }

  /**
   * Opens the document on the report engine and returns its prompt information. With lov true, it
   * asks for every list of values, refreshed, including those of must-fill prompts, and sends a
   * Refresh action so the lists are current. With lov false, no actions are sent and prompts come
   * back without their lists. The caller owns the returned document reference and must pass it to
   * closeDocument.
   */
  private DocumentInformation getDocumentInformation(BoSession session, String cuid, boolean lov) throws BobjXi40Exception {
    try {
      ReportEngine boRepEng = session.getReportEngine();
      RetrieveMustFillInfo boMustFill = RetrieveMustFillInfo.Factory.newInstance();
      RetrievePromptsInfo promptInfo = boMustFill.addNewRetrievePromptsInfo();
      Action[] actions = null;

      if (lov) {
        promptInfo.setPromptLOVRetrievalMode(PromptLOVRetrievalMode.ALL);
        promptInfo.setRefreshReturnedLOVs(true);
        promptInfo.setReturnLOVOnMustFillPrompts(true);

        actions = new Action[1];

        actions[0] = Refresh.Factory.newInstance();
      }

      DocumentInformation documentInformation = boRepEng.getDocumentInformation(cuid, boMustFill, actions, null, null);

      return documentInformation;
    } catch (BobjXi40ServerException e) {
      throw new BobjXi40Exception(e);
    } catch (AxisFault e) {
      throw new BobjXi40Exception(e);
    }
  }

  /**
   * Sends a single Close action for an opened document reference through the same
   * getDocumentInformation entry point used to open it. Server and transport faults are wrapped in
   * BobjXi40Exception.
   */
  private void closeDocument(BoSession session, String documentReference) throws BobjXi40Exception {
    try {
      // Get the reference to the reportEngine object
      ReportEngine boRepEng = session.getReportEngine();

      // Build a single Close action
      Action[] actions = new Action[1];

      actions[0] = Close.Factory.newInstance();

      // Apply the Close action to the referenced document
      boRepEng.getDocumentInformation(documentReference, null, actions, null, null);
    } catch (BobjXi40ServerException e) {
      throw new BobjXi40Exception(e);
    } catch (AxisFault e) {
      throw new BobjXi40Exception(e);
    }
  }

  /**
   * Loads the instance by CUID and reads the status from its kind-specific scheduling info. Web
   * Intelligence, Crystal, Excel, PDF, RTF, text and publication instances are handled, which
   * covers the output kinds a run can produce; any other kind raises a RuntimeException.
   */
  private ScheduleStatusEnum.Enum getInstanceStatus(BoSession session, String cuid) throws BobjXi40Exception {
    InfoObject instance = finder.findByCuid(session, cuid);
    ScheduleStatusEnum.Enum status = null;

    if (instance.getKind().equals(CeKindEnum.WEBI.toString())) {
      status = ((Webi) instance).getSchedulingInfo().getStatus();
    } else if (instance.getKind().equals(CeKindEnum.CRYSTAL_REPORT.toString())) {
      status = ((CrystalReport) instance).getSchedulingInfo().getStatus();
    } else if (instance.getKind().equals(CeKindEnum.EXCEL.toString())) {
      status = ((Excel) instance).getSchedulingInfo().getStatus();
    } else if (instance.getKind().equals(CeKindEnum.PDF.toString())) {
      status = ((Pdf) instance).getSchedulingInfo().getStatus();
    } else if (instance.getKind().equals(CeKindEnum.RTF.toString())) {
      status = ((Rtf) instance).getSchedulingInfo().getStatus();
    } else if (instance.getKind().equals(CeKindEnum.TXT.toString())) {
      status = ((Txt) instance).getSchedulingInfo().getStatus();
    } else if (instance.getKind().equals(CeKindEnum.PUBLICATION.toString())) {
      status = ((Publication) instance).getSchedulingInfo().getStatus();
    } else {
      throw new RuntimeException("Document Kind => " + instance.getKind() + " not supported");
    }

    return status;
  }

  /**
   * Expands each SAPPromptValue Variable into a string in the set's iteration order. That order
   * follows insertion for a LinkedHashSet but not for a HashSet, and applyCrystalParameters relies
   * on it to read the first two values as minimum and maximum. An expansion failure propagates as
   * AgileException.
   */
  private String[] getStringArray(Set<SAPPromptValue> promptValues)
      throws AgileException {
    String[] returnValue = new String[promptValues.size()];
    int i = 0;

    for (SAPPromptValue promptValue : promptValues) {
      returnValue[i] = promptValue.getPromptValue().expand();

      i++;
    }

    return returnValue;
  }

  /**
   * Opens the document with lists of values. When the engine says prompts must be filled, builds
   * one wrapper per prompt with its name, flags, list-of-values rows and default values. Otherwise
   * it returns an empty list. The document is closed in the finally block even when building
   * fails.
   */
  private List<SAPPromptWrapper> getWebiPrompts(BoSession session, Webi webi) throws AgileException {
    DocumentInformation boDocInfo = null;

    try {
      List<SAPPromptWrapper> sapPromptWrappers = new ArrayList<>();

      boDocInfo = getDocumentInformation(session, webi.getCUID(), true);

      // When the document has no must-fill prompts, the result is an empty list, even if the
      // document declares optional prompts.
      if (boDocInfo.getMustFillPrompts()) {
        // Retrieve the information for the prompts
        PromptInfo[] boPromptInfo = boDocInfo.getPromptInfoArray();

        for (int i = 0; i < boPromptInfo.length; i++) {
          PromptInfo srcPrompt = boPromptInfo[i];
          SAPPromptWrapper sapPromptWrapper = new SAPPromptWrapper();
          SAPPrompt sapPrompt = new SAPPrompt();

          sapPromptWrapper.setPrompt(sapPrompt);

          sapPrompt.setName(srcPrompt.getName());
          sapPromptWrapper.setHasLOV(srcPrompt.getHasLOV());
          sapPromptWrapper.setAllowMultiValues(srcPrompt.getAllowMultiValues());
          // The engine's constrained flag is stored as "editing disallowed": the user may only
          // pick values from the list.
          sapPromptWrapper.setIsEditingDisallowed(srcPrompt.getConstrained());

          // A HashSet, so the default values lose their server order when read back.
          Set<SAPPromptValue> sapPromptValues = new HashSet<>();

          if (srcPrompt.getHasLOV()) {
            LOV lov = srcPrompt.getLOV();
            // The number of header columns, kept so that each LOV row built below can be matched
            // to its headers.
            sapPromptWrapper.setHeaderCount(lov.getHeaderArray().length);

            Value[] lovValuesArray = lov.getValuesArray();
            List<LOVInformation> lovInfoArray = new ArrayList<>();

            // Each LOV row becomes one LOVInformation holding that row's columns in their server
            // order.
            for (int k = 0; k < lovValuesArray.length; k++) {
              Value lovValue = lovValuesArray[k];
              LOVInformation lovInfo = new LOVInformation();

              for (String column : lovValue.getColumnsArray()) {
                lovInfo.add(column);
              }

              lovInfoArray.add(lovInfo);
            }

            sapPromptWrapper.setLOVInformation(lovInfoArray);
          }

          com.businessobjects.dsws.reportengine.PromptValue[] values = srcPrompt.getDefaultValuesArray();

          for (int j = 0; j < values.length; j++) {
            // The cast assumes every default value is discrete; any other PromptValue subtype
            // raises ClassCastException.
            DiscretePromptValue value = (DiscretePromptValue) values[j];
            SAPPromptValue sapPromptValue = new SAPPromptValue();

            sapPromptValue.setPromptValue(new Variable(value.getValue()));
            sapPromptValues.add(sapPromptValue);
          }

          sapPrompt.setPromptValues(sapPromptValues);

          sapPromptWrappers.add(sapPromptWrapper);
        }
      }

      return sapPromptWrappers;
    } finally {
      if (boDocInfo != null) {
        closeDocument(session, boDocInfo.getDocumentReference());
      }
    }
  }

  /**
   * Builds one wrapper per Crystal report parameter from the processing info held on the
   * CrystalReport object, with no report-engine call and no document to close. The current values
   * become the prompt values, and a range parameter is flagged and flattened into minimum/maximum
   * pairs.
   */
  private List<SAPPromptWrapper> getCrystalPrompts(BoSession session, CrystalReport cr) throws AgileException {
    List<SAPPromptWrapper> sapPromptWrappers = new ArrayList<>();
    ReportProcessingInfo procInfo = cr.getPluginProcessingInterface();
    ReportParameter[] repParams = procInfo.getReportParameters().getParametersArray();

    for (int i = 0; i < repParams.length; i++) {
      ReportParameter reportParameter = repParams[i];
      SAPPromptWrapper sapPromptWrapper = new SAPPromptWrapper();
      SAPPrompt sapPrompt = new SAPPrompt();

      sapPromptWrapper.setPrompt(sapPrompt);
      sapPrompt.setName(reportParameter.getParameterName());

      // A LinkedHashSet, which keeps insertion order so that each range stays minimum then
      // maximum, the order applyCrystalParameters reads back.
      Set<SAPPromptValue> sapPromptValues = new LinkedHashSet<>();
      PromptValue[] promptValues = reportParameter.getCurrentValues().getCurrentValueArray();
      boolean hasRange = false;

      // check if prompt has range
      ReportParameterOptions paramOptions = reportParameter.getReportParameterOptions();
      ReportParameterOptionEnum.Enum[] paramOptionsArray = paramOptions.getReportParameterOptionArray();

      for (int optionIndex = 0; optionIndex < paramOptionsArray.length; optionIndex++) {
        if (ReportParameterOptionEnum.HAS_RANGE_VALUES.equals(paramOptionsArray[optionIndex])) {
          hasRange = true;
          // The flag is set only when the option is present, so parameters without range options
          // keep the wrapper's default.
          sapPromptWrapper.setHasRangeValue(hasRange);
        }
      }

      for (int j = 0; j < promptValues.length; j++) {
        SAPPromptValue sapPromptValue = new SAPPromptValue();

        // Each range value adds two entries; for example, a range of 5 to 9 gives prompt values
        // [5, 9], and two ranges give four entries in order.
        if (hasRange) {
          sapPromptValue.setPromptValue(new Variable(promptValues[j].getMinimumValue().getData()));
          sapPromptValues.add(sapPromptValue);
          sapPromptValue = new SAPPromptValue();
          sapPromptValue.setPromptValue(new Variable(promptValues[j].getMaximumValue().getData()));
          sapPromptValues.add(sapPromptValue);
        } else {
          sapPromptValue.setPromptValue(new Variable(promptValues[j].getData()));
          sapPromptValues.add(sapPromptValue);
        }
      }

      sapPrompt.setPromptValues(sapPromptValues);

      sapPromptWrappers.add(sapPromptWrapper);
    }

    return sapPromptWrappers;
  }

  /**
   * Writes a scheduled instance's file to disk through the BI platform chunked download. It starts
   * a download at offset 0 and writes each chunk as it arrives, moving to the next reference
   * position until the end-of-file flag is set. The download is then finished. The exportFormat
   * argument plays no part; the bytes are written as the server stores them.
   */
  public void downloadInstance(BoSession session, String instanceCUID, File file, EnmReportFormat exportFormat) throws BobjXi40Exception {
    try {
      String downloadID = session.getBIPlatform().startSingleDownload(instanceCUID, 0, null);
      DownloadStatus status = session.getBIPlatform().downloadFile(downloadID, 0L);

      // Returns false without error when the file already exists; the stream below truncates it
      // anyway.
      file.createNewFile();

      FileOutputStream fileOutputStream = new FileOutputStream(file);

      fileOutputStream.write(status.getBinaryData());

      // The first chunk was already written above, so the loop fetches only the chunks after it,
      // starting from the position that chunk reported.
      while (!status.getEndOfFile()) {
        status = session.getBIPlatform().downloadFile(
            downloadID, status.getNextReferencePosition());
        fileOutputStream.write(status.getBinaryData());
      }

      fileOutputStream.close();
      // Ends the download session on the platform once every chunk has been written and the file
      // is closed.
      session.getBIPlatform().finishDownload(downloadID);
    } catch (AxisFault e) {
      throw new BobjXi40Exception(e);
    } catch (BobjXi40ServerException e) {
      throw new BobjXi40Exception(e);
    } catch (IOException e) {
      throw new BobjXi40Exception(e);
    }
  }
}
