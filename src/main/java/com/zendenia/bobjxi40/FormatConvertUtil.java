package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.enumeration.EnmReportFormat;
import com.zendenia.bobjxi40.enumeration.SAPKind;
import com.zendenia.bobjxi40.exceptions.BobjXi40Exception;
import com.businessobjects.dsws.reportengine.OutputFormatType;
import com.businessobjects.enterprise.crystalreport.ReportFormatEnum;
import com.businessobjects.enterprise.webi.WebiFormatEnum;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.MultiKeyMap;

/**
 * The purpose of this class is facilitate the convert from
 * the application formats to SAP Business Objects formats.
 */
public class FormatConvertUtil {

    // =======================
    // CONSTANTS
    // =======================

    /**
     * Identifies the absence of a format.
     */
    public static final int NO_FORMAT = -1;

    // =======================
    // FIELDS
    // =======================

    private static final MultiKeyMap instanceFormat = new MultiKeyMap();
    private static final MultiKeyMap exportFormat = new MultiKeyMap();
    private static Map<SAPKind, EnmReportFormat> validFormat;

    // =======================
    // STATIC CONSTRUCTORS
    // =======================

    /**
     * Static constructor to instantiate all the instance format.
     */
    static {
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.CRYSTAL_REPORT, ReportFormatEnum.CRYSTAL_REPORT);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.PDF, ReportFormatEnum.PDF);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.EXCEL, ReportFormatEnum.EXCEL);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.EXCEL_DATA_ONLY, ReportFormatEnum.EXCEL_DATA_ONLY);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.RTF, ReportFormatEnum.RTF);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.RTF_EDITABLE, ReportFormatEnum.RTF_EDITABLE);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.TEXT_CHAR_SEPARATED, ReportFormatEnum.TEXT_CHARACTER_SEPARATED);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.TEXT_CSV, ReportFormatEnum.TEXT_CHARACTER_SEPARATED);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.TEXT_PAGINATED, ReportFormatEnum.TEXT_PAGINATED);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.TEXT_PLAIN, ReportFormatEnum.TEXT_PLAIN);
        instanceFormat.put(SAPKind.CRYSTAL, EnmReportFormat.TEXT_TAB_SEPARATED, ReportFormatEnum.TEXT_TAB_SEPARATED);
        instanceFormat.put(SAPKind.WEBI, EnmReportFormat.WEBI, WebiFormatEnum.WEBI);
        instanceFormat.put(SAPKind.WEBI, EnmReportFormat.PDF, WebiFormatEnum.PDF);
        instanceFormat.put(SAPKind.WEBI, EnmReportFormat.EXCEL, WebiFormatEnum.EXCEL);
    }

    /**
     * Static constructor that instantiates all
     * export format.
     */
    static {
        exportFormat.put(SAPKind.CRYSTAL, EnmReportFormat.PDF, OutputFormatType.PDF);
        exportFormat.put(SAPKind.CRYSTAL, EnmReportFormat.EXCEL, OutputFormatType.EXCEL);
        exportFormat.put(SAPKind.CRYSTAL, EnmReportFormat.RTF, OutputFormatType.RTF);
        exportFormat.put(SAPKind.WEBI, EnmReportFormat.PDF, OutputFormatType.PDF);
        exportFormat.put(SAPKind.WEBI, EnmReportFormat.EXCEL, OutputFormatType.EXCEL);
    }

    /**
     * Initialize the valid format for each SAP kind
     */
    static {
        validFormat = new HashMap<SAPKind, EnmReportFormat>();
        validFormat.put(SAPKind.WEBI, EnmReportFormat.WEBI);
        validFormat.put(SAPKind.CRYSTAL, EnmReportFormat.CRYSTAL_REPORT);
        validFormat.put(SAPKind.PUBLICATION, EnmReportFormat.PUBLICATION);
    }

    /**
     * Validate the format, according to the kind and format received.
     *
     * @param map,         the map of format
     * @param kind,        the kind of format
     * @param formatOnBobj, the SAP format
     * @throws BobjXi40Exception
     */
    private static void validateFormat(MultiKeyMap map, SAPKind kind, EnmReportFormat formatOnBobj) throws BobjXi40Exception {
        if (!map.containsKey(kind, formatOnBobj))
            throw new BobjXi40Exception("This format on SAP Business Objects server is not valid. Should be Webi or Crystal Reports" + " (" + kind + "/" + formatOnBobj + ")");
    }

    /**
     * Get the instance format.
     *
     * @param kind
     * @param format
     * @return
     * @throws BobjXi40Exception
     */
    public static Object getInstanceFormat(SAPKind kind, EnmReportFormat format) throws BobjXi40Exception {
        validateFormat(instanceFormat, kind, format);
        return instanceFormat.get(kind, format);
    }

    /**
     * Returns the export format, according to kind and format
     * received as parameter.
     *
     * @param kind,   the kind of format
     * @param format, the format to convert
     * @return the SAP format
     * @throws BobjXi40Exception
     */
    public static Object getExportFormat(SAPKind kind, EnmReportFormat format) throws BobjXi40Exception {
        validateFormat(exportFormat, kind, format);
        return exportFormat.get(kind, format);
    }

    public static EnmReportFormat getReportFormatFromKind(SAPKind kind) throws BobjXi40Exception {
        if (!validFormat.containsKey(kind))
            throw new BobjXi40Exception("This format on SAP Business Objects server is not valid. Should be Webi or Crystal Reports" + " (" + kind + ")");
        return validFormat.get(kind);
    }
}
