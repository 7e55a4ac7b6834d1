/*
 * Builds printable trip documents (delivery challan, transportation slip, e-way bill and weighment
 * slip) and sends them to a printer chosen by material code. Each public print method copies
 * values from the trip, its sales order and vehicle, and optionally the SAP and e-way bill
 * responses, into a Thymeleaf context. It then renders a classpath HTML template and passes the
 * result to print. print turns the HTML into a PDF, loads it with PDFBox and submits it as one
 * job. The target printer comes from a configuration string read once from ConfigRepository and
 * kept in a static field for later calls.
 */
package com.garbevia.easyWeight.service;

import com.garbevia.easyWeight.entity.SalesOrderEntity;
import com.garbevia.easyWeight.entity.TransporterEntity;
import com.garbevia.easyWeight.entity.TripEntity;
import com.garbevia.easyWeight.entity.VehicleEntity;
import com.garbevia.easyWeight.repository.ConfigRepository;
import com.garbevia.easyWeight.response.EWayBillResponse;
import com.garbevia.easyWeight.response.SAPResponse;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

@Service
public class PrintService {

	/**
	 * Instance logger; the print methods log progress and the printer lookup result through it.
	 */
	Logger logger = LoggerFactory.getLogger(PrintService.class);
	/**
	 * FastDateFormat is thread-safe, so these static formatters can be shared by concurrent calls.
	 * This one gives the date only, e.g. "2024/03/05".
	 */
	private static FastDateFormat exportDate = FastDateFormat.getInstance("yyyy/MM/dd");
	private static FastDateFormat exportTime = FastDateFormat.getInstance("hhmmss aa");
	/**
	 * Uses a 12-hour clock with an AM/PM marker, e.g. "2024/03/05 02:07:09 PM". It is used for the
	 * validity start, entry times and print times.
	 */
	private static FastDateFormat exportDateTime = FastDateFormat.getInstance("yyyy/MM/dd hh:mm:ss aa");
	/**
	 * Cached printer mapping, filled on the first printer lookup and shared by every instance.
	 * Once set, changes to the stored config are not read again while the class stays loaded.
	 */
	private static String printerConfig = null;
	
	/**
	 * Name of the config row whose value holds the material-to-printer mapping.
	 */
	private static final String PRINT_CONFIG_KEY = "PRINTER"; 

	@Autowired
	private ConfigRepository configRepository;


