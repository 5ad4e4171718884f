package com.zendenia.bobjxi40.enumeration;

import com.zendenia.core.enumeration.AgileEnumeration;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.util.Assert;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Supported formats for Instance and Export
 */
public class EnmReportFormat extends AgileEnumeration {
	
	/** Base Id */
	private static final int IDBASE = 9910;
	
	/**
	 * Default Constructor
	 */
	public EnmReportFormat() {
		super();
	}
	
	/**
	 * Constructor with parameters
	 * 
	 * @param id   
	 *            of the enumeration
	 * @param name
	 *            name of the enumeration
	 */
	public EnmReportFormat(int id, String name) {
		// IDs are IDBASE plus an offset and must stay unique across the constants below.
		super(id, name);
	}
	
	/**
	 * Static comstant for Web Intelligence
	 */
	public static final EnmReportFormat WEBI = new EnmReportFormat(IDBASE + 1, "Web Intelligence"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Crystal Reports
	 */
	public static final EnmReportFormat CRYSTAL_REPORT = new EnmReportFormat(IDBASE + 2, "Crystal Report"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Excel
	 */
	public static final EnmReportFormat EXCEL = new EnmReportFormat(IDBASE + 3, "Excel"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Excel Data Only
	 */
	public static final EnmReportFormat EXCEL_DATA_ONLY = new EnmReportFormat(IDBASE + 4, "Excel - Data Only"); //$NON-NLS-1$
	
	/**
	 * Static comstant for PDF
	 */
	public static final EnmReportFormat PDF = new EnmReportFormat(IDBASE + 5, "PDF"); //$NON-NLS-1$
	
	/**
	 * Static comstant for RTF
	 */
	public static final EnmReportFormat RTF = new EnmReportFormat(IDBASE + 6, "RTF"); //$NON-NLS-1$
	
	/**
	 * Static comstant for RTF Editable
	 */
	public static final EnmReportFormat RTF_EDITABLE = new EnmReportFormat(IDBASE + 7, "Editable RTF"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Text Plain
	 */
	public static final EnmReportFormat TEXT_PLAIN = new EnmReportFormat(IDBASE + 8, "Plain Text"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Tab Separated Text
	 */
	public static final EnmReportFormat TEXT_TAB_SEPARATED = new EnmReportFormat(IDBASE + 9, "Tab Separated Text"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Char Separated Text
	 */
	public static final EnmReportFormat TEXT_CHAR_SEPARATED = new EnmReportFormat(IDBASE + 10, "Char Separated Text"); //$NON-NLS-1$
	
	/**
	 * Static comstant for XML
	 */
	public static final EnmReportFormat XML = new EnmReportFormat(IDBASE + 11, "XML"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Paginated Text
	 */
	public static final EnmReportFormat TEXT_PAGINATED = new EnmReportFormat(IDBASE + 20, "Paginated Text"); //$NON-NLS-1$
	
	/**
	 * Static comstant for CSV
	 */
	public static final EnmReportFormat TEXT_CSV = new EnmReportFormat(IDBASE + 21, "CSV"); //$NON-NLS-1$
	
	/**
	 * Static comstant for Publication
	 */
	public static final EnmReportFormat PUBLICATION = new EnmReportFormat(IDBASE + 22, "Publication"); //$NON-NLS-1$
	
	//---------------------------------------------
	// Auxiliary methods
	//---------------------------------------------
	
	/**
	 * Gets the allowed instances formats. Only publication, crystal reports and
	 * web intelligence.
	 * 
	 * @return the allowed instance formats
	 */
	public static Collection<EnmReportFormat> getAllowedInstanceNativeFormats() {
		// A new list is built on every call, so callers may change the returned collection without
		// affecting other callers.
		Collection<EnmReportFormat> allowedFormatOnBobj = new ArrayList<EnmReportFormat>();
		allowedFormatOnBobj.add(WEBI);
		allowedFormatOnBobj.add(CRYSTAL_REPORT);
		allowedFormatOnBobj.add(PUBLICATION);
		return allowedFormatOnBobj;
	}
	
	/**
	 * Check if the format is original.
	 *
	 * @param originalFormat the original format
	 * @return true, if is original
	 */
	public static boolean isOriginal(EnmReportFormat originalFormat) {
		// Only WEBI, CRYSTAL_REPORT and PUBLICATION count as original; a null argument gives
		// false.
		return getAllowedInstanceNativeFormats().contains(originalFormat);		
	}
	
	/**
	 * Gets the allowed export formats.
	 * 
	 * @return the allowed export formats
	 */
	public static Collection<EnmReportFormat> getAllowedExportFormats(EnmReportFormat objType) {
		Collection<EnmReportFormat> allowedExport = new ArrayList<EnmReportFormat>();
		// A null type yields an empty, modifiable list rather than an exception.
		if (objType == null) {
			return allowedExport;
		}

		// Only WEBI and CRYSTAL_REPORT have a fixed export list; for example, PDF passed in yields
		// a list holding just PDF.
		if(WEBI.equals(objType))
			return getAllowedExportWebi();
		else if(CRYSTAL_REPORT.equals(objType))
			return getAllowedExportCrystalReports();

		// Any other format can be exported only as itself.
		allowedExport.add(objType);
		return allowedExport;
	}
	
	
	/**
	 * Gets the allowed export Web Intelligence list.
	 * 
	 * @return the allowed export Web Intelligence list
	 */
	public static Collection<EnmReportFormat> getAllowedExportWebi() {
		Collection<EnmReportFormat> allowedExportWebi = new ArrayList<EnmReportFormat>();
		allowedExportWebi.add(EXCEL);
		allowedExportWebi.add(PDF);
		return allowedExportWebi;
	}
	
	/**
	 * Gets the allowed export Crystal Reports.
	 * 
	 * @return the allowed export Crystal Reports list
	 */
	public static Collection<EnmReportFormat> getAllowedExportCrystalReports() {
		Collection<EnmReportFormat> allowedExportCR = new ArrayList<EnmReportFormat>();
		allowedExportCR.add(EXCEL);
		allowedExportCR.add(PDF);
		allowedExportCR.add(RTF);
		return allowedExportCR;
	}
	
	/**
	 * Gets the allowed schedule formats.
	 * 
	 * @return the allowed schedule formats
	 * @throws AgileValidationException 
	 */
	public static Collection<EnmReportFormat> getAllowedInstanceFormats(EnmReportFormat originalFormat) throws AgileValidationException {
		// A null format fails the assertion before any lookup.
		Assert.isNotNull(originalFormat, "Cannot have a null Obj as parameter");
		// Each native format may be scheduled to itself plus the formats listed in its helper
		// method.
		if(WEBI.equals(originalFormat))
			return getAllowedInstanceFormatWebi();
		else if(CRYSTAL_REPORT.equals(originalFormat))
			return getAllowedInstanceFormatCrystalReports();
		else if(PUBLICATION.equals(originalFormat))
			return getAllowedInstanceFormatPublication();
		
		// Any format other than the three native ones, such as PDF, is rejected with a validation
		// exception.
		throw new AgileValidationException("Format not allowed for scheduling");		
	}	
	
	/**
	 * Gets the allowed schedule formats for Web Intelligence.
	 * 
	 * @return the allowed schedule formats Web Intelligence list
	 */
	public static Collection<EnmReportFormat> getAllowedInstanceFormatWebi() {
		Collection<EnmReportFormat> allowedScheduleWebi = new ArrayList<EnmReportFormat>();
		allowedScheduleWebi.add(WEBI);
		allowedScheduleWebi.add(EXCEL);
		allowedScheduleWebi.add(PDF);
		return allowedScheduleWebi;
	}
	
	/**
	 * Gets the allowed schedule formats for Crystal Reports.
	 * 
	 * @return the allowed schedule formats Crystal Reports list
	 */
	public static Collection<EnmReportFormat> getAllowedInstanceFormatCrystalReports() {
		Collection<EnmReportFormat> allowedScheduleCR = new ArrayList<EnmReportFormat>();
		// The source format comes first, followed by the conversions Crystal Reports allows; XML
		// and Publication are not in this list.
		allowedScheduleCR.add(CRYSTAL_REPORT);
		allowedScheduleCR.add(EXCEL);
		allowedScheduleCR.add(EXCEL_DATA_ONLY);
		allowedScheduleCR.add(PDF);
		allowedScheduleCR.add(RTF);
		allowedScheduleCR.add(RTF_EDITABLE);
		allowedScheduleCR.add(TEXT_PLAIN);
		allowedScheduleCR.add(TEXT_PAGINATED);
		allowedScheduleCR.add(TEXT_TAB_SEPARATED);
		allowedScheduleCR.add(TEXT_CHAR_SEPARATED);
		allowedScheduleCR.add(TEXT_CSV);
		return allowedScheduleCR;
	}
	
	/**
	 * Gets the allowed schedule formats  for Publication.
	 * 
	 * @return the allowed schedule formats Publication list
	 */
	public static Collection<EnmReportFormat> getAllowedInstanceFormatPublication() {
		Collection<EnmReportFormat> allowedSchedulePub = new ArrayList<EnmReportFormat>();
		allowedSchedulePub.add(PUBLICATION);
		return allowedSchedulePub;
	}
}
