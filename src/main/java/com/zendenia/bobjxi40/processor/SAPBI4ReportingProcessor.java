/*
 * Runs a Business Objects reporting task. It opens a session with the credentials in the task
 * configuration, finds the report by its expanded path, sets the instance format and name, applies
 * prompts, schedules the report and waits for the result. It then exports or downloads the
 * instance to a file for each allowed export format, and password-protects PDF output when the
 * task asks for it. The session is opened lazily into a field that execute and cancel share, and
 * both close it in a finally block. AgileException errors are written to the execution log instead
 * of being rethrown.
 */
package com.zendenia.bobjxi40.processor;

import com.zendenia.bobjxi40.BoSession;
import com.zendenia.bobjxi40.DocumentFinder;
import com.zendenia.bobjxi40.DocumentManager;
import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.bobjxi40.enumeration.EnmReportFormat;
import com.zendenia.bobjxi40.enumeration.SAPKind;
import com.zendenia.bobjxi40.exceptions.BobjXi40Exception;
import com.zendenia.bobjxi40.exceptions.BobjXi40ServerException;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.pdf.PDFUtil;
import com.zendenia.core.processor.ProcessorStatus;
import com.zendenia.core.processor.TaskProcessor;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.ExceptionUtil;
import com.zendenia.util.VariableUtil;
import com.businessobjects.enterprise.crystalreport.CrystalReport;
import com.businessobjects.enterprise.infoobject.InfoObject;
import com.businessobjects.enterprise.infoobject.ScheduleStatusEnum;
import com.businessobjects.enterprise.webi.Webi;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;

/**
 * Task processor for basic document operations on a SAP Business Objects report: schedule, downloads, export, etc.
 */
public class SAPBI4ReportingProcessor extends TaskProcessor<TaskBobjXi40> {

	/**
	 * Taken from the task at construction; openSession reads the server, port, timeout and
	 * credentials from it.
	 */
	private ObjConfigurationBobjXi40 configuration;

	/**
	 * Session with the Business Objects server.
	 */
	private BoSession session;

	/**
	 * The document that can use for download or schedule.
	 */
	private InfoObject doc;

	/**
	 * This instance is wired into the manager by the constructor, so the manager's own lookups go
	 * through it.
	 */
	private final DocumentFinder finder = new DocumentFinder();

	private final DocumentManager manager = new DocumentManager();

	/**
	 * The finder is set on the manager before any manager call, and a task with no configuration
	 * fails here rather than later in openSession.
	 */
	public SAPBI4ReportingProcessor(TaskBobjXi40 task) {
		super(task);
		this.manager.setFinder(this.finder);
		this.configuration = task.getConfiguration();
		Assert.isNotNull(this.configuration);
	}

	/**
	 * Only acts if execute has already located a document; any exception is logged and the method
	 * returns false.
	 */
	@Override
	public boolean cancel() {

		try {
			this.openSession();

			if (this.getDoc() != null) {
				return this.resetStatusToFailure(this.getDoc());
			}
		} catch (Exception e) {
			this.getExecutionLog().appendErrors(ExceptionUtil.getFullStackTrace(e), "\n");
		} finally {
			try {
				this.closeSession();
			} catch (BobjXi40ServerException e) {
				this.getExecutionLog().appendErrors(ExceptionUtil.getFullStackTrace(e), "\n");
			}
		}

		return false;
	}

	@Override
	public ProcessorStatus execute() {

		TaskBobjXi40 task = this.getTaskImplementation();

		// Returns before validation or logon, so a task with neither a schedule format nor export
		// formats never contacts the server.
		if (task.getInstanceFormat() == null && task.getExportFormats().isEmpty()) {
			// Nothing to schedule and nothing to export.
			return ProcessorStatus.OK;
		}

		try {
			task.validate();
			this.openSession();

			// A fresh finder does this lookup, and the result is kept in the doc field so cancel
			// and getDoc can see it.
			DocumentFinder finder = new DocumentFinder();

			/*
			 * Searching InfoStore for report object.
			 */
			this.doc = finder.findByPath(this.session, task.getPath().getExpand());

			/*
			 * Setting instance output format and name.
			 */
			this.manager.setInstanceFormat(this.doc, task.getInstanceFormat());

			// The instance name has its variables expanded before it is applied.
			this.manager.setInstanceName(this.doc, task.getInstanceName().getExpand());

			/*
			 * Applying prompts.
			 */
			this.applyPrompts(this.getSession(), this.doc, task.getPrompts());

			/*
			 * Scheduling document.
			 */
			String instance = this.manager.schedule(this.session, this.doc);

			/*
			 * Wait for scheduling to return result.
			 */
			ScheduleStatusEnum.Enum taskStatus = this.manager.waitForCompletion(this.session, instance);

			// Returning here still runs the finally block, so the session is logged out.
			if (taskStatus.equals(ScheduleStatusEnum.FAILURE)) {
				// Cannot continue if did not process.
				return ProcessorStatus.FAILURE;
			}

			/*
			 * Verify if user indicated some export format.
			 */
			for (EnmReportFormat exportFormat : task.getExportFormats()) {

				/*
				 * Only formats allowed for the document kind are exported.
				 */
				if (EnmReportFormat.getAllowedExportFormats(task.getDocumentKind()).contains(exportFormat)) {

					/*
					 * Variable to file path.
					 */
					String filePath = task.getPath(exportFormat);

					// A format with a null or empty path is skipped without any error.
					if (filePath != null && !filePath.isEmpty()) {
						/*
						 * Exporting result to file.
						 */
						if (task.getInstanceFormat().equals(EnmReportFormat.CRYSTAL_REPORT)
								|| task.getInstanceFormat().equals(EnmReportFormat.WEBI)) {
							// The document kind is mapped to a SAPKind for the export; for
							// example, a WEBI document kind gives SAPKind.WEBI.
							this.manager.exportInstance(this.session, instance, this.getSAPKind(task.getDocumentKind()),
									new File(filePath), exportFormat);
						} else {
							this.manager.downloadInstance(this.session, instance, new File(filePath), exportFormat);
						}

						/*
						 * Encrypting PDF file if necessary.
						 */
						if (EnmReportFormat.PDF.equals(exportFormat) && !VariableUtil.isEmptyOrNull(task.getPdfPath())
								&& task.getPdfPath().isPasswordProtected()) {
							/*
							 * File is password protected. Encrypt resulting PDF file.
							 */
							this.encryptPdf(filePath, task.getPdfPath().getPassword());
						}
					}
				}
			}
		} catch (AgileException e) {
			// The error, such as the server refusing the logon, is logged and the run fails.
			this.getExecutionLog().appendErrors(ExceptionUtil.getFullStackTrace(e), "\n");
			// The finally block still closes the session, and exceptions that are not
			// AgileException propagate to the caller after that close.
			return ProcessorStatus.FAILURE;
		} finally {
			try {
				this.closeSession();
			} catch (AgileException e) {
				this.getExecutionLog().appendErrors(ExceptionUtil.getFullStackTrace(e), "\n");
			}
		}

		return ProcessorStatus.OK;
	}