	public void printDeliveryChallan(TripEntity tripEntity, SAPResponse sapResponse, EWayBillResponse eWayBillResponse,
            String deliveryChallanType) throws Exception {
		// A new resolver and engine are built on every call. With no prefix set, a template name
		// such as "deliveryChallan" resolves to "deliveryChallan.html" at the classpath root.
		ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
		templateResolver.setSuffix(".html");
		templateResolver.setTemplateMode(TemplateMode.HTML);

		TemplateEngine templateEngine = new TemplateEngine();
		templateEngine.setTemplateResolver(templateResolver);
		SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
		VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();

		Context context = new Context();
		// The challan type is passed through unchanged for the template to display.
		context.setVariable("challanType", deliveryChallanType);
        context.setVariable("deliveryChallanNo", sapResponse.getCHALLANNO());
        // The printed date is the current date, not a date taken from the trip.
        context.setVariable("deliveryDate", exportDate.format(new Date()));
        context.setVariable("consignorSoNo", tripEntity.getSalesOrderEntity().getSoNo());
        context.setVariable("ewayBillNo", eWayBillResponse.getData().getEwayBillNo());
        context.setVariable("receiverName", salesOrderEntity.getCustomerName());
        context.setVariable("receiverAddress", sapResponse.getBUYER_ADDRESS());
        context.setVariable("receiverPin", sapResponse.getBUYER_PINCODE());
        context.setVariable("receiverGstin", salesOrderEntity.getToGSTIN());
        context.setVariable("receiverState", sapResponse.getBUYER_STATE());
        context.setVariable("receiverStateCode", sapResponse.getBUYER_STATE_CODE());
        
        // Consignee details
        context.setVariable("consigneeName", sapResponse.getCONSIGNEE_NAME());
        context.setVariable("consigneeAddress", sapResponse.getCONSIGNEE_ADDR());
        context.setVariable("consigneeGstin", sapResponse.getSHIPPING_GSTIN());
        context.setVariable("consigneePin", sapResponse.getSHIPPING_PINCODE());
        context.setVariable("consigneeState", sapResponse.getSHIPPING_STATE());
        context.setVariable("consigneeStateCode", sapResponse.getSHIP_STATE_CODE());
        
        context.setVariable("modeOfDespatch", salesOrderEntity.getModeOfTransport());
        context.setVariable("transporterName", salesOrderEntity.getTransporterName());
        context.setVariable("truckNo", vehicleEntity.getTruckNumber());

        // ITEMS
        context.setVariable("itemDescription", salesOrderEntity.getMaterial());
        context.setVariable("hsnCode", salesOrderEntity.getHsnCode());
        
        // Quantity and rate
        double netWeight = tripEntity.getGrossWeight() - tripEntity.getTareWeight();
        context.setVariable("quantity", EWayBillService.trimToPrecision(netWeight));
        context.setVariable("unit", "MT");
        context.setVariable("rate", EWayBillService.trimToPrecision(salesOrderEntity.getPrice()));
        // Line amount is unit price times net weight, e.g. 2000 × 25.0 = 50000. It goes through
        // trimToPrecision with a first argument of 0 before it is used as the taxable value.
        double amount = salesOrderEntity.getPrice() * netWeight;
        amount = EWayBillService.trimToPrecision(0, amount);
        context.setVariable("amount", amount);

        // Amount and taxes

        context.setVariable("taxableValue", amount);
        // Freight and the other charges below are always zero, so total ends up equal to subtotal.
        context.setVariable("freight", 0.00);
        
        
        double igstPercent = salesOrderEntity.getTaxIGST();
        double cgstPercent = salesOrderEntity.getTaxCGST();
        double sgstPercent = salesOrderEntity.getTaxSGST();
        
        // Calculate payable taxes
        double igstPayable = amount * igstPercent / 100.0;
        double cgstPayable = amount * cgstPercent / 100.0;
        double sgstPayable = amount * sgstPercent / 100.0;
        
        // Subtotal sums the three unprocessed tax amounts and the amount. The e-way bill path
        // instead processes each tax before summing.
        double subtotal = igstPayable + cgstPayable + sgstPayable + amount;
        subtotal = EWayBillService.trimToPrecision(0, subtotal);
        
        context.setVariable("igst", EWayBillService.trimToPrecision(salesOrderEntity.getTaxIGST()));
        context.setVariable("cgst", EWayBillService.trimToPrecision(salesOrderEntity.getTaxCGST()));
        context.setVariable("sgst", EWayBillService.trimToPrecision(salesOrderEntity.getTaxSGST()));
        
        context.setVariable("igstPayable", EWayBillService.trimToPrecision(0, igstPayable));
        context.setVariable("cgstPayable", EWayBillService.trimToPrecision(0, cgstPayable));
        context.setVariable("sgstPayable", EWayBillService.trimToPrecision(0, sgstPayable));
        
        context.setVariable("subtotal", EWayBillService.trimToPrecision(0, subtotal));
        context.setVariable("freightCharges", 0.00);
        context.setVariable("loadingPackagingCharges", 0.00);
        context.setVariable("insuranceOtherCharges", 0.00);
        context.setVariable("total", EWayBillService.trimToPrecision(0, subtotal));
        // totalInWords is built from the pre-tax amount, while totalInWord below is built from the
        // tax-inclusive subtotal.
        context.setVariable("totalInWords", NumberToWords.convertToWords(amount));
        
        // Taxes in words
        context.setVariable("IGSTInWord", NumberToWords.convertToWords(EWayBillService.trimToPrecision(0, igstPayable)));
        context.setVariable("CGSTInWord", NumberToWords.convertToWords(EWayBillService.trimToPrecision(0, cgstPayable)));
        context.setVariable("sgstInWord", NumberToWords.convertToWords(EWayBillService.trimToPrecision(0, sgstPayable)));
        
     // Grand total
        context.setVariable("totalInRupees", subtotal);
        context.setVariable("totalInWord", NumberToWords.convertToWords(subtotal));
		
		// The template must use these exact variable names; a name with no matching variable
		// simply resolves to nothing in the template.
		String renderedHtml = templateEngine.process("deliveryChallan", context);

		// The sales order's HSN code is the material code that selects the printer, and one copy
		// is printed.
		print("DeliveryChallan_" + tripEntity.getId(), renderedHtml, 1, tripEntity.getSalesOrderEntity().getHsnCode()); // generates PDF and prints it

	}
	
