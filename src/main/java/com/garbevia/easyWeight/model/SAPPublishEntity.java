/*
 * Holds one record as plain String properties, each with a getter and a setter, so a caller
 * creates it empty, fills it field by field and reads the values back unchanged. It does no
 * parsing, checking or arithmetic: weights, dates, times and counts stay as text exactly as set,
 * and a field that was never set reads as null. Because every field is a String, the whole object
 * can pass through Java serialization as declared by Serializable.
 */
package com.garbevia.easyWeight.model;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so records are built through setters, and
 * nothing stops a partly filled record from being used.
 */
public class SAPPublishEntity implements Serializable{
    /**
     * Kept as text, so comparing two values goes character by character: "10" sorts before "9".
     */
    private String slno;
    private String cardno;
    private String truckno;
    /**
     * Each in and out event has its date and its time in separate fields; the class never combines
     * or checks them, so a date stored without its time is accepted.
     */
    private String gt_datein;
    private String gt_timein;
    private String wb_datein;
    private String wb_timein;
    private String wb_dateout;
    private String wb_timeout;
    private String gt_dateout;
    private String gt_timeout;
    private String matnr;
    private String lifnr;
    /**
     * Weight fields are text and nothing here computes one from another; netwt is not derived from
     * grwt and trwt, so a caller that changes one must set the related ones itself to keep them
     * consistent.
     */
    private String grwt;
    private String trwt;
    private String netwt;
    private String supplier;
    private String transporter;
    private String productname;
    private String unit;
    private String tpno;
    private String challanwt;
    private String challandate;
    /**
     * Stored exactly as given, like the other weights; no other field is used to derive it.
     */
    private String diffencewt;
    private String dono;
    /**
     * The three rfid fields are independent slots: nothing orders them or rejects the same value
     * in two of them.
     */
    private String rfid1;
    private String rfid2;
    private String rfid3;
    /**
     * mmonth and yyear are set apart from every date field, so they can disagree with those dates
     * unless the caller keeps them aligned.
     */
    private String mmonth;
    private String yyear;
    private String po;
    private String eno;
    private String edate;

    /**
     * Getters return the stored reference as is; Strings are immutable, so a caller cannot change
     * the record through a returned value.
     */
    public String getSlno() {
        return slno;
    }

    /**
     * Setters accept null and empty values without complaint and return void, unlike the chaining
     * setter in SAPPublisherResponse.
     */
    public void setSlno(String slno) {
        this.slno = slno;
    }

    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getTruckno() {
        return truckno;
    }

    public void setTruckno(String truckno) {
        this.truckno = truckno;
    }

    public String getGt_datein() {
        return gt_datein;
    }

    public void setGt_datein(String gt_datein) {
        this.gt_datein = gt_datein;
    }

    public String getGt_timein() {
        return gt_timein;
    }

    public void setGt_timein(String gt_timein) {
        this.gt_timein = gt_timein;
    }

    public String getWb_datein() {
        return wb_datein;
    }

    public void setWb_datein(String wb_datein) {
        this.wb_datein = wb_datein;
    }

    public String getWb_timein() {
        return wb_timein;
    }

    public void setWb_timein(String wb_timein) {
        this.wb_timein = wb_timein;
    }

    public String getWb_dateout() {
        return wb_dateout;
    }

    public void setWb_dateout(String wb_dateout) {
        this.wb_dateout = wb_dateout;
    }

    public String getWb_timeout() {
        return wb_timeout;
    }

    public void setWb_timeout(String wb_timeout) {
        this.wb_timeout = wb_timeout;
    }

    public String getGt_dateout() {
        return gt_dateout;
    }

    public void setGt_dateout(String gt_dateout) {
        this.gt_dateout = gt_dateout;
    }

    public String getGt_timeout() {
        return gt_timeout;
    }

    public void setGt_timeout(String gt_timeout) {
        this.gt_timeout = gt_timeout;
    }

    public String getMatnr() {
        return matnr;
    }

    public void setMatnr(String matnr) {
        this.matnr = matnr;
    }

    public String getLifnr() {
        return lifnr;
    }

    public void setLifnr(String lifnr) {
        this.lifnr = lifnr;
    }

    public String getGrwt() {
        return grwt;
    }

    public void setGrwt(String grwt) {
        this.grwt = grwt;
    }

    public String getTrwt() {
        return trwt;
    }

    public void setTrwt(String trwt) {
        this.trwt = trwt;
    }

    public String getNetwt() {
        return netwt;
    }

    public void setNetwt(String netwt) {
        this.netwt = netwt;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getTransporter() {
        return transporter;
    }

    public void setTransporter(String transporter) {
        this.transporter = transporter;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTpno() {
        return tpno;
    }

    public void setTpno(String tpno) {
        this.tpno = tpno;
    }

    public String getChallanwt() {
        return challanwt;
    }

    public void setChallanwt(String challanwt) {
        this.challanwt = challanwt;
    }

    public String getChallandate() {
        return challandate;
    }

    public void setChallandate(String challandate) {
        this.challandate = challandate;
    }

    public String getDiffencewt() {
        return diffencewt;
    }

    public void setDiffencewt(String diffencewt) {
        this.diffencewt = diffencewt;
    }

    public String getDono() {
        return dono;
    }

    public void setDono(String dono) {
        this.dono = dono;
    }

    public String getRfid1() {
        return rfid1;
    }

    public void setRfid1(String rfid1) {
        this.rfid1 = rfid1;
    }

    public String getRfid2() {
        return rfid2;
    }

    public void setRfid2(String rfid2) {
        this.rfid2 = rfid2;
    }

    public String getRfid3() {
        return rfid3;
    }

    public void setRfid3(String rfid3) {
        this.rfid3 = rfid3;
    }

    public String getMmonth() {
        return mmonth;
    }

    public void setMmonth(String mmonth) {
        this.mmonth = mmonth;
    }

    public String getYyear() {
        return yyear;
    }

    public void setYyear(String yyear) {
        this.yyear = yyear;
    }

    public String getPo() {
        return po;
    }

    public void setPo(String po) {
        this.po = po;
    }

    public String getEno() {
        return eno;
    }

    public void setEno(String eno) {
        this.eno = eno;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }
}
