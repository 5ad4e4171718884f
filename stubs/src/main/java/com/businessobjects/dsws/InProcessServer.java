/*
 * In-process stand-in for the server side behind the BI 4 web-services SDK (logon, the content
 * store, scheduling, the report engine, downloads), for this project's tests and runs. It is not
 * an SDK type: the stand-in service classes (Session, BIPlatform, ReportEngine) call it.
 *
 * Content is read from the folder that the system property bi4.standin.home names, when a session
 * logs on:
 *   <home>/users.properties                 user name = password, one a line
 *   <home>/Root Folder/<folder>/.../        a folder of the content store
 *   <home>/Root Folder/<folders>/<name>.properties   a document called <name>
 * A document file holds (lists are separated by '|'):
 *   kind=Webi | CrystalReport | Publication      (required)
 *   cuid=...                                     (optional; else derived from the path)
 *   title=...                                    (optional; else the document name)
 *   columns=A|B|C  and  row.1=a|b|c, row.2=...   (the document's data)
 *   totals=C                                     (columns summed under the table)
 *   dataProviders=DP0:Query 1|DP1:...            (Webi data providers, id:name)
 *   prompt.N.name=...                            (N = 1, 2, ...; a Webi prompt or a CrystalReport parameter)
 *   prompt.N.column=B                            (rows are kept when column B matches a value)
 *   prompt.N.values=...                          (Webi default values, CrystalReport current values)
 *   prompt.N.lov=...                             (list of values; else the distinct values of the column)
 *   prompt.N.multi / constrained / optional / range = true|false
 *   prompt.N.dataProviders=DP0                   (Webi; else all data providers)
 *   fail=message                                 (every run of the document fails with it)
 * A range value is written min..max.
 */
package com.businessobjects.dsws;

import com.businessobjects.enterprise.crystalreport.ReportFormatEnum;
import com.businessobjects.enterprise.infoobject.CeKindEnum;
import com.businessobjects.enterprise.infoobject.ScheduleStatusEnum;
import com.businessobjects.enterprise.infoobject.ScheduleTypeEnum;
import com.businessobjects.enterprise.webi.WebiFormatEnum;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axis2.AxisFault;

/** Sessions, content, instances, open documents and downloads of the in-process server. */
public final class InProcessServer {

    /** The system property naming the content folder; read at each logon. */
    public static final String HOME_PROPERTY = "bi4.standin.home";

    /** Output families a document is rendered in. */
    public static final String PDF = "PDF", EXCEL = "EXCEL", RTF = "RTF", CSV = "CSV", TSV = "TSV", TEXT = "TEXT";

    private static final String ROOT_FOLDER = "Root Folder";
    private static final String AUTH_ENTERPRISE = "secEnterprise";
    private static final String DOCUMENT_SUFFIX = ".properties";
    private static final String RANGE = "..";

    private static final Map<String, Logon> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Instances live only in this map for as long as the JVM runs and nothing writes them to disk,
     * unlike the platform, which keeps instances in its repository across restarts.
     */
    private static final Map<String, Instance> INSTANCES = new ConcurrentHashMap<>();
    private static final Map<String, OpenDocument> OPEN = new ConcurrentHashMap<>();
    private static final Map<String, Download> DOWNLOADS = new ConcurrentHashMap<>();

    private InProcessServer() {
    }

    // ------------------------------------------------------------------ sessions

    /** Checks that a service is given the address of that service. */
    public static void checkEndpoint(Connection connection, String service) throws AxisFault {
        if (connection == null) {
            throw new AxisFault("No connection given for the " + service + " service.");
        }
        if (!connection.url.getPath().endsWith("/services/" + service)) {
            throw new AxisFault("The address " + connection.url + " is not the " + service + " service.");
        }
    }

