/*
 * Builds the dispatch report as an Excel download. The request's two dates are widened to cover
 * both days in full. ReportService writes the workbook into an in-memory stream, and the bytes are
 * returned as an attachment named dispatchReport.xlsx with status 201. Any failure is logged and
 * answered with an empty 500 response.
 */
package com.garbevia.easyWeight.controller;

import com.garbevia.easyWeight.service.ReportService;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("report")
public class ReportController {

    Logger logger = LoggerFactory.getLogger(ReportController.class);
    @Autowired
    private ReportService reportService;

    @GetMapping(value ="/mainexcelreportdownload", produces = "application/vnd.ms-excel")
    public HttpEntity<ByteArrayResource> getMainExcelReportDownload(
            @RequestParam String fromDate,
            @RequestParam String toDate,
            @RequestParam String customer,
            @RequestParam String transporter,
            @RequestParam String salesOrder) throws Exception {
        try {
            // The date text is used unchanged, and only a time is appended. Callers must therefore
            // send dates in whatever format the service parses. The appended times make the range
            // include every second of both the first and the last day.
            String fromDateTime = fromDate + " 00:00:00";
            String toDateTime = toDate + " 23:59:59";

            // The whole workbook is held in memory until the service returns, so very large
            // reports cost heap in proportion to their size.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            reportService.downloadMainReportExcel(fromDateTime,toDateTime,customer,transporter,salesOrder,outputStream);
            HttpHeaders header = new HttpHeaders();
            // This header content type is what the response carries, rather than the produces
            // value on the mapping.
            header.setContentType(new MediaType("application", "force-download"));
            header.set(HttpHeaders.CONTENT_DISPOSITION,
                    "attachment; filename=" + "dispatchReport.xlsx");

            // Answers with 201 Created, not 200, on success.
            return new ResponseEntity<>(new ByteArrayResource(outputStream.toByteArray()),
                    header, HttpStatus.CREATED);
        }catch(Exception e){
            // Only the message is logged, with no stack trace, so the cause of a failure shows up
            // only as that single line.
            logger.error(e.getMessage());
            return new
                    ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
    }
}
