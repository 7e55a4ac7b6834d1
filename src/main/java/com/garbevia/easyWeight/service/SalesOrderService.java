/*
 * Imports sales orders from request objects, matching them to stored ones by order number, and
 * also serves searches, detail and dashboard reads, status and quantity changes, trip linking and
 * transporter assignment. Most methods pass straight through to a repository query. The methods
 * that write load an order by its number, change one field or link, and save it. The class is
 * marked REQUIRES_NEW, so each public method called through the Spring proxy runs in its own new
 * transaction and suspends any transaction the caller has open.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.entity.TransporterEntity;
import com.garbevia.easyWeight.entity.TransporterSalesOrderMapEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.repository.SalesOrderRepository;
import com.garbevia.easyWeight.repository.TransporterRepository;
import com.garbevia.easyWeight.repository.TransporterSalesOrderMapRepository;
import com.garbevia.easyWeight.repository.TripRepository;
import com.garbevia.easyWeight.request.SalesOrderRequest;
import com.garbevia.easyWeight.response.SalesOrderDashboardResponse;
import com.garbevia.easyWeight.response.SalesOrderPageResponse;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class SalesOrderService {

    Logger logger = LoggerFactory.getLogger(SalesOrderService.class);
    @Autowired
    private SalesOrderRepository salesOrderRepository;

    @Autowired
    private TripRepository tripRepository;

    @Autowired
    private TransporterRepository transporterRepository;

    @Autowired
    private TransporterSalesOrderMapRepository transporterSalesOrderMapRepository;

    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm");

    /**
     * Every request is converted before any database lookup, so one bad request fails the whole
     * batch and nothing is saved.
     */
    public void saveOrUpdate(List<SalesOrderRequest> salesOrderRequests) {
        List<SalesOrderEntity> salesOrderEntityRequests = salesOrderRequests
                .stream()
                .map(x -> convertToEntity(x))
                .collect(Collectors.toList());
        // Existing orders are matched by order number: the stored id is copied onto the new
        // entity, so saveAll updates that row instead of inserting a second one. Every other field
        // is replaced by the request's values, including status and quantity. This costs one
        // findBySoNo query per order.
        for(SalesOrderEntity salesOrderEntity : salesOrderEntityRequests) {
            SalesOrderEntity salesOrderFromDb=salesOrderRepository.findBySoNo(salesOrderEntity.getSoNo());
            if(salesOrderFromDb != null) {
                salesOrderEntity.setId(salesOrderFromDb.getId());
            }
        }
        salesOrderRepository.saveAll(salesOrderEntityRequests);
    }

    /**
     * Copies the request fields one for one. The quantity, price and tax values go through
     * Double.valueOf, so a null in any of them throws, and so does a missing create date.
     */
    private SalesOrderEntity convertToEntity(SalesOrderRequest request) {
        if(request == null) {
            return null;
        }

        logger.info("Conversion of sales order {} started", request.getNo());
        SalesOrderEntity entity = new SalesOrderEntity();
        entity.setSoNo(request.getNo()); // So no
        entity.setQuotationNumber(request.getQuotationno()); //quotation no
        entity.setQuotationQuantity(Double.valueOf(request.getQuotationqty())); //quotation quantity
        entity.setItem(request.getItem()); //item
        entity.setCustomerNumber(request.getCustomerno()); // customerno
        entity.setCustomerName(request.getCustomername()); // customername
        entity.setShippingPoint(request.getShippingpoint()); //shippingpoint
        entity.setQuantity(Double.valueOf(request.getQuantity())); //quantity
        // The imported quantity is stored twice. updateQuantity later changes only quantity, so
        // originalQuantity keeps the imported figure until the next import overwrites both.
        entity.setOriginalQuantity(Double.valueOf(request.getQuantity())); //originalQuantity
        entity.setMaterial(request.getMaterial()); //material
        entity.setHsnCode(request.getHsncode()); //hsncode
        entity.setPrice(Double.valueOf(request.getPrice())); //price
        entity.setDestinationAddress(request.getDestaddress()); //destaddress
        // The request's date is turned into a SQL Timestamp through its epoch milliseconds.
        entity.setCreatedOn(new Timestamp(request.getCreatedate().getTime())); //createdate
        entity.setDeliveryQuantity(request.getDeliveryqty()); //deliveryqty
        entity.setReferenceParty(request.getRefrenceparty()); //refrenceparty
        entity.setShippingTo(request.getShippingto()); //shippingto
        entity.setToGSTIN(request.getTogstin()); //togstin
        entity.setShippingFrom(request.getShippingfrom()); //shippingfrom
        entity.setFromGSTIN(request.getFromgstin()); //fromgstin
        entity.setModeOfTransport(request.getModeoftransport()); //modeoftransport
        entity.setTransporterName(request.getTransportername()); //transportername
        entity.setType(request.getType()); //type
        entity.setBillTo(request.getBillto()); //billto
        entity.setBillType(request.getBillType()); //billType
        entity.setStateCode(request.getStatecode()); //statecode
        entity.setTaxSGST(Double.valueOf(request.getTaxSgst())); //taxSgst
        entity.setTaxCGST(Double.valueOf(request.getTaxCgst())); //taxCgst
        entity.setTaxIGST(Double.valueOf(request.getTaxIgst())); //taxIgst
        // Each import or re-import sets the status to ACTIVE, which overwrites a status set
        // earlier by updateSalesOrderStatus.
        entity.setStatus("ACTIVE");
        logger.info("Conversion of sales order {} ended", request.getNo());
        return entity;
    }

    /**
     * The search term is wrapped in % so it matches anywhere in the order number. For example,
     * "45" becomes "%45%". A null transporterId searches all orders; otherwise the repository
     * query limits the results to that transporter.
     */
    public List<SalesOrderPageResponse> getSoDetailByWildcardSearch(String soNoLike, Long transporterId) {
        if(transporterId == null) {
            return salesOrderRepository.findSoByLike("%"+soNoLike+"%");
        } else {
            return salesOrderRepository.findSoByLikeByTransporter("%"+soNoLike+"%", transporterId);
        }
    }

    /**
     * Uses the same "%term%" matching as the detail search, but returns only order numbers.
     */
    public List<String> getSoNoByWildcardSearch(String soNoLike) {
        return salesOrderRepository.findSoNoByLike("%"+soNoLike+"%");
    }

    /**
     * A null transporterId selects the query for all recent orders; any other value selects that
     * transporter's recent orders.
     */
    public List<SalesOrderPageResponse> getRecentSalesOrder(Long transporterId) {
        if(transporterId != null) {
            return salesOrderRepository.getRecentSalesOrderForTransporter(transporterId);
        }
        return salesOrderRepository.getRecentSalesOrder();
    }

    public SalesOrderPageResponse getSalesOrderDetails(String soNo) {
        return salesOrderRepository.findSalesOrderBySoNo(soNo);
    }

    public SalesOrderDashboardResponse getSalesOrderDashboard(String soNo) {
        return salesOrderRepository.getSalesOrderDashboardBySoNo(soNo);
    }

    /**
     * Optional.get() throws NoSuchElementException when no order has this id. The String overload
     * below returns the repository result directly.
     */
    public SalesOrderEntity getSalesOrderEntity(Long soId) {
        return salesOrderRepository.findById(soId).get();
    }

    public SalesOrderEntity getSalesOrderEntity(String soNo) {
        return salesOrderRepository.findBySoNo(soNo);
    }

    /**
     * Points the trip at the order and saves the trip, then reads the order view again so the
     * response reflects the new link. An unknown tripId throws NoSuchElementException from get().
     */
    public SalesOrderPageResponse updateSalesOrderDetails(String soNo, Long tripId) {
        TripEntity tripEntity = tripRepository.findById(tripId).get();
        SalesOrderEntity salesOrderEntity = salesOrderRepository.findBySoNo(soNo);
        tripEntity.setSalesOrderEntity(salesOrderEntity);
        tripRepository.save(tripEntity);
        return salesOrderRepository.findSalesOrderBySoNo(soNo);
    }

    public List<String> getTransporterList(Long soId) {
        return salesOrderRepository.getTransporterList(soId);
    }

    /**
     * Status and closedBy are written together whatever the status value is, so closedBy also
     * records the user who last set a non-closing status.
     */
    public void updateSalesOrderStatus(String soNo, Long userId, String status) {
        SalesOrderEntity salesOrderEntity = salesOrderRepository.findBySoNo(soNo);
        salesOrderEntity.setStatus(status);
        salesOrderEntity.setClosedBy(userId);
        salesOrderRepository.save(salesOrderEntity);
    }

    public List<String> getTransporterNames() {
        return transporterRepository.findAllName();
    }

    /**
     * Each call inserts a new mapping row linking the order id to the transporter id. It stamps
     * the user id as text and the current time, and nothing here checks for an existing
     * assignment, so repeated calls add rows.
     */
    public void assignTransporter(String soNo, Long userId, String transporterName) {
        SalesOrderEntity salesOrderEntity = salesOrderRepository.findBySoNo(soNo);
        TransporterEntity transporterEntity = transporterRepository.findByTransporterName(transporterName);
        TransporterSalesOrderMapEntity map = new TransporterSalesOrderMapEntity();
        map.setAssignedBy(String.valueOf(userId));
        map.setAssignedOn(new Timestamp(System.currentTimeMillis()));
        map.setTransporterId(transporterEntity.getId());
        map.setSalesOrderId(salesOrderEntity.getId());
        transporterSalesOrderMapRepository.save(map);
    }

    /**
     * Only the current quantity changes; originalQuantity keeps the imported value.
     */
    public void updateQuantity(String soNo, Long userId, double value) {
        SalesOrderEntity salesOrderEntity = salesOrderRepository.findBySoNo(soNo);
        salesOrderEntity.setQuantity(value);
        salesOrderRepository.save(salesOrderEntity);
    }

    /**
     * The input is lowercased before it is wrapped in %, and a null name throws
     * NullPointerException.
     */
    public List<String> getCustomerNameByWildcardSearch(String customerName) {
        return salesOrderRepository.findCustomerNameByLike("%"+customerName.toLowerCase()+"%");
    }

    /**
     * Transporter names are searched in trip records through TripRepository, not in the
     * transporter table.
     */
    public List<String> getTransporterNameByWildcardSearch(String transporter) {
        return tripRepository.findTransporterByLike("%"+transporter.toLowerCase()+"%");
    }

}