	public void printTransportationSlip(TripEntity tripEntity, SAPResponse sapResponse, EWayBillResponse eWayBillResponse,
	        TransporterEntity transporterEntity) throws Exception {
	    ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
	    templateResolver.setSuffix(".html");
	    templateResolver.setTemplateMode(TemplateMode.HTML);

	    TemplateEngine templateEngine = new TemplateEngine();
	    templateEngine.setTemplateResolver(templateResolver);

	    SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
	    VehicleEntity vehicleEntity = tripEntity.getVehicleEntity();

	    Context context = new Context();

	    // Transporter Details
	    context.setVariable("transporterName", transporterEntity.getTransporterName());
	    context.setVariable("transporterAddress", transporterEntity.getAddress());
	    context.setVariable("transporterGSTIN", transporterEntity.getGSTIN());

	    // Slip Details
	    context.setVariable("challanNo", sapResponse.getCHALLANNO());
	    context.setVariable("date", exportDate.format(new Date()));
	    context.setVariable("ewayBill", eWayBillResponse.getData().getEwayBillNo());
	    context.setVariable("salesOrderNo", salesOrderEntity.getSoNo());

	    // Vehicle Details
	    context.setVariable("vehicleNumber", vehicleEntity.getTruckNumber());
	    context.setVariable("material", salesOrderEntity.getMaterial());

	    // Weight Details
	    context.setVariable("gross", EWayBillService.trimToPrecision(tripEntity.getGrossWeight()));
	    context.setVariable("tare", EWayBillService.trimToPrecision(tripEntity.getTareWeight()));
	    // The net weight shown here is not made absolute, unlike netWt on the weighment slip.
	    context.setVariable("net", EWayBillService.trimToPrecision(
	            tripEntity.getGrossWeight() - tripEntity.getTareWeight()));

	    // Consignee / Destination
	    context.setVariable("consignee", sapResponse.getCONSIGNEE_NAME());
	    context.setVariable("destination", sapResponse.getCONSIGNEE_ADDR());

	    // Mode of transport
	    context.setVariable("mode", salesOrderEntity.getModeOfTransport());

	    // Sub-Transporter Name
	    context.setVariable("subTransporterName", tripEntity.getTransporter());

	    String renderedHtml = templateEngine.process("transportslip", context);

	    print("TransportationSlip_" + tripEntity.getId(), renderedHtml, 1,
	            tripEntity.getSalesOrderEntity().getHsnCode());
	}

