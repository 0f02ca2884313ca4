/*
 * Declares the link operations between PPR contexts and the objects attached to them. MBOM and
 * process references are attached to a single context, listed, looked up from the target side, and
 * detached one by one or all at once. Filters are attached to, read from and removed from MBOM,
 * process, resource and product references within a context. The calls that take several lists
 * pair them by index, so the context, target and filter at the same index form one entry, and in
 * the shown uses the write calls report one LinkOutputAndErrorInfo per entry.
 */
package com.lanvebex.platform.model.PPRContext.itf;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.links.LinkOutputAndErrorInfo;
import com.lanvebex.platform.model.services.links.LinkRelationInformation;

import java.util.List;

import matrix.db.Context;

/**
 * Attaches MBOMs, processes and filters to a PPR context, lists and removes them.
 */
public interface IPPRContextManagementItf {

    /**
     * Attaches every MBOM in iMboms to the same context; in the shown uses, an MBOM that is
     * already attached reports ILAlreadyExistingSolved, and a non-MBOM in the list makes the call
     * throw.
     */
    List<LinkOutputAndErrorInfo> attachMBOMReferenceToPPRContext(Context context, List<INavBusObject> iMboms, INavBusObject iPPRContext) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> attachProcessReferenceToPPRContext(Context context, List<INavBusObject> iProcesses, INavBusObject iPPRContext) throws CommonWebException, Exception;

    /**
     * what2Find holds two flags that ask for extra information on each link; the tests read status
     * and upToDate only after setting both flags to true.
     */
    List<LinkRelationInformation> getAttachedMBOMs(Context context, INavBusObject iPPRContext, boolean[] what2Find) throws CommonWebException, Exception;

    List<LinkRelationInformation> getAttachedProcesses(Context context, INavBusObject iPPRContext, boolean[] what2Find) throws CommonWebException, Exception;

    /**
     * Returns one list of contexts per input MBOM, at the same index; an MBOM that is attached to
     * none gets an empty list.
     */
    List<List<INavBusObject>> getListPPRContextAttachedToMBOMRef(Context context, List<INavBusObject> iMboms) throws CommonWebException, Exception;

    List<List<INavBusObject>> getListPPRContextAttachedToProcessRef(Context context, List<INavBusObject> iProcesses) throws CommonWebException, Exception;

    /**
     * In the shown uses, this removes every MBOM attachment of the context together with the
     * filters set on those MBOMs, and leaves process attachments in place.
     */
    List<LinkOutputAndErrorInfo> deleteAllAttachementToMBOM(Context context, INavBusObject iPPRContext) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> deleteAllAttachementToProcess(Context context, INavBusObject iPPRContext) throws CommonWebException, Exception;

    /**
     * mbom and iPPRContex are paired by index, so each entry detaches one MBOM from one context.
     */
    List<LinkOutputAndErrorInfo> deleteAttachementBetweenMBOMAndPPRContext(Context context, List<INavBusObject> mbom, List<INavBusObject> iPPRContex) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> deleteAttachementBetweenProcessAndPPRContext(Context context, List<INavBusObject> process, List<INavBusObject> iPPRContex) throws CommonWebException, Exception;

    /**
     * Sets each filter on the target at the same index within the context at that index. The lists
     * must be the same length, the filter must be a filter object, and the target must already be
     * attached to the context; otherwise the call throws, and in the shown uses no filter link is
     * left behind.
     */
    List<LinkOutputAndErrorInfo> attachFilterToMBOMReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> mbom, List<INavBusObject> filter) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> attachFilterToProcessReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> process, List<INavBusObject> filter) throws CommonWebException, Exception;

    /**
     * Returns the filter of each pair at its index, or null where the pair has no filter.
     */
    List<INavBusObject> getFilterAttachedToMBOMReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> mbom) throws CommonWebException, Exception;

    List<INavBusObject> getFilterAttachedToProcessReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> process) throws CommonWebException, Exception;

    /**
     * A pair that has no filter reports noIL instead of making the call fail.
     */
    List<LinkOutputAndErrorInfo> removeFilterFromMBOMReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> mbom) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> removeFilterFromProcessReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> process) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> attachFilterToResourceReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> resource, List<INavBusObject> filter) throws CommonWebException, Exception;

    /**
     * In the shown uses, this getter also returns the filter set on a product, but it refuses an
     * MBOM.
     */
    List<INavBusObject> getFilterAttachedToResourceReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> resource) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> removeFilterFromResourceReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> resource) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> attachFilterToProductReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> product, List<INavBusObject> filter) throws CommonWebException, Exception;

    List<INavBusObject> getFilterAttachedToProductReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> product) throws CommonWebException, Exception;

    List<LinkOutputAndErrorInfo> removeFilterFromProductReference(Context context, List<INavBusObject> iPPRContext, List<INavBusObject> product) throws CommonWebException, Exception;
}
