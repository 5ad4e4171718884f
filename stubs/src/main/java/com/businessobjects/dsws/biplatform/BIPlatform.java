/*
 * In-process stand-in for com.businessobjects.dsws.biplatform.BIPlatform of the BI 4 web-services SDK,
 * for this project's tests and runs. Only the members that com.zendenia.bobjxi40 calls are here.
 */
package com.businessobjects.dsws.biplatform;

import com.businessobjects.dsws.Connection;
import com.businessobjects.dsws.ConnectionState;
import com.businessobjects.dsws.InProcessServer;
import com.businessobjects.enterprise.infoobject.InfoObject;
import com.businessobjects.enterprise.infoobject.InfoObjects;

import java.util.List;
import java.util.Properties;

import org.apache.axis2.AxisFault;

/** The content-store service: queries, top folders, scheduling and downloads, on the in-process server. */
public class BIPlatform {

    /** Bytes per downloadFile answer. */
    private static final int CHUNK = 8192;

    private final ConnectionState state;

    public BIPlatform(Connection connection, ConnectionState state) throws AxisFault {
        InProcessServer.checkEndpoint(connection, "BIPlatform");
        if (state == null) {
            throw new AxisFault("Not logged on.");
        }
        this.state = state;
    }

    /** Runs a path:// or cuid:// query; an unknown path or CUID fails. The options are not used. */
    public ResponseHolder get(String query, GetOptions options) throws AxisFault {
        return new ResponseHolder(objects(InProcessServer.query(this.state, query)));
    }

    public ResponseHolder getTopFolders(GetOptions options) throws AxisFault {
        return new ResponseHolder(objects(InProcessServer.topFolders(this.state)));
    }

    /** Runs each object as it was set up; the answer holds each with getNewJobID() = the new instance's CUID. */
    public InfoObjects schedule(InfoObjects objects) throws AxisFault {
        if (objects == null || objects.getInfoObjectArray().length == 0) {
            throw new AxisFault("Nothing to schedule.");
        }
        InfoObject[] scheduled = new InfoObject[objects.getInfoObjectArray().length];
        for (int i = 0; i < scheduled.length; i++) {
            scheduled[i] = InfoObject.fromWire(InProcessServer.schedule(this.state, objects.getInfoObjectArray(i).toWire()));
        }
        InfoObjects answer = InfoObjects.Factory.newInstance();
        answer.setInfoObjectArray(scheduled);
        return answer;
    }

    /** Starts downloading file number fileIndex (0, the only one) of an instance; the third argument is not used. */
    public String startSingleDownload(String cuid, int fileIndex, Object unused) throws AxisFault {
        return InProcessServer.startDownload(this.state, cuid, fileIndex);
    }

    /** The bytes from position on, at most one chunk. */
    public DownloadStatus downloadFile(String downloadId, long position) throws AxisFault {
        byte[] data = InProcessServer.downloadContent(this.state, downloadId);
        if (position < 0 || position > data.length) {
            throw new AxisFault("Position " + position + " is outside the file (" + data.length + " bytes).");
        }
        int length = (int) Math.min(CHUNK, data.length - position);
        byte[] chunk = new byte[length];
        System.arraycopy(data, (int) position, chunk, 0, length);
        return new DownloadStatus(chunk, position + length >= data.length, position + length);
    }

    public void finishDownload(String downloadId) throws AxisFault {
        InProcessServer.finishDownload(this.state, downloadId);
    }

    private static InfoObjects objects(List<Properties> records) {
        InfoObject[] objects = new InfoObject[records.size()];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = InfoObject.fromWire(records.get(i));
        }
        InfoObjects answer = InfoObjects.Factory.newInstance();
        answer.setInfoObjectArray(objects);
        return answer;
    }
}