	public void printEWaybill(TripEntity tripEntity, SAPResponse sapResponse, EWayBillResponse eWayBillResponse)
	        throws Exception {
	    ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
	    templateResolver.setSuffix(".html");
	    templateResolver.setTemplateMode(TemplateMode.HTML);

	    TemplateEngine templateEngine = new TemplateEngine();
	    templateEngine.setTemplateResolver(templateResolver);

	    SalesOrderEntity salesOrderEntity = tripEntity.getSalesOrderEntity();
	    Context context = new Context();
	    
	// EWAYBILL
		context.setVariable("ewayBillNo", eWayBillResponse.getData().getEwayBillNo());
		context.setVariable("ewayBillDate", exportDate.format(new Date()));
		// Issuer, supplier and dispatch place are fixed literals, not read from any entity.
		context.setVariable("generatedBy", "00AAAAA0000A0Z0 , EXAMPLE ALLOYS CORP.");
		// Validity starts at the time of printing, while validUntil is shown exactly as the e-way
		// bill response returned it.
		context.setVariable("validFrom", exportDateTime.format(new Date()));
		context.setVariable("validUntil", eWayBillResponse.getData().getValidUpto());
		
		// FROM
		context.setVariable("supplierGstin", "00AAAAA0000A0Z0");
		context.setVariable("supplierName", "EXAMPLE ALLOYS CORP.");
		context.setVariable("placeOfDispatch", "EXAMPLE ALLOYS CORP.,Sampletown,Examplestate - 000000");
		
		// TO
		context.setVariable("recipientGstin", tripEntity.getSalesOrderEntity().getToGSTIN());
		context.setVariable("recipientName", sapResponse.getCONSIGNEE_NAME());

		// Mode of transport must contain at least one hyphen, otherwise index 1 throws. Only the
		// first two hyphen-separated parts are kept, e.g. "A-B-C" becomes "A-B".
		String[] placeOfDeliveryArr = salesOrderEntity.getModeOfTransport().split("-");
		String placeOfDelivery = placeOfDeliveryArr[0]+"-"+placeOfDeliveryArr[1]; 
		context.setVariable("placeOfDelivery", placeOfDelivery);	
		
		
		// DOCUMENT
		context.setVariable("documentNo", sapResponse.getCHALLANNO());
		context.setVariable("documentDate", exportDate.format(new Date()));
		context.setVariable("transactionType", "Bill To - Ship To");
		
		//ITEM
		double netWeight = tripEntity.getGrossWeight() - tripEntity.getTareWeight();
		double amount = salesOrderEntity.getPrice() * netWeight;
        amount = EWayBillService.trimToPrecision(0, amount);
        double igstPercent = salesOrderEntity.getTaxIGST();
        double cgstPercent = salesOrderEntity.getTaxCGST();
        double sgstPercent = salesOrderEntity.getTaxSGST();
                
        // Calculate payable taxes
        double igstPayable = EWayBillService.trimToPrecision(0, amount * igstPercent / 100.0);
        double cgstPayable = EWayBillService.trimToPrecision(0, amount * cgstPercent / 100.0);
        double sgstPayable = EWayBillService.trimToPrecision(0, amount * sgstPercent / 100.0);
        
        double subtotal = igstPayable + cgstPayable + sgstPayable + amount;
		context.setVariable("valueOfGoods", EWayBillService.trimToPrecision(subtotal));

		// The HSN code and material are joined into one display string, e.g. "7202 , Ferro Alloy".
		context.setVariable("hsnCodes", salesOrderEntity.getHsnCode() + " , " + salesOrderEntity.getMaterial());

		// TRANSPORTATION
		context.setVariable("reasonForTransport", "Outward-SKD/CKD/Lots-Other");
		context.setVariable("transporter", salesOrderEntity.getTransporterName());
		context.setVariable("mode", "Road");
		context.setVariable("vehicleNo", tripEntity.getVehicleEntity().getTruckNumber());
		context.setVariable("from", "EXAMPLE ALLOYS CORP.,Sampletown");

		// FOOTER
		context.setVariable("enteredDate", exportDateTime.format(tripEntity.getGateInOn()));
		context.setVariable("enteredBy", "00AAAAA0000A0Z0 , EXAMPLE ALLOYS CORP.");

	    String renderedHtml = templateEngine.process("ewaybillTemplate", context);

	    // Print the rendered HTML
	    print("EWayBillSlip_" + tripEntity.getId(), renderedHtml, 1,
	            tripEntity.getSalesOrderEntity().getHsnCode());
	}
	
