/*
 * Models a scheduled report task on a SAP Business Objects XI 4.0 server: a source document path,
 * the format of the instance to produce, the kind of document, one output path variable per export
 * format, a configuration reference and a set of prompts. Each export path setter also records its
 * variable in a per-format map, which getPath(format), getExportFormats and validate read, so
 * paths must go through the setters to be seen there. duplicate shares variables with the source,
 * and clone gets its own prompt set and format map. The export, diff/patch and marshalling hooks
 * rebuild prompts or resolve the configuration by uuid. getAdapter supplies a property tree or a
 * reporting processor built on the task.
 */
package com.zendenia.bobjxi40.bo;

import com.zendenia.bobjxi40.ITaskBobjXi40Visitor;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.bobjxi40.enumeration.EnmReportFormat;
import com.zendenia.bobjxi40.enumeration.Enms;
import com.zendenia.bobjxi40.processor.SAPBI4ReportingProcessor;
import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.processor.IProcessor;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.IVariableProtected;
import com.zendenia.core.variable.Variable;
import com.zendenia.core.variable.VariableProtected;
import com.zendenia.util.Assert;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.VariableUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Represents a SAP Business Objects XI 4.0 task
 *
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TaskBobjXi40 extends TaskImplementation {

	public static final String ID = "TaskBobjXi40";
	
	 
	/**
	 * Location of the report on the server; validate rejects an empty or null value here.
	 */
	private IVariable path;
	/**
	 * Format of the instance the server produces; validate checks it against the formats allowed
	 * for documentKind. Both default to WEBI.
	 */
	private EnmReportFormat instanceFormat = EnmReportFormat.WEBI;
	private EnmReportFormat documentKind = EnmReportFormat.WEBI;
	/**
	 * Per-format view of the export path variables, filled only by the export path setters. The
	 * constructor assigns fields directly, so a new task starts with an empty map. With
	 * property-based XML access, unmarshalled paths reach it through the setters.
	 */
	private transient Map<EnmReportFormat, IVariable> exportFormat = new HashMap<EnmReportFormat, IVariable>();
	private IVariable excelPath;
	private IVariable excelDataOnlyPath;
	/**
	 * The PDF path is the only export path held as a protected variable, which is why
	 * setPath(format, path) casts for PDF.
	 */
	private IVariableProtected pdfPath;
	private IVariable rtfPath;
	private IVariable rtfEditablePath;
	private IVariable textPlainPath;
	private IVariable textPaginatedPath;
	private IVariable textTabSeparatedPath;
	private IVariable textCharSeparatedPath;
	private IVariable csvPath;
	private IVariable xmlPath;
	/**
	 * Not created by the constructor, so it stays null until set.
	 */
	private IVariable instanceName;
	/**
	 * Written to XML as a uuid reference; preMarshall, postUnmarshall and fixReferences keep this
	 * link resolvable.
	 */
	private ObjConfigurationBobjXi40 configuration;
	/**
	 * addPrompt and removePrompt keep each prompt's task link in step with membership of this set.
	 */
	private Set<SAPPrompt> prompts = new HashSet<SAPPrompt>();


	/**
	 * Default constructor
	 */
	public TaskBobjXi40() {
		// Every path variable except instanceName starts as an empty variable, so the getters
		// return non-null until a caller sets null.
		path = new Variable();
		excelPath = new Variable();
		excelDataOnlyPath = new Variable();
		pdfPath = new VariableProtected();
		rtfPath = new Variable();
		rtfEditablePath = new Variable();
		textPlainPath = new Variable();
		textPaginatedPath = new Variable();
		textTabSeparatedPath = new Variable();
		textCharSeparatedPath = new Variable();
		csvPath = new Variable();
		xmlPath = new Variable();
	}

	/**
	 *Constructor with parameters
	 *
	 */
	public TaskBobjXi40(IConnection repository) {
		// Runs the default constructor first so the path variables exist before the repository is
		// attached.
		this();
		setRepository(repository);
	}

	public EnmType getObjType() {
		return Enms.TASK_BOBJ_XI_40;
	}

	/**
	 * Copies configuration, path and the export paths by reference, so both tasks share the same
	 * variable objects. Instance name and prompts are not copied.
	 */
	public void duplicateFromTask(TaskImplementation source)
			throws AgileException {
		// Only another TaskBobjXi40 can be copied; any other implementation, or null, falls
		// through to the exception.
		if (source instanceof TaskBobjXi40) {
			TaskBobjXi40 sourceBobj40 = (TaskBobjXi40) source;
			setConfiguration(sourceBobj40.getConfiguration());
			setPath(sourceBobj40.getPath());
			setInstanceFormat(sourceBobj40.getInstanceFormat());
			setDocumentKind(sourceBobj40.getDocumentKind());
			// Export paths go through their setters so this task's format map gains an entry for
			// each of them.
			setExcelPath(sourceBobj40.getExcelPath());
			setExcelDataOnlyPath(sourceBobj40.getExcelDataOnlyPath());
			setPdfPath(sourceBobj40.getPdfPath());
			setRtfPath(sourceBobj40.getRtfPath());
			setRtfEditablePath(sourceBobj40.getRtfEditablePath());
			setTextPlainPath(sourceBobj40.getTextPlainPath());
			setTextPaginatedPath(sourceBobj40.getTextPaginatedPath());
			setTextTabSeparatedPath(sourceBobj40.getTextTabSeparatedPath());
			setTextCharSeparatedPath(sourceBobj40.getTextCharSeparatedPath());
			setCsvPath(sourceBobj40.getCsvPath());
			setXmlPath(sourceBobj40.getXmlPath());
		}
		else
			throw new AgileException("Cannot duplicate argument. Invalid type.");
		
	}

	public <T extends TaskImplementation> T duplicate() throws AgileException {
		
		// Built with the default constructor, so no repository is attached to the copy.
		TaskBobjXi40 dup = new TaskBobjXi40();
		dup.duplicateFromTask(this);
		return (T) dup;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=1)
	public IVariable getPath() {
		return path;
	}

	/**
	 * Setting the main path does not touch the export format map, since the main path is not an
	 * export format.
	 */
	public void setPath(IVariable path) {
		this.path = path;
	}

	@ExposedProperty(order=2)
	public EnmReportFormat getInstanceFormat() {
		return instanceFormat;
	}

	public void setInstanceFormat(EnmReportFormat format) {
		this.instanceFormat = format;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=3)
	public IVariable getExcelPath() {
		return excelPath;
	}

	public void setExcelPath(IVariable excelPath) {
		// Records the variable under EXCEL before storing it; every export setter follows this
		// pattern, so even a null argument creates a map entry holding null.
		exportFormat.put(EnmReportFormat.EXCEL, excelPath);
		this.excelPath = excelPath;
	}
	
	@XmlElement(type=Variable.class)
	@ExposedProperty(order=4)
	public IVariable getExcelDataOnlyPath() {
		return excelDataOnlyPath;
	}

	public void setExcelDataOnlyPath(IVariable excelDataOnlyPath) {
		exportFormat.put(EnmReportFormat.EXCEL_DATA_ONLY, excelDataOnlyPath);
		this.excelDataOnlyPath = excelDataOnlyPath;
	}

	@XmlElement(type=VariableProtected.class)
	@ExposedProperty(order=5)
	public IVariableProtected getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(IVariableProtected pdfPath) {
		exportFormat.put(EnmReportFormat.PDF, pdfPath);
		this.pdfPath = pdfPath;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=6)
	public IVariable getRtfPath() {
		return rtfPath;
	}

	public void setRtfPath(IVariable rtfPath) {
		exportFormat.put(EnmReportFormat.RTF, rtfPath);
		this.rtfPath = rtfPath;
	}
	
	@XmlElement(type=Variable.class)
	@ExposedProperty(order=7)
	public IVariable getRtfEditablePath() {
		return rtfEditablePath;
	}

	public void setRtfEditablePath(IVariable rtfEditablePath) {
		exportFormat.put(EnmReportFormat.RTF_EDITABLE, rtfEditablePath);
		this.rtfEditablePath = rtfEditablePath;
	}
	
	@XmlElement(type=Variable.class)
	@ExposedProperty(order=8)
	public IVariable getTextPlainPath() {
		return textPlainPath;
	}

	public void setTextPlainPath(IVariable textPlainPath) {
		exportFormat.put(EnmReportFormat.TEXT_PLAIN, textPlainPath);
		this.textPlainPath = textPlainPath;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=9)
	public IVariable getTextPaginatedPath() {
		return textPaginatedPath;
	}

	public void setTextPaginatedPath(IVariable textPaginatedPath) {
		exportFormat.put(EnmReportFormat.TEXT_PAGINATED, textPaginatedPath);
		this.textPaginatedPath = textPaginatedPath;
	}
	
	@XmlElement(type=Variable.class)
	@ExposedProperty(order=10)
	public IVariable getTextTabSeparatedPath() {
		return textTabSeparatedPath;
	}

	public void setTextTabSeparatedPath(IVariable textTabSeparatedPath) {
		exportFormat.put(EnmReportFormat.TEXT_TAB_SEPARATED, textTabSeparatedPath);
		this.textTabSeparatedPath = textTabSeparatedPath;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=11)
	public IVariable getTextCharSeparatedPath() {
		return textCharSeparatedPath;
	}


	public void setTextCharSeparatedPath(IVariable textCharSeparatedPath) {
		exportFormat.put(EnmReportFormat.TEXT_CHAR_SEPARATED, textCharSeparatedPath);
		this.textCharSeparatedPath = textCharSeparatedPath;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=12)
	public IVariable getCsvPath() {
		return csvPath;
	}


	public void setCsvPath(IVariable csvPath) {
		exportFormat.put(EnmReportFormat.TEXT_CSV, csvPath);
		this.csvPath = csvPath;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=13)
	public IVariable getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(IVariable xmlPath) {
		exportFormat.put(EnmReportFormat.XML, xmlPath);
		this.xmlPath = xmlPath;
	}

	@XmlElement(type=Variable.class)
	@ExposedProperty(order=14)
	public IVariable getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(IVariable instanceName) {
		this.instanceName = instanceName;
	}
	
	@ExposedProperty(order=15)
	public EnmReportFormat getDocumentKind() {
		return documentKind;
	}

	public void setDocumentKind(EnmReportFormat documentKind) {
		this.documentKind = documentKind;
	}

	/**
	 * Sets the path variable contained in the parameter for the export Format specified
	 */
	public void setPath(EnmReportFormat format, IVariable path){
		// At most one branch can match; a null or unlisted format changes nothing. For PDF the
		// variable must be an IVariableProtected or the cast throws ClassCastException.
		if (EnmReportFormat.EXCEL.equals(format))
			setExcelPath(path);
		if (EnmReportFormat.EXCEL_DATA_ONLY.equals(format))
			setExcelDataOnlyPath(path);
		if (EnmReportFormat.PDF.equals(format))
			setPdfPath((IVariableProtected)path);
		if (EnmReportFormat.RTF.equals(format))
			setRtfPath(path);
		if (EnmReportFormat.RTF_EDITABLE.equals(format))
			setRtfEditablePath(path);
		if (EnmReportFormat.TEXT_PLAIN.equals(format))
			setTextPlainPath(path);
		if (EnmReportFormat.TEXT_PAGINATED.equals(format))
			setTextPaginatedPath(path);
		if (EnmReportFormat.TEXT_TAB_SEPARATED.equals(format))
			setTextTabSeparatedPath(path);
		if (EnmReportFormat.TEXT_CHAR_SEPARATED.equals(format))
			setTextCharSeparatedPath(path);
		if (EnmReportFormat.TEXT_CSV.equals(format))
			setCsvPath(path);
		if (EnmReportFormat.XML.equals(format))
			setXmlPath(path);
	}
	
	/**
	 * Returns the expanded path associated to the specified export format.
	 * @param format the format for which the path is returned
	 * @return a <code>String</code> with the expanded path.
	 */
	public String getPath(EnmReportFormat format) {
		// Reads from the format map, so it only finds paths that were stored through the setters.
		return getExportFormatMap().get(format).expand();
	}

	/**
	 * Written as an ID reference attribute rather than a nested element.
	 */
	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public ObjConfigurationBobjXi40 getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(ObjConfigurationBobjXi40 configuration) {
		this.configuration = configuration;
	}

    /**
     * Prompts are nested under a wrapper element, one prompt element each; diff covers them
     * through its explicit prompts entry.
     */
    @XmlElementWrapper
    @XmlElement(name="prompt")
	@DiffExcluded
	public Set<SAPPrompt> getPrompts() {
		return this.prompts;
	}

	public void setPrompts(Set<SAPPrompt> prompts) {
		this.prompts = prompts;
	}

	/**
	 * Adds a new prompt to the task. Sets the task on the prompt
     *
	 * @param prompt the prompt to add
	 */
	public void addPrompt(SAPPrompt prompt){
		// The null check runs before the set is touched, so a null prompt never enters the
		// collection.
		Assert.isNotNull(prompt);
		this.prompts.add(prompt);
		// Because prompts is a set, adding a prompt already present leaves one entry, but its task
		// link is still set again.
		prompt.setTask(this);
	}
	
	/**
	 * Removes a prompt from the task and sets a null task in the prompt. It does not verify if the prompt
	 * actually exists or it does not.
     *
	 * @param prompt the prompt to delete
	 */
	public void removePrompt(SAPPrompt prompt){
		Assert.isNotNull(prompt);
		this.prompts.remove(prompt);
		prompt.setTask(null);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields one by one, so without the next two lines the clone would
		// share the prompt set and format map with this task. The prompts and variables inside are
		// still shared, and each prompt's task still points at this task.
		TaskBobjXi40 clone = (TaskBobjXi40) super.clone();
		//own copy of the prompts collection
		clone.prompts = new HashSet<SAPPrompt>(prompts);
		clone.exportFormat = new HashMap<EnmReportFormat, IVariable>(exportFormat);
		return clone;
	}

	@Override
	public List<IVariable> retrieveAllVariables() {
		// Order: inherited variables, main path, the eleven export paths in declaration order,
		// instance name, then each prompt value variable. instanceName may be null and is added as
		// it is.
		List<IVariable> variables = super.retrieveAllVariables();
		variables.add(path);
		variables.add(excelPath);
		variables.add(excelDataOnlyPath);
		variables.add(pdfPath);
		variables.add(rtfPath);
		variables.add(rtfEditablePath);
		variables.add(textPlainPath);
		variables.add(textPaginatedPath);
		variables.add(textTabSeparatedPath);
		variables.add(textCharSeparatedPath);
		variables.add(csvPath);
		variables.add(xmlPath);
		variables.add(instanceName);
		//all prompt values are variables
		for(SAPPrompt prompt : getPrompts()) {
			for (SAPPromptValue pv : prompt.getPromptValues()) {
				variables.add(pv.getPromptValue());
			}
		}
		return variables;
	}

    @Override
    public void initialize() {
        // After the inherited initialization, the prompt set is read through size() so it is
        // loaded now; the count itself is discarded.
        super.initialize();

        //prompt associated with the taskBobjxi40
        getPrompts().size();
    }

    @Override
    public void initializeAll() {
        // Goes deeper than initialize: reads the configuration's name and categories when one is
        // set, and each prompt's values and categories, discarding every result.
        super.initializeAll();

        if(getConfiguration() != null) {
            getConfiguration().getName();
            getConfiguration().getCategories().size();
        }

        for(SAPPrompt prompt : getPrompts()) {
            prompt.getPromptValues().size();
            prompt.getCategories().size();
        }
    }

	/**
	 * Sets prompt into a new set of detached objects, and promptValue into new set of detached objects
	 */
	@Override
	public void fixDependenciesIssuesDuringExport(AgileEntity source) {
		super.fixDependenciesIssuesDuringExport(source);
		// Assumes source is a TaskBobjXi40; any other type fails this cast after the inherited fix
		// has already run.
		TaskBobjXi40 sourceTask = (TaskBobjXi40) source;
		// Clearing first means this task ends with one new prompt per source prompt and none of
		// its earlier ones.
		getPrompts().clear();
		for(SAPPrompt sp :  sourceTask.getPrompts()) {
			SAPPrompt np = new SAPPrompt();
			np.setName(sp.getName());
			np.setTask(this);

            // New value objects carry the source value's name and prompt reference and reuse the
            // same variable object, so values are not deep-copied.
            for(SAPPromptValue sv : sp.getPromptValues()) {
                SAPPromptValue nv = new SAPPromptValue();
                nv.setName(sv.getName());
                nv.setPrompt(sv.getPrompt());
                nv.setPromptValue(sv.getPromptValue());
                np.addPromptValue(nv);
            }

            // Added only after its values are attached, so the prompt enters the set complete.
            addPrompt(np);
		}
	}


	/**
	 * @see com.zendenia.core.executionUnit.bo.TaskImplementation#accept(com.zendenia.core.IVisitor)
     * @param visitor the entyty vistitor
	 */
	public void accept(IVisitor visitor) throws AgileException {
		// Visitors that do not implement the SAP BI 4 visitor interface are ignored without error.
		if(visitor instanceof ITaskBobjXi40Visitor)
			((ITaskBobjXi40Visitor)visitor).visitTaskBobjXi40(this);
	}

    public Set<EnmReportFormat> getExportFormats(){
		// Returns the live key set, so removing a format from it also drops that format's path
		// from the map.
		return exportFormat.keySet();
    }

	public Map<EnmReportFormat, IVariable> getExportFormatMap(){
		return exportFormat;
	}

	/**
	 * @see com.zendenia.core.executionUnit.bo.TaskImplementation#validate()
	 */
	public void validate() throws AgileValidationException {
		// Checks run in order: the main path must be non-empty, and the instance format must be
		// non-null and allowed for the document kind. The export paths are checked last.
		Assert.isTrue(!VariableUtil.isEmptyOrNull(getPath()), "The path for a TaskBobjXi40 should not be empty");
		Assert.isNotNull(getInstanceFormat(), "Expected format value should not be null");
        if(!EnmReportFormat.getAllowedInstanceFormats(getDocumentKind()).contains(getInstanceFormat()))
            throw new AgileValidationException("This format on SAP Business Objects server is not valid. Should be Webi or Crystal Reports: "+getInstanceFormat());

        // Only formats present in the map are checked, and entries with an empty or null variable
        // are skipped. For example, a non-empty CSV path set through setCsvPath fails here when
        // TEXT_CSV is not among the export formats allowed for documentKind.
        for(EnmReportFormat format : exportFormat.keySet())
            if(!VariableUtil.isEmptyOrNull(exportFormat.get(format)) && format != null && !EnmReportFormat.getAllowedExportFormats(getDocumentKind()).contains(format))
                throw new AgileValidationException("The schedule format and the required export format path are not consistent (PDF/XLS)");
	}

	/**
     * @return always false
	 */
	@XmlTransient
	@DiffExcluded
	public boolean isCancelable() {
		return false;
	}
	
	/**
	 * @see com.zendenia.core.runtime.AgilePersistentEntity#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// Builds a property wrapper for the task, with child references for the configuration when
		// one is set and for each prompt's own wrapper.
		if(adapter == PropertyWrapper.class) {
			PropertyWrapper wrapper = DefaultEntityProperties.newPropertyWrapper("Implementation", this);
			if(getConfiguration() != null) {
				wrapper.addReference(DefaultEntityProperties.newPropertyWrapper("Configuration", getConfiguration()));
			}

			for(SAPPrompt prompt : getPrompts())
				wrapper.addReference((PropertyWrapper)prompt.getAdapter(adapter));

			return wrapper;
		}
		else if (adapter == IProcessor.class){
			// Each call builds a new processor on this task; any other adapter type gets null.
			return new SAPBI4ReportingProcessor(this);
		}
		return null;
	}

	@Override
	public <T extends TaskImplementation> void diff(T entity, Set<String> properties, Map<String, Diff> map)  {
		// Each call below records a change under its key when the source and this task differ;
		// patch checks keys by name, so a key must match there for the change to be applied.
		super.diff(entity, properties, map);

		TaskBobjXi40 source = (TaskBobjXi40) entity;
		CoreDiffUtil.diff("configuration", properties, map, source.getConfiguration(), getConfiguration());
		CoreDiffUtil.diff("csvPath", properties, map, source.getCsvPath(), getCsvPath());
		CoreDiffUtil.diff("excelDataOnlyPath", properties, map, source.getExcelDataOnlyPath(), getExcelDataOnlyPath());
		CoreDiffUtil.diff("excelPath", properties, map, source.getExcelPath(), getExcelPath());
		CoreDiffUtil.diff("formatOnBobj", properties, map, source.getInstanceFormat(), getInstanceFormat());
		CoreDiffUtil.diff("instanceName", properties, map, source.getInstanceName(), getInstanceName());
		CoreDiffUtil.diff("path", properties, map, source.getPath(), getPath());
		CoreDiffUtil.diff("pdfPath", properties, map, source.getPdfPath(), getPdfPath());
		CoreDiffUtil.diff("rtfEditablePath", properties, map, source.getRtfEditablePath(), getRtfEditablePath());
		CoreDiffUtil.diff("rtfPath", properties, map, source.getRtfPath(), getRtfPath());
		CoreDiffUtil.diff("textCharSeparatedPath", properties, map, source.getTextCharSeparatedPath(), getTextCharSeparatedPath());
		CoreDiffUtil.diff("textPaginatedPath", properties, map, source.getTextPaginatedPath(), getTextPaginatedPath());
		CoreDiffUtil.diff("textPlainPath", properties, map, source.getTextPlainPath(), getTextPlainPath());
		CoreDiffUtil.diff("textTabSeparatedPath", properties, map, source.getTextTabSeparatedPath(), getTextTabSeparatedPath());
		CoreDiffUtil.diff("xmlPath", properties, map, source.getXmlPath(), getXmlPath());
        CoreDiffUtil.diff("instanceFormat", properties, map, source.getInstanceFormat(), getInstanceFormat());
        CoreDiffUtil.diff("documentKind", properties, map, source.getDocumentKind(), getDocumentKind());
		// Prompts are compared as sets, passed along with a text rendering of each side built by
		// buildPromptString.
		CoreDiffUtil.diff("prompts", properties, map, source.getPrompts(), getPrompts(), buildPromptString(source), buildPromptString(this));
	}

	/**
	 * Renders one line per prompt, with values appended and no separator: a prompt "Region" with
	 * values "A" and "B" gives prompt: "Region" values [ AB]. Line order follows set iteration,
	 * which is not fixed, and each value's variable must be non-null.
	 */
	private static String buildPromptString(TaskBobjXi40 task) {
		StringBuilder builder = new StringBuilder("prompts: \n");
		for(SAPPrompt prompt : task.getPrompts()) {
			builder.append("prompt: ").append("\"").append(prompt.getName()).append("\" ");
			builder.append("values [ ");
			for(SAPPromptValue val : prompt.getPromptValues())
				builder.append(val.getPromptValue().getValue());
			builder.append("]").append("\n");
		}

		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends TaskImplementation> void patch(T entity, Map<String, Diff> diffs) {
		// Applies only the properties whose key is in diffs; export paths go through their setters
		// so the format map stays in step.
		super.patch(entity, diffs);
		TaskBobjXi40 source = (TaskBobjXi40) entity;

		if(diffs.containsKey("configuration"))
			setConfiguration(source.getConfiguration());
        if(diffs.containsKey("csvPath"))
			setCsvPath(source.getCsvPath());
        if(diffs.containsKey("excelDataOnlyPath"))
			setExcelDataOnlyPath(source.getExcelDataOnlyPath());
        if(diffs.containsKey("excelPath"))
			setExcelPath(source.getExcelPath());
        if(diffs.containsKey("instanceFormat"))
			setInstanceFormat(source.getInstanceFormat());
        if(diffs.containsKey("documentKind"))
            setDocumentKind(source.getDocumentKind());
		if(diffs.containsKey("instanceName"))
			setInstanceName(source.getInstanceName());
		if(diffs.containsKey("path"))
			setPath(source.getPath());
		if(diffs.containsKey("pdfPath"))
			setPdfPath(source.getPdfPath());
		if(diffs.containsKey("rtfEditablePath"))
			setRtfEditablePath(source.getRtfEditablePath());
		if(diffs.containsKey("rtfPath"))
			setRtfPath(source.getRtfPath());
		if(diffs.containsKey("textCharSeparatedPath"))
			setTextCharSeparatedPath(source.getTextCharSeparatedPath());
		if(diffs.containsKey("textPaginatedPath"))
			setTextPaginatedPath(source.getTextPaginatedPath());
		if(diffs.containsKey("textPlainPath"))
			setTextPlainPath(source.getTextPlainPath());
		if(diffs.containsKey("textTabSeparatedPath"))
			setTextTabSeparatedPath(source.getTextTabSeparatedPath());
		if(diffs.containsKey("xmlPath"))
			setXmlPath(source.getXmlPath());
		// Takes the source's prompt objects, kept with their uuids, and links each to this task.
		if (diffs.containsKey("prompts")) {
			// Clearing before re-adding makes this set mirror the source's; the source task's set
			// still holds the same prompt objects.
			getPrompts().clear();
			for (SAPPrompt prompt : source.getPrompts()) {
				addPrompt(prompt);
			}
		}
	}

	@Override
	public void preMarshall() {
		super.preMarshall();
		// Stores the configuration uuid for the XML reference; the configuration must be set
		// before marshalling because it is dereferenced directly.
		addRefUuid("configuration", configuration.getUuid());
	}

	@Override
	public List<AgileEntity> postUnmarshall(IConnection connection) {
		List<AgileEntity> returnValue = super.postUnmarshall(connection);

		// When no configuration was resolved during unmarshalling but a uuid was recorded, a proxy
		// configuration with that uuid is linked to this task and returned alongside the inherited
		// entities.
		if(getConfiguration() == null && getRefUuids().get("configuration") != null) {
			String uuid = getRefUuids().get("configuration");

			ObjConfigurationBobjXi40 config = new ObjConfigurationBobjXi40(uuid, connection);
			config.setUuid(uuid);
			config.setProxy(true);
			config.addTask(this);
			returnValue.add(config);
		}

		return returnValue;
	}

	@Override
	public void fixReferences(Map<String, AgileEntity> entities) {
		super.fixReferences(entities);

		try {
			// Swaps the configuration for the entity stored under its uuid. A null configuration
			// is turned into the runtime exception, while a uuid absent from the map leaves the
			// configuration null without error.
			setConfiguration((ObjConfigurationBobjXi40)entities.get(getConfiguration().getUuid()));
		} catch (NullPointerException e) {
			throw new AgileRuntimeException("Could not find object: Configuration in Task SAP Business Objects XI 4.0");
		}
		// The snapshot is needed because the live set is cleared next. Each prompt is rebuilt with
		// its name and with values that reuse the same variable objects; the old prompts keep
		// their task link.
		Set<SAPPrompt> prompts = new HashSet<>(getPrompts());
		getPrompts().clear();
        for(SAPPrompt sourceP : prompts) {
            SAPPrompt newP = new SAPPrompt();
            newP.setName(sourceP.getName());
            addPrompt(newP);

            for(SAPPromptValue sourceVal : sourceP.getPromptValues()) {
                SAPPromptValue newVal = new SAPPromptValue();
                newVal.setName(sourceVal.getName());
                newVal.setPromptValue(sourceVal.getPromptValue());
                newP.addPromptValue(newVal);
            }
        }

	}
}