	/**
	 * Only original document kinds map to a value: CRYSTAL_REPORT gives CRYSTAL, WEBI gives WEBI,
	 * and any other kind, such as PDF, gives null.
	 */
	private SAPKind getSAPKind(EnmReportFormat documentKind) {
		SAPKind kind = null;

		if (EnmReportFormat.isOriginal(documentKind)) {
			if (documentKind.equals(EnmReportFormat.CRYSTAL_REPORT)) {
				kind = SAPKind.CRYSTAL;
			} else if (documentKind.equals(EnmReportFormat.WEBI)) {
				kind = SAPKind.WEBI;
			}
		}

		return kind;
	}

	/**
	 * Repeated calls reuse the existing session. The stored password is encrypted and is decrypted
	 * only just before logon.
	 */
	private void openSession() throws BobjXi40ServerException, AgileException {
		if (this.session == null) {
			String decryptedPassword = DataEncrypter.getInstance().decryptString(this.getConfiguration().getPassword());
			this.session = new BoSession();
			this.session.openSession(this.getConfiguration().getUsername(), decryptedPassword, this.getConfiguration()
					.getCmsName(), this.getConfiguration().getPort(), this.getConfiguration().getTimeout());
		}
	}

	/**
	 * If no session was ever created, this does nothing.
	 */
	private void closeSession() throws BobjXi40ServerException {
		if (this.session != null) {
			this.session.logout();
		}
	}

	/**
	 * The first license key supplies the client name, which is joined with a fixed suffix to form
	 * the third argument to PDFUtil.encrypt; if there are no keys, next() throws
	 * NoSuchElementException.
	 */
	private void encryptPdf(String path, String password) throws AgileException {
		Key license = (Key) ApplicationContext.getInstance().getLicenseKeys().iterator().next();
		Assert.isNotNull(license);
		PDFUtil.encrypt(path, password, license.getInfo().getClientName() + "1001");
	}

	/**
	 * Dispatches on the document's kind, so doc must be the matching Webi or CrystalReport
	 * subtype. The buffer collects the text the manager writes and is logged as a property.
	 * Publications apply nothing but still log the empty buffer. An unknown kind raises
	 * BobjXi40Exception, which is wrapped so that execute's AgileException handler logs it.
	 */
	private void applyPrompts(BoSession session, InfoObject doc, Collection<SAPPrompt> prompts) throws AgileException {
		StringBuffer buffer = new StringBuffer();

		try {
			SAPKind kind = SAPKind.getKind(doc.getKind());
			switch (kind) {
			case WEBI:
				this.manager.applyWebiPrompts(this.getSession(), (Webi) doc, prompts, buffer);
				break;
			case CRYSTAL:
				this.manager.applyCrystalParameters((CrystalReport) doc, prompts, buffer);
				break;
			case PUBLICATION:
				break;
			default:
				throw new BobjXi40Exception("Unknown type of document. Prompts are not supported.");
			}

			this.getExecutionLog().appendProperties(new Object[] { buffer });
		} catch (BobjXi40Exception e) {
			throw new AgileException(e);
		}
	}

	private boolean resetStatusToFailure(InfoObject doc) throws AgileException {
		throw new AgileNotImplemented();
	}

	public ObjConfigurationBobjXi40 getConfiguration() {
		return this.configuration;
	}

	/**
	 * Null until openSession has run.
	 */
	public BoSession getSession() {
		return this.session;
	}

	/**
	 * Null until execute has found the report; cancel checks it to decide whether there is
	 * anything to reset.
	 */
	public InfoObject getDoc() {
		return this.doc;
	}
}
