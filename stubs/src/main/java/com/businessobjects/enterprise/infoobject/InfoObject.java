/*
 * In-process stand-in for com.businessobjects.enterprise.infoobject.InfoObject of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.enterprise.infoobject;

import com.businessobjects.enterprise.crystalreport.CrystalReport;
import com.businessobjects.enterprise.excel.Excel;
import com.businessobjects.enterprise.pdf.Pdf;
import com.businessobjects.enterprise.publication.Publication;
import com.businessobjects.enterprise.rtf.Rtf;
import com.businessobjects.enterprise.txt.Txt;
import com.businessobjects.enterprise.webi.Webi;

import java.util.Properties;

/**
 * A content-store object. A folder is a plain InfoObject; every other kind has its own subclass, and
 * the class of an object always matches its kind.
 *
 * Stand-in only: fromWire and toWire carry an object to and from the in-process server as a record of
 * text properties (what a web-service call would send as XML); subclasses add theirs in readWire and
 * writeWire.
 */
public class InfoObject {

    private String kind;
    private String name;
    private String cuid;
    private String newJobID;
    private SchedulingInfo schedulingInfo;

    protected InfoObject() {
    }

    public String getKind() {
        return this.kind;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCUID() {
        return this.cuid;
    }

    /** On the answer of BIPlatform.schedule: the CUID of the new instance. */
    public String getNewJobID() {
        return this.newJobID;
    }

    public SchedulingInfo getSchedulingInfo() {
        return this.schedulingInfo;
    }

    public void setSchedulingInfo(SchedulingInfo schedulingInfo) {
        this.schedulingInfo = schedulingInfo;
    }

    /** Stand-in only: the object a server record describes, of the class that matches its kind. */
    public static InfoObject fromWire(Properties record) {
        String kind = record.getProperty("kind");
        InfoObject object;
        if (CeKindEnum.WEBI.toString().equals(kind)) {
            object = new Webi();
        } else if (CeKindEnum.CRYSTAL_REPORT.toString().equals(kind)) {
            object = new CrystalReport();
        } else if (CeKindEnum.PUBLICATION.toString().equals(kind)) {
            object = new Publication();
        } else if (CeKindEnum.EXCEL.toString().equals(kind)) {
            object = new Excel();
        } else if (CeKindEnum.PDF.toString().equals(kind)) {
            object = new Pdf();
        } else if (CeKindEnum.RTF.toString().equals(kind)) {
            object = new Rtf();
        } else if (CeKindEnum.TXT.toString().equals(kind)) {
            object = new Txt();
        } else if (CeKindEnum.FOLDER.toString().equals(kind)) {
            object = new InfoObject();
        } else {
            throw new IllegalArgumentException("Unknown kind: " + kind);
        }
        object.kind = kind;
        object.name = record.getProperty("name");
        object.cuid = record.getProperty("cuid");
        object.newJobID = record.getProperty("newJobID");
        String status = record.getProperty("status");
        if (status != null) {
            object.schedulingInfo = SchedulingInfo.Factory.newInstance();
            object.schedulingInfo.status = ScheduleStatusEnum.COMPLETE.toString().equals(status)
                    ? ScheduleStatusEnum.COMPLETE : ScheduleStatusEnum.FAILURE;
        }
        object.readWire(record);
        return object;
    }

    /** Stand-in only: the record of this object as the caller set it up, for the in-process server. */
    public Properties toWire() {
        Properties record = new Properties();
        put(record, "kind", this.kind);
        put(record, "name", this.name);
        put(record, "cuid", this.cuid);
        if (this.schedulingInfo != null) {
            record.setProperty("rightNow", String.valueOf(this.schedulingInfo.rightNow));
            if (this.schedulingInfo.scheduleType != null) {
                record.setProperty("scheduleType", this.schedulingInfo.scheduleType.toString());
            }
        }
        writeWire(record);
        return record;
    }

    /** Reads the kind's own properties from a server record. */
    protected void readWire(Properties record) {
    }

    /** Writes the kind's own properties into a record for the server. */
    protected void writeWire(Properties record) {
    }

    private static void put(Properties record, String key, String value) {
        if (value != null) {
            record.setProperty(key, value);
        }
    }
}
