/*
 * Checks navigation data held as INavBus values. checkOccurrence takes a path list that alternates
 * objects and connections, and confirms that each connection joins its neighbours into one
 * unbroken chain. CheckTypeOfObject throws unless the object's dictionary class is a kind of one
 * of the given types. IsSameObject compares two items by their Oxid and serves as the identity
 * test for the chain checks. Every method is static synchronized, so all calls share the class
 * lock; the nested IsSameObject calls re-enter it without blocking.
 */
package com.lanvebex.ppr.model.services;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Has only static members plus the shared dictionary used for type lookups.
 */
public final class i3DxCheckServices 
{
    /**
     * Dictionary object for typing Request 
     */
    private static final IPLMDictionaryPublicItf _dico = new IPLMDictionaryPublicFactory().getDictionary(); 
    
    /**
     * Expects objects at even indices and connections at odd ones. For [A, c1, B, c2, C], c1 must
     * start at A, c2 must end at C, and c1's target must equal c2's source. Element B itself is
     * never compared; only the connections' ends are linked to each other.
     */
    public static synchronized void checkOccurrence(Context iContext, List<INavBus> iNavBusList) throws Exception
   {
	
        int liIndex   =0;
        int lisize =0;
 
        // verif input argument
        if ((iContext == null) || (iNavBusList ==null) || (iNavBusList.isEmpty()))
            throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : null or empty input argument");


        //Check that we always have an uneven number of list
        lisize = iNavBusList.size();
        // With the layout object, connection, object, any valid path has an odd size, so an even
        // size is rejected before any element is cast.
        if ((lisize%2) != 1)
            throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : the occurrence should always be an odd number");
            
            
            
            
        // A single object is a valid path with no connections, so it is accepted without further
        // checks.
        if (lisize > 1)
        {
            INavBusConnection    lNavBusconnection = null;
            // Index k in lListPredecessor and lListSuccessor holds the source and target of the
            // k-th connection, so the continuity loop can pair successor k with predecessor k+1.
            List lListPredecessor    =new ArrayList();
            List lListSuccessor      =new ArrayList();
            INavBus     lpredecessor = null;
            INavBus      lSuccessor  = null;
            
            // build List of Predecessor and Successor
            for (liIndex = 1; liIndex < lisize ;liIndex = liIndex +2)
            {
                //
                // Filter Connection and Predecessor and Successor
                //
                lNavBusconnection = (INavBusConnection)iNavBusList.get(liIndex);

                // The cast above runs first, so a non-connection at an odd index fails with
                // ClassCastException rather than this message.
                if (lNavBusconnection == null)
                    throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : one of the instances is not correct");


                lSuccessor        = lNavBusconnection.getTo();
                lpredecessor      = lNavBusconnection.getFrom();
                
                if ((lSuccessor ==null) || (lpredecessor==null))
                    throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : we are not able to get one of the Object pointed by the instances ");

                lListSuccessor.add(lSuccessor);
                lListPredecessor.add(lpredecessor);
            }
                            
                
                // the first predecessor should be the first occurrence
                if (IsSameObject((INavBus)lListPredecessor.get(0),iNavBusList.get(0))==false)
                    throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : the first instance is not aggregated by the first Reference");
                    
                // the Last successor should be the last Occurrence
                if (IsSameObject((INavBus)lListSuccessor.get(lListSuccessor.size() - 1),iNavBusList.get(iNavBusList.size()-1))==false)
                    throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : the Last instance is not pointing the last Reference");
                    
                
                // the successor on is the predecessor of the next
                for (liIndex = 0; liIndex < (lListSuccessor.size()-1);liIndex++)
                {
                    // Compare the predecessor and successor from current reference to the next 
                    if (IsSameObject((INavBus)lListSuccessor.get(liIndex),(INavBus)lListPredecessor.get(liIndex+1))==false)
                        throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.checkOccurrence : the instances are not following the right References");
                }
            
        }
 
        return ;
   }   // End of checkOccurrence

   
   /**
   * Check if a Object is of the given Type
   * @param iContext     Context 
   * @param iNavBus      NavBus 
   * @param iTypeList    Type list
   *            
   * @return        void
   * @exception     Exception.
   */
   public static synchronized void CheckTypeOfObject(Context iContext, INavBus iNavBus, List<String> iTypeList) throws Exception
   {  
       // verif input argument
       if ((iContext == null) || (iNavBus ==null))
          throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.CheckTypeOfObject : null or empty input argument");

 
       // The type string comes from the object's Oxid, which is also what IsSameObject compares.
       Oxid loidcurrent = i3DxSymbolicLinkServices.getOxid(iNavBus);
       String lCurrentType =  loidcurrent.getType();
 
       IPLMDictionaryPublicClassItf lClassCur = _dico.getClass(iContext, lCurrentType);
        
       // isKindOf also accepts subtypes. The loop stops at the first match, and an empty iTypeList
       // always leads to the exception below.
       boolean lFound= false;
       // look for the current Type
       for (String lCurType : iTypeList) {
           if ((lClassCur.isKindOf(iContext, lCurType)) == true)
           {
               lFound = true;
               break;
           }
       } 
       
       if (lFound == false)
           throw new CommonWebException("VPLMDataCollectPlanRowLinkMngt.isSortOf : one of the input argument is not of right type");
       
    
       return;

   }
 
   /**
    * Returns true only when both Oxids are equal; the result depends on the identity of the Oxids,
    * not of the INavBus instances.
    */
   public static synchronized boolean IsSameObject(INavBus iNavBusFrom, INavBus iNavBusTo) throws Exception
   {
       
       Oxid lidCurrent = i3DxSymbolicLinkServices.getOxid(iNavBusFrom);
       Oxid lidremote  = i3DxSymbolicLinkServices.getOxid(iNavBusTo);
       
       
       if (lidCurrent.equals(lidremote)==false) 
           return false ;
       
       return true;
   }
}
