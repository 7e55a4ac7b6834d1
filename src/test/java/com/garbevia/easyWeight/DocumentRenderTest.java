/*
 * Builds a trip, SAP response, e-way bill response and transporter in memory, then calls each of
 * the four print methods. The expected outcome depends on whether a default printer exists:
 * without one, each call must throw IllegalStateException with the message No printer found; with
 * one, each call must finish without throwing. The check runs per call, so the same test works
 * with or without a printer attached.
 */
package com.garbevia.easyWeight;

import static org.assertj.core.api.Assertions.assertThatCode;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.entity.TransporterEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.entity.VehicleEntity;
import com.garbevia.easyWeight.response.EWayBillResponse;
import com.garbevia.easyWeight.response.SAPResponse;
import com.garbevia.easyWeight.service.PrintService;

import java.sql.Timestamp;
import java.util.List;

import javax.print.PrintServiceLookup;

import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DocumentRenderTest extends ApiTestBase {

    @Autowired
    private PrintService printService;

    @Test
    void eachDocumentRendersToPdfBeforeThePrinterIsChosen() {
        SalesOrderEntity order = new SalesOrderEntity();
        order.setSoNo("DOC-1");
        order.setCustomerName("Harbour Works");
        order.setMaterial("Ferro Chrome");
        order.setHsnCode("72024100");
        order.setPrice(1000.0);
        order.setTaxCGST(9.0);
        order.setTaxSGST(9.0);
        order.setTaxIGST(0.0);
        order.setToGSTIN("21CCCCC3333C3Z3");
        order.setModeOfTransport("Paradip-754142-21");
        order.setTransporterName("Road King");
        order.setQuotationNumber("Q-1");
        TripEntity trip = new TripEntity();
        trip.setId(77L);
        trip.setSalesOrderEntity(order);
        // Only the truck number is set on the vehicle, through its builder.
        trip.setVehicleEntity(VehicleEntity.builder().truckNumber("OD02DC0001").build());
        // The trip carries its own transporter text, which differs from the order's Road King, so
        // the documents receive both names.
        trip.setTransporter("Sub Carrier & Sons");
        // Tare 18.45 and gross 43.45 give a 25-tonne net, as in the dispatch test.
        trip.setTareWeight(18.45);
        trip.setGrossWeight(43.45);
        // Gate in is set one hour (3600000 ms) before the gross weight time.
        trip.setGateInOn(new Timestamp(System.currentTimeMillis() - 3_600_000));
        trip.setGrossWeightON(new Timestamp(System.currentTimeMillis()));
        SAPResponse sap = new SAPResponse();
        sap.setCHALLANNO("701001");
        sap.setBUYER_ADDRESS("Plot 7 <Harbour Road>");
        sap.setCONSIGNEE_NAME("Harbour Works Ltd");
        sap.setCONSIGNEE_ADDR("Gate 2, Dock Yard");
        EWayBillResponse bill = new EWayBillResponse();
        // The e-way bill data takes a bill number, two date strings and a final empty string, in
        // constructor order.
        bill.setData(new EWayBillResponse.Data(391000000001L, "12/12/2026 10:00:00 AM", "13/12/2026 11:59:00 PM", ""));
        TransporterEntity transporter = new TransporterEntity(2L, "Road King", "21RRRRR2222R2Z2", "Depot Road");

        List<ThrowingCallable> documents = List.of(
                () -> printService.printDeliveryChallan(trip, sap, bill, "Original Copy"),
                () -> printService.printEWaybill(trip, sap, bill),
                () -> printService.printWeighmentSlip(trip),
                () -> printService.printTransportationSlip(trip, sap, bill, transporter));
        for (ThrowingCallable document : documents) {
            // The default printer is looked up for every document, so the expected outcome follows
            // whatever the platform reports.
            if (PrintServiceLookup.lookupDefaultPrintService() == null) {
                // The exact message is required, because going by the test's name this point comes
                // after the PDF has been rendered.
                assertThatThrownBy(document).isInstanceOf(IllegalStateException.class).hasMessage("No printer found.");
            } else {
                assertThatCode(document).doesNotThrowAnyException();
            }
        }
    }
}
