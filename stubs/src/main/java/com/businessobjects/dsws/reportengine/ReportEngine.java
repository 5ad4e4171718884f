/*
 * In-process stand-in for com.businessobjects.dsws.reportengine.ReportEngine of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.reportengine;

import com.businessobjects.dsws.Connection;
import com.businessobjects.dsws.ConnectionState;
import com.businessobjects.dsws.InProcessServer;
import com.businessobjects.dsws.InProcessServer.PromptDefinition;

import java.util.List;
import java.util.Properties;

import org.apache.axis2.AxisFault;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

/** The report-engine service: opens documents and instances, returns prompts and views, closes them. */
public class ReportEngine {

    private final ConnectionState state;

    public ReportEngine(Connection connection, ConnectionState state) throws AxisFault {
        InProcessServer.checkEndpoint(connection, "ReportEngine");
        if (state == null) {
            throw new AxisFault("Not logged on.");
        }
        this.state = state;
    }

    /**
     * With a Close action: closes the referenced document. Otherwise opens the document or instance that
     * the CUID (or open reference) names and answers its reference and data providers; its prompts when
     * mustFill is given (with lists of values when asked); a view when retrieveData asks for one.
     * The navigation argument is not used.
     */
    public DocumentInformation getDocumentInformation(String reference, RetrieveMustFillInfo mustFill,
            Action[] actions, Object navigation, RetrieveData retrieveData) throws AxisFault {
        DocumentInformation information = new DocumentInformation();
        if (actions != null) {
            for (Action action : actions) {
                if (action instanceof Close) {
                    InProcessServer.close(this.state, reference);
                    information.documentReference = reference;
                    return information;
                }
            }
        }
        String documentReference = InProcessServer.open(this.state, reference);
        information.documentReference = documentReference;
        try {
            Properties document = InProcessServer.document(this.state, documentReference);
            List<String[]> dataProviders = InProcessServer.dataProviders(document);
            information.dataProviderInfos = new DataProviderInfo[dataProviders.size()];
            for (int i = 0; i < dataProviders.size(); i++) {
                information.dataProviderInfos[i] = new DataProviderInfo(dataProviders.get(i)[0], dataProviders.get(i)[1]);
            }
            if (mustFill != null) {
                information.promptInfos = prompts(document, mustFill.promptsInfo);
                information.mustFillPrompts = information.promptInfos.length > 0;
            }
            if (retrieveData != null && retrieveData.retrieveView != null) {
                information.view = view(documentReference, retrieveData.retrieveView);
            }
            return information;
        } catch (AxisFault fault) {
            InProcessServer.close(this.state, documentReference);
            throw fault;
        }
    }

    private static PromptInfo[] prompts(Properties document, RetrievePromptsInfo asked) {
        // Only these two of the three RetrievePromptsInfo settings are read. refreshReturnedLOVs
        // is ignored, so lists come back as the in-process document stores them, whereas the SDK's
        // server refreshes them first when that flag is set.
        boolean withLov = asked != null && (asked.promptLOVRetrievalMode == PromptLOVRetrievalMode.ALL
                || asked.returnLOVOnMustFillPrompts);
        List<PromptDefinition> definitions = InProcessServer.prompts(document);
        PromptInfo[] prompts = new PromptInfo[definitions.size()];
        for (int i = 0; i < prompts.length; i++) {
            PromptDefinition definition = definitions.get(i);
            List<String> lov = InProcessServer.listOfValues(document, definition);
            PromptInfo prompt = new PromptInfo();
            prompt.name = definition.name;
            prompt.dataProviderIDs = definition.dataProviders.toArray(new String[0]);
            prompt.hasLOV = !lov.isEmpty();
            prompt.allowMultiValues = definition.multi;
            prompt.constrained = definition.constrained;
            if (withLov && prompt.hasLOV) {
                Value[] rows = new Value[lov.size()];
                for (int j = 0; j < rows.length; j++) {
                    rows[j] = new Value(new String[] { lov.get(j) });
                }
                prompt.lov = new LOV(new String[] { definition.column == null ? definition.name : definition.column }, rows);
            }
            prompt.defaultValues = new PromptValue[definition.values.size()];
            for (int j = 0; j < prompt.defaultValues.length; j++) {
                prompt.defaultValues[j] = new DiscretePromptValue(definition.values.get(j));
            }
            prompts[i] = prompt;
        }
        return prompts;
    }

    private View view(String documentReference, RetrieveView asked) throws AxisFault {
        // The view mode on the view support is never read, so a DataProvider view and a Document
        // view of one document come out alike, unlike the SDK's server, which shapes the view by
        // its mode.
        ViewSupport support = asked.viewSupport;
        if (support == null) {
            throw new AxisFault("The view asked for has no view support.");
        }
        if (asked instanceof RetrieveXMLView) {
            if (support.viewType != ViewType.XML) {
                throw new AxisFault("An XML view needs view type XML.");
            }
            try {
                return new XMLView(XmlObject.Factory.parse(InProcessServer.renderXml(this.state, documentReference)));
            } catch (XmlException e) {
                throw new AxisFault("The XML view could not be built: " + e.getMessage(), e);
            }
        }
        if (support.viewType != ViewType.BINARY) {
            throw new AxisFault("A binary view needs view type Binary.");
        }
        String family;
        if (support.outputFormat == OutputFormatType.PDF) {
            family = InProcessServer.PDF;
        } else if (support.outputFormat == OutputFormatType.EXCEL) {
            family = InProcessServer.EXCEL;
        } else if (support.outputFormat == OutputFormatType.RTF) {
            family = InProcessServer.RTF;
        } else {
            throw new AxisFault("A binary view needs an output format.");
        }
        return new BinaryView(InProcessServer.render(this.state, documentReference, family));
    }
}