	public void printWeighmentSlip(TripEntity tripEntity) throws Exception {
	    ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
	    templateResolver.setSuffix(".html");
	    templateResolver.setTemplateMode(TemplateMode.HTML);

	    TemplateEngine templateEngine = new TemplateEngine();
	    templateEngine.setTemplateResolver(templateResolver);

	    Context context = new Context();

	    // Header Information

	    context.setVariable("transactionNumber", tripEntity.getId());
	    context.setVariable("truckNo", tripEntity.getVehicleEntity().getTruckNumber());
	    // Fields with no data source are set to empty strings so the template still has a value to
	    // render.
	    context.setVariable("tpNo", "");
	    context.setVariable("productName", tripEntity.getSalesOrderEntity().getMaterial());
	    context.setVariable("partyName", tripEntity.getSalesOrderEntity().getCustomerName());
	    context.setVariable("supplier", "EXAMPLE ALLOYS CORPORATION");
	    context.setVariable("poOrDoNo", tripEntity.getSalesOrderEntity().getSoNo());
	    context.setVariable("transporterName", tripEntity.getSalesOrderEntity().getTransporterName());
	    // On this slip the challan number is the sales order's quotation number, not the SAP
	    // challan number.
	    context.setVariable("challanNo", tripEntity.getSalesOrderEntity().getQuotationNumber()); 
        context.setVariable("challanWeight", EWayBillService.trimToPrecision(tripEntity.getGrossWeight() - tripEntity.getTareWeight()));
	    // Challan date and print time are both taken from the clock when the slip is built.
	    context.setVariable("challanDate", exportDateTime.format(new java.sql.Timestamp(System.currentTimeMillis()))
	    ); 
	    context.setVariable("deliveryNote", "");

	    // Weighment Details
	    context.setVariable("dateIn", exportDateTime.format(tripEntity.getGateInOn()));
	    // The out time is the moment the gross weight was recorded.
	    context.setVariable("dateOut", exportDateTime.format(tripEntity.getGrossWeightON()));
	    context.setVariable("cardNo", tripEntity.getId());
	    context.setVariable("printTime",exportDateTime.format(new java.sql.Timestamp(System.currentTimeMillis()))
	    );

	    // Settings
	    context.setVariable("inWtText", "Tare Wt");
	    context.setVariable("outWtText", "Gross Wt");

	    // Weights are fixed to three decimals, e.g. 40.5 becomes "40.500". Formatting uses the
	    // default locale, which decides the decimal separator.
	    context.setVariable("grossWt", String.format("%.3f",tripEntity.getGrossWeight()));
	    context.setVariable("tareWt", String.format("%.3f",tripEntity.getTareWeight()));
	    // Math.abs keeps net weight non-negative, e.g. gross 15.5 and tare 40.5 still show
	    // "25.000".
	    context.setVariable("netWt", String.format("%.3f",(Math.abs(tripEntity.getGrossWeight() - tripEntity.getTareWeight()))));

	    // Render template
	    String renderedHtml = templateEngine.process("weighmentSlipTemplate", context);

	    // Print the rendered HTML
	    print("WeighmentSlip_" + tripEntity.getId(), renderedHtml, 1,
	            tripEntity.getSalesOrderEntity().getHsnCode());
	}


