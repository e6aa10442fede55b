package Connector;

import PrineVel.BusinessObject;
import PrineVel.CxContext;
import PrineVel.CxVector;
import PrineVel.DeliveryItem;
import PrineVel.Exceptions.InterchangeExceptions;
import PrineVel.Exceptions.TempPersistentEntityException;
import PrineVel.Exceptions.TransportException;
import PrineVel.PersistentServices.PersistentBusObjState;
import PrineVel.PersistentServices.PersistentReceiveInbound;
import PrineVel.WIPServices.WIPKey;
import PrineVel.WIPServices.WIPTran;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Management of &lt;ReceiveWorkflowInbound&gt; subscription.
 */
public class ReceiveInboundManager
{
    /**
     * Static string with copyright notice.
     */
    private static final String copyright = "(C) Copyright Example Vendor 1997, 2003.";

    private static final String EVENT_MASK_DELIMITER = ":";
    private static final String EVENT_FILTER_DELIMITER = "\u0000"; // null

    private final BusObjManager m_bom;
    private final String        m_connectorName;
    private final PersistentReceiveInbound m_prcvHelper = new PersistentReceiveInbound();
    private final Set           m_idleBoes = Collections.synchronizedSet(new HashSet()); 

    public ReceiveInboundManager(BusObjManager bom)
    {
        m_bom = bom;
        m_connectorName = bom.getName();
    }

    public void init() throws TempPersistentEntityException, TransportException
    {
        final List lst = m_prcvHelper.queryReceiveInboundSubscriptions(m_connectorName);
        if (lst == null)
            return;
        for (final Iterator it=lst.iterator(); it.hasNext(); ){
            final CxVector vec = (CxVector)it.next();
            m_bom.addAgentSubscriptionInfo((String)vec.get(0), (String)vec.get(1), true, 0);
        }
    }

    /**
     * Add an event to the receive inbound table.
     * @param subscriptionName
     * @param bo
     * @param relativeName
     * @throws InterchangeExceptions
     */
    public void addRecieveInboundEvent(final String subscriptionName, final BusinessObject bo, final String relativeName[]) 
        throws InterchangeExceptions
    {
        final String boType = bo.getName();
        final String verb = bo.getVerb();

        final StringBuffer eventMask = new StringBuffer();
        final StringBuffer eventFilter = new StringBuffer();

        // process the verb
        if (verb != null && verb.length()>0){
            eventMask.append("-1");
            eventFilter.append(verb);
        }
        final Set s = sortMatchingAttributes(bo, relativeName);
        if (s != null) {
            for (final Iterator it=s.iterator(); it.hasNext(); ) {
                final Integer ix = (Integer)it.next();
                if (eventMask.length()>0) eventMask.append(EVENT_MASK_DELIMITER);
                eventMask.append(ix);
                if (eventFilter.length()>0) eventFilter.append(EVENT_FILTER_DELIMITER);
                eventFilter.append(bo.getAttrValue(ix.intValue()));
            }
        }

        PersistentReceiveInbound prcv = new PersistentReceiveInbound(subscriptionName);
        prcv.write(m_connectorName, boType, verb, eventMask.toString(), eventFilter.toString());
        m_idleBoes.remove(boType); // clean up idle boe list, once the subscription is written
    }

    private Set sortMatchingAttributes(final BusinessObject bo, final String matchingAttributes[]) 
        throws InterchangeExceptions
    {
        if (matchingAttributes == null)
            return null;

        // sort attributes
        final TreeSet s = new TreeSet();
        for (int i=0; i<matchingAttributes.length; i++)
        {
          int ix = bo.getAttributeIndex(matchingAttributes[i]);
          s.add(new Integer(ix));
        }
        return s;
    }

    /**
     * <ol><li> Filtering and clone each received inbound event. A clone has a different DeliverItem.UUID.
     * <li> Append each received event to outbound queue using a different WIPKey.
     * </ol>
     * 
     * @param tran
     * @param bo
     * @param di
     * @return the clones whose source event has a waiting workflow event, or null if there are no receive inbound events
     * @throws InterchangeExceptions
     */
    public List deliverReceiveInboundEvents(final WIPTran tran, final BusinessObject bo, final DeliveryItem di) 
    throws InterchangeExceptions
    {
        final List lstInbounds = getReceiveInboundEvents(bo);
        if (lstInbounds == null)
            return null;
        final String savedBoType = bo.getName();
        final String savedVerb = bo.getVerb();

        final List lstEvents = new ArrayList();

        for (final Iterator it=lstInbounds.iterator(); it.hasNext(); ) {
            final String uuid = (String)it.next();
            // clone the event for each receive inbound UUID
            final DeliveryItem ditem = (DeliveryItem)di.clone();
            ditem.setUUID(uuid);
            ditem.setWIPObjectStatus(12);
            ditem.setWIPKey(new WIPKey(m_connectorName, m_bom.getNextWIPIndex(), null, savedBoType, savedVerb));
            tran.enqueuePureDBWork(6, ditem);
            final PersistentBusObjState pbos = new PersistentBusObjState();
            final boolean isWF = pbos.existsWaitingWorkflowEvent(uuid, null, null, 0);
            if (isWF){
                tran.enqueuePureDBWork(7, ditem);
                lstEvents.add(ditem);
            }else{
                CxContext.log.logMsg(CxContext.msgs.generateMsg(38004, 6, uuid));
            }
            tran.enqueue(ditem);
            tran.save(ditem);
        }
      return lstEvents;
    }

    private List getReceiveInboundEvents(final BusinessObject bo) 
    throws InterchangeExceptions
    {
        final String boType = bo.getName();
        final List lstMasks;
        // the query and marking the type idle hold the idle list's lock, so a subscription written
        // meanwhile takes the mark off after it is set
        synchronized (m_idleBoes) {
            if (m_idleBoes.contains(boType))
                return null;
            lstMasks = m_prcvHelper.queryReceiveInboundEventMasks(m_connectorName, boType);
            if (lstMasks==null || lstMasks.isEmpty()) {
                m_idleBoes.add(boType);
                return null;
            }
        }

        final List lstEvents = new ArrayList();
        for (final Iterator it=lstMasks.iterator(); it.hasNext(); ) {
            final String mask = (String)it.next();
            final String filter = getEventFilter(bo, mask);
            final List ids = m_prcvHelper.queryReceiveInboundEvents(m_connectorName, boType, mask, filter);
            if (ids != null)    lstEvents.addAll(ids);
        }
        return lstEvents;
    }

    private String getEventFilter(final BusinessObject bo, final String eventMask) 
    throws InterchangeExceptions
    {
        final StringBuffer eventFilter = new StringBuffer();
        try{
            // a negative index in the mask stands for the verb
            for (final StringTokenizer mt = new StringTokenizer(eventMask, EVENT_MASK_DELIMITER); mt.hasMoreTokens(); ){
                if (eventFilter.length()>0) eventFilter.append(EVENT_FILTER_DELIMITER);
                final int i = Integer.parseInt(mt.nextToken());
                if (i < 0) {
                    eventFilter.append(bo.getVerb());
                }else{
                    eventFilter.append(bo.getAttrValue(i));
                }
            }
        }catch(Exception e) { throw new InterchangeExceptions(e.toString()); }
        return eventFilter.toString();
    }

}