    /** Logs a user on; the content folder is taken from the system property now. */
    public static ConnectionState logon(String user, String password, String domain, String authType)
            throws AxisFault {
        // Only Enterprise authentication is accepted here; the BI 4 platform also logs users on
        // through other types such as secLDAP and secWinAD, which fail at this check.
        if (!AUTH_ENTERPRISE.equals(authType)) {
            throw new AxisFault("Authentication type '" + authType + "' is not supported; use " + AUTH_ENTERPRISE + ".");
        }
        String homeName = System.getProperty(HOME_PROPERTY);
        if (homeName == null || homeName.trim().isEmpty()) {
            throw new AxisFault("The server has no content: system property " + HOME_PROPERTY + " is not set.");
        }
        File home = new File(homeName);
        File usersFile = new File(home, "users.properties");
        if (!usersFile.isFile()) {
            throw new AxisFault("The server has no user list: " + usersFile + " does not exist.");
        }
        // The password is checked against users.properties, and the domain is used only in the
        // failure message, so any domain reaches the same content; on the platform the domain
        // names the server to log on to.
        String expected = load(usersFile).getProperty(user == null ? "" : user);
        if (expected == null || !expected.equals(password)) {
            throw new AxisFault("Logon failed for user '" + user + "' on '" + domain
                    + "': the user name or password is not valid.");
        }
        // Nothing times a token out: it stays valid until logoff, unlike platform sessions, which
        // expire after a period without use.
        String token = "SESSION-" + UUID.randomUUID();
        SESSIONS.put(token, new Logon(user, home));
        return new ConnectionState(token);
    }

    /** Ends a session, with the documents it opened and its downloads. */
    public static void logoff(ConnectionState state) throws AxisFault {
        if (state == null || SESSIONS.remove(state.token) == null) {
            throw new AxisFault("Not logged on: the session has ended or never started.");
        }
        OPEN.values().removeIf(d -> d.token.equals(state.token));
        DOWNLOADS.values().removeIf(d -> d.token.equals(state.token));
    }

    private static Logon session(ConnectionState state) throws AxisFault {
        Logon logon = state == null ? null : SESSIONS.get(state.token);
        if (logon == null) {
            throw new AxisFault("Not logged on: the session has ended or never started.");
        }
        return logon;
    }

    // ------------------------------------------------------------------ content store

    /**
     * Answers a query: "path://InfoObjects/Root Folder/<path>[@properties]" (the object at the path),
     * the same ending in "/" (the children of the folder), or "cuid://<cuid>".
     * Each answer is the record of one object, as InfoObject.fromWire reads it.
     */
    public static List<Properties> query(ConnectionState state, String query) throws AxisFault {
        Logon logon = session(state);
        List<Properties> result = new ArrayList<>();
        if (query == null) {
            throw new AxisFault("No query given.");
        }
        if (query.startsWith("cuid://<") && query.endsWith(">")) {
            String cuid = query.substring("cuid://<".length(), query.length() - 1);
            Instance instance = INSTANCES.get(cuid);
            Properties object = instance != null ? instance.record() : findByCuid(logon, rootFolder(logon), "", cuid);
            if (object == null) {
                throw new AxisFault("No object with CUID '" + cuid + "'.");
            }
            result.add(object);
            return result;
        }
        String prefix = "path://InfoObjects/" + ROOT_FOLDER + "/";
        if (!query.startsWith(prefix)) {
            throw new AxisFault("Query not understood: " + query);
        }
        String path = query.substring(prefix.length());
        int at = path.indexOf('@');
        // The property list after '@' is dropped, so each record carries the same keys whatever
        // was asked for, unlike the platform, which answers with the properties the query names.
        if (at >= 0) {
            path = path.substring(0, at);
        }
        boolean children = path.endsWith("/");
        if (children) {
            path = path.substring(0, path.length() - 1);
        }
        Properties object = objectAt(logon, path);
        if (object == null) {
            throw new AxisFault("No object at path '" + ROOT_FOLDER + "/" + path + "'.");
        }
        if (!children) {
            result.add(object);
        } else if (kind(CeKindEnum.FOLDER, object)) {
            result.addAll(children(logon, path));
        }
        return result;
    }

    /** The folders directly under Root Folder. */
    public static List<Properties> topFolders(ConnectionState state) throws AxisFault {
        Logon logon = session(state);
        List<Properties> folders = new ArrayList<>();
        for (Properties child : children(logon, "")) {
            if (kind(CeKindEnum.FOLDER, child)) {
                folders.add(child);
            }
        }
        return folders;
    }

    private static File rootFolder(Logon logon) throws AxisFault {
        File root = new File(logon.home, ROOT_FOLDER);
        if (!root.isDirectory()) {
            throw new AxisFault("The content folder " + logon.home + " has no '" + ROOT_FOLDER + "' folder.");
        }
        return root;
    }