	/**
	 * docType is used only as the job name and in log lines. copies sets the Copies attribute, and
	 * materialCode picks the printer. Each call renders one PDF and submits one print job.
	 */
	public void print(String docType, String html, int copies, String materialCode) throws Exception {
        try {
            logger.info("Printing Start for doc : " + docType);
            // Renders the HTML to PDF in memory. The renderer parses the string as XML, so
            // templates must produce well-formed markup.
            ITextRenderer renderer = new ITextRenderer();
            renderer.setDocumentFromString(html);
            renderer.layout();
            byte[] byteData = null;
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                renderer.createPDF(outputStream);
                byteData = outputStream.toByteArray();
            }
            
            // The printer is resolved after the PDF is built, so a layout error fails before any
            // printer lookup is made.
            javax.print.PrintService printService = getPrinterNameByMaterialCode(materialCode);
            
            // This happens only if the configured printer is absent and the system also has no
            // default print service.
            if (printService == null) {
                throw new IllegalStateException("No printer found.");
            }

            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
            attributes.add(new Copies(copies));
            // Pages are requested on A4 whatever page size the rendered PDF declares.
            attributes.add(MediaSizeName.ISO_A4);

            // Convert PDF byte array to PDDocument
            org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument
                    .load(new ByteArrayInputStream(byteData));

            try {
                // Create a PrinterJob and set the PrintService
                PrinterJob job = PrinterJob.getPrinterJob();
                job.setJobName(docType);
                // PDFPageable supplies each PDF page to the Java print job, so no intermediate
                // file is written.
                job.setPageable(new PDFPageable(document));
                job.setPrintService(printService);

                // Print the document with attributes
                job.print(attributes);
            } finally {
                // Clean up
                document.close();
            }

            System.out.println("Printing job sent to the printer for : " + docType);
        } catch (MalformedURLException e) {
            throw new Exception(e);
        } catch (IOException e) {
            throw new Exception(e);
        }
    }

    /**
     * Matches the material code against the cached mapping and then finds a print service with the
     * mapped name, falling back to the system default.
     */
    private javax.print.PrintService getPrinterNameByMaterialCode(String materialCode) {
        if(printerConfig == null) {
            printerConfig = configRepository.findConfigByName(PRINT_CONFIG_KEY).getValue();
            logger.info("Print Config : "+printerConfig);
        }
        
        String printerConfigured = "";
        
        // Parse the printerConfig format: "code1,code2-printer1&code3-printer2"
        String[] materialConfig = printerConfig.split("&");
        
        // Find the printer for the given material code; the first match wins
        configLoop:
        for(String config : materialConfig) {
            // Each entry is "codes-printer". Only the part after the first hyphen and before any
            // second hyphen becomes the printer name, so printer names cannot contain hyphens.
            String[] configParts = config.split("-");
            String[] materialCodes = configParts[0].split(",");
            
            // Check if the materialCode is in this configuration
            for(String code : materialCodes) {
                // Example trace: with config "100,200-PrinterA&300-PrinterB" and code "300", the
                // first entry does not match, and the second sets "PrinterB" and stops both loops.
                if(code.equals(materialCode)) {
                    printerConfigured = configParts[1];
                    break configLoop;
                }
            }
        }
        
        // If no entry matched, printerConfigured stays empty and the lookup below normally finds
        // nothing.
        logger.info("Found printer : "+printerConfigured);
        javax.print.PrintService printer = null;
        
        // Get the specified printer
        javax.print.PrintService[] printers = PrinterJob.lookupPrintServices();
        for (javax.print.PrintService ps : printers) {
            String printerName = ps.getName();
            // Every backslash is stripped from the system printer name before comparing. A shared
            // printer therefore has to be configured without its backslashes.
            printerName = printerName.replaceAll("\\\\", "");
            
            if(printerName.equals(printerConfigured))
            {
                // The first service whose cleaned name equals the configured name exactly,
                // including case, is used.
                printer = ps;
                break;
            }
        }
        
        if (printer != null) {
            logger.info("Lookup successful : "+printer.getName());
        }
        // Falls back to the default print service when no name matched, and that default may
        // itself be null.
        return (printer == null) ? PrintServiceLookup.lookupDefaultPrintService() : printer;
    }

}
