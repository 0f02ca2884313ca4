package com.lanvebex.ppr.model.services;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VPLMPPRBaseNav {

	 /**
	  * getClass() is used instead of the class literal, so a subclass logs under its own name.
	  */
	 private  final XLogger _log = XLoggerFactory.getXLogger(this.getClass());  

	    private static final IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary();
  
     
	    public enum ModelerTag {
		Product,
		MBOM,
		Process,
		Resource
		} 
 
	    /**
	     * A null input, an object that is not IOxIdentifiable and a null Oxid all end in the same
	     * exception, so callers never receive null.
	     */
	    private  Oxid _getOxid(INavBus iBo) throws CommonWebException {
		Oxid tyRes = null;
		if (null != iBo) {
			if (iBo instanceof IOxIdentifiable) {
			    IOxIdentifiable lbo = (IOxIdentifiable) iBo;
			    tyRes = lbo.getOxid();
			}
		}
		  
		if (null == tyRes)
		    throw new CommonWebException("Unable to get the Oxid of this object");
		return tyRes;
	    }

    /**
     * Service for providing the list of possible Candidates that could be Reference of the targeted INavBusObject (given as iReroutedItems parameter). <br>
     * @param context Context
     * @param iReroutedItems  Map
     * @return List of List of INavBusObjects
     * @throws Exception if DB level error
     */

	public List<List<INavBus>> getCandidateRerouteReference(Context context, Map<String, Object> iReroutedItems) throws Exception {
		  
		// The result is never null. Missing input keys or no matching objects give an empty list.
		List<List<INavBus>> tyRes = new ArrayList<List<INavBus>>();
 
		// Attributes from the incoming targeted object
		String lpid = (String) iReroutedItems.get("physicalid");
		String llid = (String) iReroutedItems.get("logicalid");
		String ltype = (String) iReroutedItems.get("type");
		
		// All three keys must be present. Otherwise no query runs and the empty list is returned.
		if (null != lpid && null != llid && null != ltype)
	    {
		_log.debug("[getCandidateRerouteReference]: infos on current target Object");	
		_log.trace("[getCandidateRerouteReference]: pid: {}",  lpid);
		_log.trace("[getCandidateRerouteReference]: lid: {}", llid);
		_log.trace("[getCandidateRerouteReference]: type: {}", ltype);
 
		//To find the occurrence(s) of this current targeted object, one solution is to query about the reference upon the same LID
		
		//List of possible candidate (which is all objects with same LID):
		List lpidList= new ArrayList();

		_log.debug("[getCandidateRerouteReference]: query for Products with same logical ID");
		
		// llid is pasted between single quotes in the where clause below, so a quote in it would
		// end the literal early. Such input is rejected before the query is built.
		if (llid.indexOf('\'') >= 0)
		    throw new CommonWebException("Invalid logical ID: it cannot contain a quote character");

		Query lquery = new Query(); 
		lquery.setBusinessObjectType(ltype);
		// Every vault is searched; only type and logical ID narrow the query.
		lquery.setVaultPattern("*");
		
		// The second quoted argument gives ',' as the separator of the matchlist.
		String lwhere = "logicalid matchlist '" +llid+ "' ','";
		
		_log.trace("[getCandidateRerouteReference]: whercaluse: {}", lwhere);
 
		
		lquery.setWhereExpression(lwhere);
 
		// Execute query  
 
		StringList lselectable = new StringList();
		lselectable.add("physicalid");
		lselectable.add("logicalid");
		lselectable.add("type");  

		QueryIterator iter = lquery.getIterator(context, lselectable, (short)0);

		try {
			while (iter.hasNext()) {
				BusinessObjectWithSelect loBase = (BusinessObjectWithSelect) iter.next();
				// Get candidates' informations
				String lpidCandidate = loBase.getSelectData("physicalid");
				String llidCandidate = loBase.getSelectData("logicalid");
				String ltypeCandidate = loBase.getSelectData("type"); 

				_log.trace("[getCandidateRerouteReference]: pid candidate: {}", lpidCandidate);
				_log.trace("[getCandidateRerouteReference]: lid candidate: {}", llidCandidate);
				_log.trace("[getCandidateRerouteReference]: type candidate: {}", ltypeCandidate); 
 
				// The target matches its own logical ID, so it is left out. The result holds only the
				// other objects sharing that ID.
				if (!lpidCandidate.equals(lpid))  
				{
					lpidList.add(lpidCandidate); 
				}


	 
			} // End while
		} finally {
			if (iter != null) {
				iter.close();
				iter = null; 
			}
		}

		// Get candidate to re-route
		_log.debug("[getCandidateRerouteReference]: get candidate to reroute");	
		_log.trace("[getCandidateRerouteReference]: PID of current target Object: {}", lpid);
		_log.trace("[getCandidateRerouteReference]: LID of current target Object: {}", llid); 
			 
 
		if (lpidList != null)
		{
			_log.trace("[getCandidateRerouteReference]: List of PID of objects with same LID: {}", lpidList);	 
			
				IOxidService oxidService = IdentificationServicesProvider.getOxidService();
				INavBusProvider lNavBusProvider = NavigationServicesProvider.getNavBusProvider();
 
			for (int i=0; i < lpidList.size() ; i++)
			{
				// Create INavBusObjects for Candidate object
				 
				INavBusObject lcandidateObject = lNavBusProvider.createNavBusObject(context,  
		 
						   oxidService.getOxidFromPidAndKind(context, (String) lpidList.get(i), BaseKind.businessobject));
				
				// We put the INavBusObject into the list that will be returned as result
				List lInternalList = new ArrayList();
				lInternalList.add(lcandidateObject);
			 
				// Each candidate goes into its own one-element list. For three other objects with
				// the same LID, the result is three lists of size one.
				tyRes.add(lInternalList);

			 }
 
 
		}
		} else //In case if Check /infos missing
		{
			_log.debug("[getCandidateRerouteReference]: we miss some infos to be able to compute candidates");			
		}

		return tyRes;
	}// getCandidateRerouteReference

}
