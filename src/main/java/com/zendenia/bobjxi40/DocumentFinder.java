package com.zendenia.bobjxi40;

import com.zendenia.bobjxi40.bo.BobjXi40ObjectWrapper;
import com.zendenia.bobjxi40.bo.IBobjXi40ObjectWrapper;
import com.zendenia.bobjxi40.exceptions.BobjXi40Exception;
import com.zendenia.bobjxi40.exceptions.BobjXi40ServerException;
import com.zendenia.util.Assert;
import com.businessobjects.dsws.biplatform.BIPlatform;
import com.businessobjects.dsws.biplatform.GetOptions;
import com.businessobjects.dsws.biplatform.ResponseHolder;
import com.businessobjects.enterprise.infoobject.CeKindEnum;
import com.businessobjects.enterprise.infoobject.InfoObject;
import com.businessobjects.enterprise.infoobject.InfoObjects;

import java.util.ArrayList;
import java.util.List;

import org.apache.axis2.AxisFault;

public class DocumentFinder {

    /**
     * Returns a new list for each call. A parent that is not a folder gives an empty list, because
     * getChildren only queries folders. For example, a folder wrapper with full path "Sales"
     * yields children with paths such as "Sales/Q1".
     */
    public List<IBobjXi40ObjectWrapper> getInfoObjectTree(BoSession session, IBobjXi40ObjectWrapper parent) throws BobjXi40Exception {
        try{
            List<IBobjXi40ObjectWrapper> files = new ArrayList<IBobjXi40ObjectWrapper>();
            //creating BIPlatform proxy
            BIPlatform bipService = session.getBIPlatform();
            // The wrapper's object is cast to InfoObject, so a parent must wrap an InfoObject. Its
            // full path is used to build the child query.
            if (parent!=null) {
                //adding the children of the parent
                files.addAll(getChildren(bipService, (InfoObject)parent.getObject(),parent.getFullPath()));
            } else {
                //if there is no parent it is a root
                files.addAll(getRootFolders(session));
            }

            return files;
        }catch(BobjXi40ServerException e){
            throw new BobjXi40Exception(e);
        }
    }

    public InfoObject findByPath(BoSession session, String documentPath) throws BobjXi40Exception {
        Assert.isNotNull(session);
        Assert.isNotNull(documentPath);
        try{
            //Creating BIPlatform Proxy
            BIPlatform  bipService = session.getBIPlatform();
            //Construct SAP Query
            String uriQuery = new StringBuilder("path://InfoObjects/Root Folder/").append(documentPath).append(
                    "@SI_PROCESSINFO, SI_KIND, SI_UNIVERSE").toString();
            //Executing on SAP server
            ResponseHolder rh = bipService.get(uriQuery, null);
            //Getting the result
            InfoObjects infoObjects = rh.getInfoObjects();
            // A null result and an empty result both end as "No document found". When several
            // objects match, only the first is returned.
            if (infoObjects == null || infoObjects.getInfoObjectArray().length == 0) {
                throw new BobjXi40Exception("No document found at " + documentPath);
            }
            return infoObjects.getInfoObjectArray(0);
        }catch(AxisFault e){
            throw new BobjXi40Exception(e);
        } catch (BobjXi40ServerException e) {
            throw new BobjXi40Exception(e);
        }
    }

    public InfoObject findByCuid(BoSession session, String cuid) throws BobjXi40Exception {
        try {
            //Creating BIPlatform Proxy
            BIPlatform  bipService = session.getBIPlatform();
            //Construct SAP Query
            String uriQuery = new StringBuilder("cuid://<").append(cuid).append(">").toString();
            //Executing on SAP server
            ResponseHolder rh = bipService.get(uriQuery, null);
            //Getting the result
            InfoObjects infoObjects = rh.getInfoObjects();
            if (infoObjects == null || infoObjects.getInfoObjectArray().length == 0) {
                throw new BobjXi40Exception("No object found with CUID " + cuid);
            }
            InfoObject instance = infoObjects.getInfoObjectArray(0);

            return instance;
        } catch (BobjXi40ServerException e) {
            throw new BobjXi40Exception(e);
        } catch(AxisFault e){
            throw new BobjXi40Exception(e);
        }
    }

    /**
     * The path is the parent's full path relative to Root Folder. Non-folder kinds skip the query
     * and return the empty list.
     */
    private List<IBobjXi40ObjectWrapper> getChildren(BIPlatform bipService, InfoObject parent,String path) throws BobjXi40Exception{
        List<IBobjXi40ObjectWrapper> files = new ArrayList<IBobjXi40ObjectWrapper>();

        if (parent.getKind().equals(CeKindEnum.FOLDER.toString())){
            try {
                //Getting the children
                ResponseHolder rh = bipService.get("path://InfoObjects/Root Folder/"+path+"/", null);
                //Getting the result
                InfoObject[] children = rh.getInfoObjects().getInfoObjectArray();
                //wrapping each child with its full path
                for (int i=0; i<children.length;i++){
                    InfoObject child = children[i];
                    // A child's path is the parent path plus "/" plus its name, so paths grow one
                    // level per call, as in "Sales" becoming "Sales/Q1".
                    files.add(new BobjXi40ObjectWrapper(child, path + "/" + child.getName()));
                }

            } catch (AxisFault e) {
                throw new BobjXi40Exception(e);
            }
        }
        return files;
    }

    /**
     * Top folders are wrapped with their bare name as path. That name is the first segment that
     * getChildren later extends.
     */
    private List<IBobjXi40ObjectWrapper> getRootFolders(BoSession session) throws BobjXi40Exception {
        try{
            List<IBobjXi40ObjectWrapper> files = new ArrayList<IBobjXi40ObjectWrapper>();

            //Creating BIPlatform Proxy
            BIPlatform bipService = session.getBIPlatform();
            //Getting all top level folders with default options
            InfoObjects infoObjects = bipService.getTopFolders(GetOptions.Factory.newInstance()).getInfoObjects();
            //Get array  folders
            InfoObject folders[]=infoObjects.getInfoObjectArray();

            //wrapping each folder with its name as path
            for (int i=0; i<folders.length;i++)
                files.add(new BobjXi40ObjectWrapper(folders[i],folders[i].getName()));
            return files;
        } catch(AxisFault e){
            throw new BobjXi40Exception(e);
        } catch (BobjXi40ServerException e) {
            throw new BobjXi40Exception(e);
        }
    }
}