    private static Properties objectAt(Logon logon, String path) throws AxisFault {
        File dir = rootFolder(logon);
        if (path.isEmpty()) {
            return folderRecord(dir, "");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                return null;
            }
        }
        for (int i = 0; i < segments.length - 1; i++) {
            dir = new File(dir, segments[i]);
        }
        String last = segments[segments.length - 1];
        File document = new File(dir, last + DOCUMENT_SUFFIX);
        if (document.isFile()) {
            return documentRecord(document, path);
        }
        File folder = new File(dir, last);
        return folder.isDirectory() ? folderRecord(folder, path) : null;
    }

    private static List<Properties> children(Logon logon, String path) throws AxisFault {
        File dir = path.isEmpty() ? rootFolder(logon) : new File(rootFolder(logon), path);
        List<Properties> children = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return children;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                children.add(folderRecord(file, path.isEmpty() ? name : path + "/" + name));
            } else if (name.endsWith(DOCUMENT_SUFFIX)) {
                name = name.substring(0, name.length() - DOCUMENT_SUFFIX.length());
                children.add(documentRecord(file, path.isEmpty() ? name : path + "/" + name));
            }
        }
        return children;
    }

    private static Properties findByCuid(Logon logon, File dir, String path, String cuid) throws AxisFault {
        Properties folder = folderRecord(dir, path);
        if (cuid.equals(folder.getProperty("cuid"))) {
            return folder;
        }
        for (Properties child : children(logon, path)) {
            if (kind(CeKindEnum.FOLDER, child)) {
                Properties found = findByCuid(logon, new File(rootFolder(logon), child.getProperty("path")),
                        child.getProperty("path"), cuid);
                if (found != null) {
                    return found;
                }
            } else if (cuid.equals(child.getProperty("cuid"))) {
                return child;
            }
        }
        return null;
    }

    private static Properties folderRecord(File dir, String path) {
        Properties record = new Properties();
        record.setProperty("kind", CeKindEnum.FOLDER.toString());
        record.setProperty("name", path.isEmpty() ? ROOT_FOLDER : dir.getName());
        record.setProperty("cuid", derivedCuid(path + "/"));
        record.setProperty("path", path);
        return record;
    }

    private static Properties documentRecord(File file, String path) throws AxisFault {
        Properties record = load(file);
        String kind = record.getProperty("kind");
        if (!CeKindEnum.WEBI.toString().equals(kind) && !CeKindEnum.CRYSTAL_REPORT.toString().equals(kind)
                && !CeKindEnum.PUBLICATION.toString().equals(kind)) {
            throw new AxisFault("Document file " + file + " has kind '" + kind
                    + "'; it must be Webi, CrystalReport or Publication.");
        }
        String name = file.getName();
        record.setProperty("name", name.substring(0, name.length() - DOCUMENT_SUFFIX.length()));
        if (record.getProperty("cuid", "").trim().isEmpty()) {
            record.setProperty("cuid", derivedCuid(path));
        }
        record.setProperty("path", path);
        return record;
    }

    private static String derivedCuid(String path) {
        return "CUID" + UUID.nameUUIDFromBytes(path.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    // ------------------------------------------------------------------ scheduling

    /**
     * Runs a document now, once: the record is what the caller set on the document (see
     * InfoObject.toWire). The output is computed at once; the answer is the record with newJobID,
     * the CUID of the new instance.
     */
    public static Properties schedule(ConnectionState state, Properties scheduled) throws AxisFault {
        Logon logon = session(state);
        String cuid = scheduled.getProperty("cuid");
        Properties document = cuid == null ? null : findByCuid(logon, rootFolder(logon), "", cuid);
        if (document == null) {
            throw new AxisFault("Cannot schedule: no document with CUID '" + cuid + "'.");
        }
        String kind = document.getProperty("kind");
        if (!kind.equals(scheduled.getProperty("kind"))) {
            throw new AxisFault("Cannot schedule: object '" + cuid + "' is a " + kind + ", not a "
                    + scheduled.getProperty("kind") + ".");
        }
        // Only right-now, run-once requests run here; the platform also schedules for a later time
        // and on recurring calendars such as hourly, daily or weekly, and those requests fail at
        // this check.
        if (!"true".equals(scheduled.getProperty("rightNow"))
                || !ScheduleTypeEnum.ONCE.toString().equals(scheduled.getProperty("scheduleType"))) {
            throw new AxisFault("Cannot schedule '" + document.getProperty("name")
                    + "': this server runs only right-now, run-once schedules.");
        }
        String[] output = output(kind, scheduled.getProperty("format"));
        String name = scheduled.getProperty("name", document.getProperty("name"));
        Instance instance = new Instance("INSTANCE" + UUID.randomUUID().toString().replace("-", ""), output[0], name,
                document);
        // The run is finished before schedule returns, so a new instance is already COMPLETE or
        // FAILURE; on the platform an instance first shows as pending or running while a job
        // server processes it.
        try {
            instance.report = compute(document, scheduled, name);
            instance.output = render(instance.report, output[1]);
            instance.status = ScheduleStatusEnum.COMPLETE;
        } catch (Failure failure) {
            instance.status = ScheduleStatusEnum.FAILURE;
            instance.error = failure.getMessage();
        }
        INSTANCES.put(instance.cuid, instance);
        Properties answer = new Properties();
        answer.putAll(scheduled);
        answer.setProperty("newJobID", instance.cuid);
        return answer;
    }

    /** The kind of the instance and the output family, for a document kind and a requested format. */
    private static String[] output(String kind, String format) throws AxisFault {
        if (kind.equals(CeKindEnum.PUBLICATION.toString())) {
            return new String[] { kind, TEXT };
        }
        if (kind.equals(CeKindEnum.WEBI.toString())) {
            if (format == null || format.equals(WebiFormatEnum.WEBI.toString())) {
                return new String[] { kind, TEXT };
            } else if (format.equals(WebiFormatEnum.PDF.toString())) {
                return new String[] { CeKindEnum.PDF.toString(), PDF };
            } else if (format.equals(WebiFormatEnum.EXCEL.toString())) {
                return new String[] { CeKindEnum.EXCEL.toString(), EXCEL };
            }
        } else if (format == null || format.equals(ReportFormatEnum.CRYSTAL_REPORT.toString())) {
            return new String[] { kind, TEXT };
        } else if (format.equals(ReportFormatEnum.PDF.toString())) {
            return new String[] { CeKindEnum.PDF.toString(), PDF };
        } else if (format.equals(ReportFormatEnum.EXCEL.toString())
                || format.equals(ReportFormatEnum.EXCEL_DATA_ONLY.toString())) {
            return new String[] { CeKindEnum.EXCEL.toString(), EXCEL };
        } else if (format.equals(ReportFormatEnum.RTF.toString()) || format.equals(ReportFormatEnum.RTF_EDITABLE.toString())) {
            return new String[] { CeKindEnum.RTF.toString(), RTF };
        } else if (format.equals(ReportFormatEnum.TEXT_CHARACTER_SEPARATED.toString())) {
            return new String[] { CeKindEnum.TXT.toString(), CSV };
        } else if (format.equals(ReportFormatEnum.TEXT_TAB_SEPARATED.toString())) {
            return new String[] { CeKindEnum.TXT.toString(), TSV };
        } else if (format.equals(ReportFormatEnum.TEXT_PLAIN.toString())
                || format.equals(ReportFormatEnum.TEXT_PAGINATED.toString())) {
            return new String[] { CeKindEnum.TXT.toString(), TEXT };
        }
        throw new AxisFault("Format '" + format + "' is not supported for a " + kind + " document.");
    }

    // ------------------------------------------------------------------ report engine

    /** Opens a document or an instance by CUID (or returns an open reference); the answer is its reference. */
    public static String open(ConnectionState state, String reference) throws AxisFault {
        Logon logon = session(state);
        OpenDocument open = reference == null ? null : OPEN.get(reference);
        if (open != null && open.token.equals(state.token)) {
            return reference;
        }
        Instance instance = reference == null ? null : INSTANCES.get(reference);
        Properties document;
        String kind;
        if (instance != null) {
            document = instance.document;
            kind = instance.kind;
        } else {
            document = reference == null ? null : findByCuid(logon, rootFolder(logon), "", reference);
            if (document == null) {
                throw new AxisFault("No document with CUID or reference '" + reference + "'.");
            }
            kind = document.getProperty("kind");
        }
        if (!kind.equals(CeKindEnum.WEBI.toString()) && !kind.equals(CeKindEnum.CRYSTAL_REPORT.toString())) {
            throw new AxisFault("'" + reference + "' is a " + kind
                    + "; the report engine opens only Webi and CrystalReport documents and instances.");
        }
        String documentReference = "DOCREF" + UUID.randomUUID().toString().replace("-", "");
        OPEN.put(documentReference, new OpenDocument(state.token, document, instance));
        return documentReference;
    }

    /** The record of the document behind an open reference. */
    public static Properties document(ConnectionState state, String documentReference) throws AxisFault {
        return opened(state, documentReference).document;
    }

    /** Closes an open reference. */
    public static void close(ConnectionState state, String documentReference) throws AxisFault {
        opened(state, documentReference);
        OPEN.remove(documentReference);
    }

    /** The open document rendered in an output family: an instance as it ran, a document with its own values. */
    public static byte[] render(ConnectionState state, String documentReference, String family) throws AxisFault {
        try {
            return render(report(state, documentReference), family);
        } catch (Failure failure) {
            throw new AxisFault(failure.getMessage());
        }
    }

    /** The data of the open document as XML text. */
    public static String renderXml(ConnectionState state, String documentReference) throws AxisFault {
        Report report = report(state, documentReference);
        StringBuilder xml = new StringBuilder("<report title=\"").append(xml(report.title)).append("\" document=\"")
                .append(xml(report.path)).append("\" instance=\"").append(xml(report.instance)).append("\">");
        for (String[] prompt : report.prompts) {
            xml.append("<prompt name=\"").append(xml(prompt[0])).append("\">").append(xml(prompt[1])).append("</prompt>");
        }
        for (List<String> row : report.rows) {
            xml.append("<row>");
            for (int i = 0; i < row.size(); i++) {
                xml.append("<value column=\"").append(xml(report.columns.get(i))).append("\">").append(xml(row.get(i)))
                        .append("</value>");
            }
            xml.append("</row>");
        }
        return xml.append("</report>").toString();
    }

    private static OpenDocument opened(ConnectionState state, String documentReference) throws AxisFault {
        session(state);
        OpenDocument open = documentReference == null ? null : OPEN.get(documentReference);
        if (open == null || !open.token.equals(state.token)) {
            throw new AxisFault("No open document with reference '" + documentReference + "'.");
        }
        return open;
    }

    private static Report report(ConnectionState state, String documentReference) throws AxisFault {
        OpenDocument open = opened(state, documentReference);
        if (open.instance == null) {
            try {
                return compute(open.document, new Properties(), open.document.getProperty("name"));
            } catch (Failure failure) {
                throw new AxisFault(failure.getMessage());
            }
        }
        if (open.instance.status != ScheduleStatusEnum.COMPLETE) {
            throw new AxisFault("Instance '" + open.instance.cuid + "' failed: " + open.instance.error);
        }
        return open.instance.report;
    }

    /** A prompt (Webi) or parameter (Crystal) of a document, as its file declares it. */
    public static final class PromptDefinition {
        public final String name;
        public final String column;
        public final List<String> values;
        public final List<String> dataProviders;
        public final boolean multi;
        public final boolean constrained;
        public final boolean optional;
        public final boolean range;
        private final List<String> lov;

        private PromptDefinition(Properties document, String key) {
            this.name = document.getProperty(key + "name");
            String column = document.getProperty(key + "column", "").trim();
            this.column = column.isEmpty() ? null : column;
            this.values = split(document.getProperty(key + "values"));
            this.lov = split(document.getProperty(key + "lov"));
            List<String> dataProviders = new ArrayList<>();
            if (document.getProperty(key + "dataProviders") != null) {
                dataProviders.addAll(split(document.getProperty(key + "dataProviders")));
            } else {
                for (String[] dataProvider : dataProviders(document)) {
                    dataProviders.add(dataProvider[0]);
                }
            }
            this.dataProviders = dataProviders;
            this.multi = Boolean.parseBoolean(document.getProperty(key + "multi", "").trim());
            this.constrained = Boolean.parseBoolean(document.getProperty(key + "constrained", "").trim());
            this.optional = Boolean.parseBoolean(document.getProperty(key + "optional", "").trim());
            this.range = Boolean.parseBoolean(document.getProperty(key + "range", "").trim());
        }
    }

    /** The prompts of a document record, in order. */
    public static List<PromptDefinition> prompts(Properties document) {
        List<PromptDefinition> prompts = new ArrayList<>();
        for (int i = 1; document.getProperty("prompt." + i + ".name") != null; i++) {
            prompts.add(new PromptDefinition(document, "prompt." + i + "."));
        }
        return prompts;
    }

    /** A prompt's list of values, refreshed from the document: its lov, else the distinct values of its column. */
    public static List<String> listOfValues(Properties document, PromptDefinition prompt) {
        if (!prompt.lov.isEmpty() || prompt.column == null) {
            return prompt.lov;
        }
        List<String> columns = split(document.getProperty("columns"));
        int column = columns.indexOf(prompt.column);
        LinkedHashSet<String> values = new LinkedHashSet<>();
        if (column >= 0) {
            for (List<String> row : rows(document, columns.size())) {
                values.add(row.get(column));
            }
        }
        return new ArrayList<>(values);
    }

    /** The data providers of a document record as {id, name}. */
    public static List<String[]> dataProviders(Properties document) {
        List<String[]> dataProviders = new ArrayList<>();
        for (String dataProvider : split(document.getProperty("dataProviders"))) {
            int colon = dataProvider.indexOf(':');
            dataProviders.add(colon < 0 ? new String[] { dataProvider, dataProvider }
                    : new String[] { dataProvider.substring(0, colon), dataProvider.substring(colon + 1) });
        }
        return dataProviders;
    }

    // ------------------------------------------------------------------ downloads

    /** Starts the download of an instance's output file (the only file, index 0). */
    public static String startDownload(ConnectionState state, String cuid, int fileIndex) throws AxisFault {
        session(state);
        Instance instance = cuid == null ? null : INSTANCES.get(cuid);
        if (instance == null) {
            throw new AxisFault("No instance with CUID '" + cuid + "'; only instances have files to download.");
        }
        if (instance.status != ScheduleStatusEnum.COMPLETE) {
            throw new AxisFault("Instance '" + cuid + "' has no file: it failed: " + instance.error);
        }
        if (fileIndex != 0) {
            throw new AxisFault("Instance '" + cuid + "' has one file; there is no file " + fileIndex + ".");
        }
        String id = "DOWNLOAD" + UUID.randomUUID().toString().replace("-", "");
        DOWNLOADS.put(id, new Download(state.token, instance.output));
        return id;
    }

    /** The whole content of a started download. */
    public static byte[] downloadContent(ConnectionState state, String downloadId) throws AxisFault {
        session(state);
        Download download = downloadId == null ? null : DOWNLOADS.get(downloadId);
        if (download == null || !download.token.equals(state.token)) {
            throw new AxisFault("No download with id '" + downloadId + "'.");
        }
        return download.data;
    }

    /** Ends a download. */
    public static void finishDownload(ConnectionState state, String downloadId) throws AxisFault {
        downloadContent(state, downloadId);
        DOWNLOADS.remove(downloadId);
    }

    // ------------------------------------------------------------------ computing a run

    private static Report compute(Properties document, Properties scheduled, String instanceName) throws Failure {
        String fail = document.getProperty("fail", "").trim();
        if (!fail.isEmpty()) {
            throw new Failure(fail);
        }
        Report report = new Report();
        report.title = document.getProperty("title", document.getProperty("name"));
        report.path = ROOT_FOLDER + "/" + document.getProperty("path");
        report.instance = instanceName;
        report.columns = split(document.getProperty("columns"));
        report.rows = rows(document, report.columns.size());
        for (PromptDefinition prompt : prompts(document)) {
            List<String> values = given(scheduled, prompt.name);
            if (values.isEmpty()) {
                values = prompt.values;
            }
            if (values.isEmpty()) {
                if (!prompt.optional) {
                    throw new Failure("Prompt '" + prompt.name + "' has no value.");
                }
                report.prompts.add(new String[] { prompt.name, "" });
                continue;
            }
            if (!prompt.range && !prompt.multi && values.size() > 1) {
                throw new Failure("Prompt '" + prompt.name + "' takes one value, but " + values.size() + " were given.");
            }
            if (prompt.constrained && !prompt.range) {
                List<String> lov = listOfValues(document, prompt);
                for (String value : values) {
                    if (!lov.contains(value)) {
                        throw new Failure("Value '" + value + "' is not in the list of values of prompt '" + prompt.name + "'.");
                    }
                }
            }
            if (prompt.range) {
                for (String value : values) {
                    if (!value.contains(RANGE)) {
                        throw new Failure("Prompt '" + prompt.name + "' takes a range min..max, not '" + value + "'.");
                    }
                }
            }
            if (prompt.column != null) {
                int column = report.columns.indexOf(prompt.column);
                if (column < 0) {
                    throw new Failure("Prompt '" + prompt.name + "' filters on column '" + prompt.column
                            + "', which the document does not have.");
                }
                final List<String> kept = values;
                report.rows.removeIf(row -> !matches(row.get(column), kept, prompt.range));
            }
            report.prompts.add(new String[] { prompt.name, String.join("; ", values) });
        }
        for (String total : split(document.getProperty("totals"))) {
            int column = report.columns.indexOf(total);
            if (column < 0) {
                throw new Failure("Total of column '" + total + "', which the document does not have.");
            }
            BigDecimal sum = BigDecimal.ZERO;
            for (List<String> row : report.rows) {
                try {
                    sum = sum.add(new BigDecimal(row.get(column).trim()));
                } catch (NumberFormatException e) {
                    throw new Failure("Column '" + total + "' holds '" + row.get(column) + "', which is not a number.");
                }
            }
            report.totals.add(new String[] { total, sum.toPlainString() });
        }
        return report;
    }

    /** The values the caller gave a prompt of that name (what InfoObject.toWire wrote), or none. */
    private static List<String> given(Properties scheduled, String name) {
        for (int i = 1; scheduled.getProperty("prompt." + i + ".name") != null; i++) {
            if (name.equals(scheduled.getProperty("prompt." + i + ".name"))) {
                return split(scheduled.getProperty("prompt." + i + ".values"));
            }
        }
        return new ArrayList<>();
    }

    private static boolean matches(String cell, List<String> values, boolean range) {
        if (!range) {
            return values.contains(cell);
        }
        for (String value : values) {
            int split = value.indexOf(RANGE);
            String min = value.substring(0, split);
            String max = value.substring(split + RANGE.length());
            if (compare(min, cell) <= 0 && compare(cell, max) <= 0) {
                return true;
            }
        }
        return false;
    }

    private static int compare(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static List<List<String>> rows(Properties document, int width) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 1; document.getProperty("row." + i) != null; i++) {
            List<String> row = split(document.getProperty("row." + i));
            while (row.size() < width) {
                row.add("");
            }
            rows.add(new ArrayList<>(row.subList(0, width)));
        }
        return rows;
    }

    // ------------------------------------------------------------------ rendering

    private static byte[] render(Report report, String family) throws Failure {
        switch (family) {
        case PDF:
            return pdf(report);
        case RTF:
            return rtf(report).getBytes(StandardCharsets.US_ASCII);
        case CSV:
            return delimited(report, ",").getBytes(StandardCharsets.UTF_8);
        // EXCEL output here is the same tab-separated text as TSV, not an Excel workbook as the
        // platform would give.
        case EXCEL:
        case TSV:
            return delimited(report, "\t").getBytes(StandardCharsets.UTF_8);
        default:
            // This default also covers the native Webi and CrystalReport formats and Publications,
            // which here give plain UTF-8 text rather than a Webi or Crystal Reports document
            // file.
            return text(report).getBytes(StandardCharsets.UTF_8);
        }
    }

    private static List<String> heading(Report report) {
        List<String> lines = new ArrayList<>();
        lines.add("Document: " + report.path);
        lines.add("Instance: " + report.instance);
        for (String[] prompt : report.prompts) {
            lines.add("Prompt '" + prompt[0] + "': " + prompt[1]);
        }
        return lines;
    }

    private static List<String> footing(Report report) {
        List<String> lines = new ArrayList<>();
        for (String[] total : report.totals) {
            lines.add("Total " + total[0] + ": " + total[1]);
        }
        lines.add("Rows: " + report.rows.size());
        return lines;
    }

    private static String text(Report report) {
        StringBuilder text = new StringBuilder(report.title).append('\n');
        heading(report).forEach(line -> text.append(line).append('\n'));
        text.append('\n');
        if (!report.columns.isEmpty()) {
            text.append(String.join(" | ", report.columns)).append('\n');
        }
        report.rows.forEach(row -> text.append(String.join(" | ", row)).append('\n'));
        footing(report).forEach(line -> text.append(line).append('\n'));
        return text.toString();
    }

    private static String delimited(Report report, String separator) {
        List<List<String>> lines = new ArrayList<>();
        lines.add(Arrays.asList("Report", report.title));
        lines.add(Arrays.asList("Document", report.path));
        lines.add(Arrays.asList("Instance", report.instance));
        for (String[] prompt : report.prompts) {
            lines.add(Arrays.asList("Prompt", prompt[0], prompt[1]));
        }
        lines.add(new ArrayList<>());
        lines.add(report.columns);
        lines.addAll(report.rows);
        for (String[] total : report.totals) {
            lines.add(Arrays.asList("Total", total[0], total[1]));
        }
        lines.add(Arrays.asList("Rows", String.valueOf(report.rows.size())));
        StringBuilder out = new StringBuilder();
        for (List<String> line : lines) {
            for (int i = 0; i < line.size(); i++) {
                String cell = line.get(i);
                if (cell.contains(separator) || cell.contains("\"") || cell.contains("\n")) {
                    cell = "\"" + cell.replace("\"", "\"\"") + "\"";
                }
                out.append(i == 0 ? "" : separator).append(cell);
            }
            out.append("\r\n");
        }
        return out.toString();
    }

    private static String rtf(Report report) {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs20\n");
        rtf.append("{\\b\\fs28 ").append(rtfText(report.title)).append("}\\par\n");
        heading(report).forEach(line -> rtf.append(rtfText(line)).append("\\par\n"));
        rtf.append("\\par\n{\\b ").append(rtfText(String.join("\t", report.columns))).append("}\\par\n");
        report.rows.forEach(row -> rtf.append(rtfText(String.join("\t", row))).append("\\par\n"));
        footing(report).forEach(line -> rtf.append(rtfText(line)).append("\\par\n"));
        return rtf.append('}').toString();
    }

    private static String rtfText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == '{' || c == '}') {
                out.append('\\').append(c);
            } else if (c == '\t') {
                out.append("\\tab ");
            } else if (c > 127) {
                out.append("\\u").append((int) (short) c).append('?');
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static byte[] pdf(Report report) throws Failure {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document pdf = new Document(PageSize.A4);
        try {
            PdfWriter.getInstance(pdf, out);
            pdf.addTitle(report.title);
            pdf.open();
            pdf.add(new Paragraph(report.title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14)));
            for (String line : heading(report)) {
                pdf.add(new Paragraph(line));
            }
            if (!report.columns.isEmpty()) {
                PdfPTable table = new PdfPTable(report.columns.size());
                table.setWidthPercentage(100);
                table.setSpacingBefore(8f);
                table.setSpacingAfter(8f);
                Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
                for (String column : report.columns) {
                    table.addCell(new Phrase(column, bold));
                }
                for (List<String> row : report.rows) {
                    for (String cell : row) {
                        table.addCell(cell);
                    }
                }
                pdf.add(table);
            }
            for (String line : footing(report)) {
                pdf.add(new Paragraph(line));
            }
            pdf.close();
        } catch (DocumentException e) {
            throw new Failure("The PDF could not be written: " + e.getMessage());
        }
        return out.toByteArray();
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ lists and files

    /** Splits a '|'-separated list; a backslash escapes the next character. An empty text is an empty list. */
    public static List<String> split(String text) {
        List<String> items = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return items;
        }
        StringBuilder item = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                item.append(text.charAt(++i));
            } else if (c == '|') {
                items.add(item.toString());
                item.setLength(0);
            } else {
                item.append(c);
            }
        }
        items.add(item.toString());
        return items;
    }

    /** Joins a list so that split gives it back. */
    public static String join(Collection<String> items) {
        StringBuilder text = new StringBuilder();
        boolean first = true;
        for (String item : items) {
            if (!first) {
                text.append('|');
            }
            first = false;
            text.append(item == null ? "" : item.replace("\\", "\\\\").replace("|", "\\|"));
        }
        return text.toString();
    }

    private static Properties load(File file) throws AxisFault {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            throw new AxisFault("Cannot read " + file + ": " + e.getMessage(), e);
        }
        return properties;
    }

    private static boolean kind(CeKindEnum.Enum kind, Properties record) {
        return kind.toString().equals(record.getProperty("kind"));
    }

    // ------------------------------------------------------------------ state

    private static final class Logon {
        final String user;
        final File home;

        Logon(String user, File home) {
            this.user = user;
            this.home = home;
        }
    }

    private static final class Instance {
        final String cuid;
        final String kind;
        final String name;
        final Properties document;
        volatile ScheduleStatusEnum.Enum status;
        String error;
        Report report;
        byte[] output;

        Instance(String cuid, String kind, String name, Properties document) {
            this.cuid = cuid;
            this.kind = kind;
            this.name = name;
            this.document = document;
        }

        Properties record() {
            Properties record = new Properties();
            record.setProperty("kind", kind);
            record.setProperty("name", name);
            record.setProperty("cuid", cuid);
            record.setProperty("status", status.toString());
            if (error != null) {
                record.setProperty("error", error);
            }
            return record;
        }
    }

    private static final class OpenDocument {
        final String token;
        final Properties document;
        final Instance instance;

        OpenDocument(String token, Properties document, Instance instance) {
            this.token = token;
            this.document = document;
            this.instance = instance;
        }
    }

    private static final class Download {
        final String token;
        final byte[] data;

        Download(String token, byte[] data) {
            this.token = token;
            this.data = data;
        }
    }

    private static final class Report {
        String title;
        String path;
        String instance;
        List<String> columns;
        List<List<String>> rows;
        final List<String[]> prompts = new ArrayList<>();
        final List<String[]> totals = new ArrayList<>();
    }

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }
}
