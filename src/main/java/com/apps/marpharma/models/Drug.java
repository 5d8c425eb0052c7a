/*
 * Holds four text fields for a drug, each read and written only through plain accessors and null
 * until set.
 */
package com.apps.marpharma.models;

public class Drug {

    private String designation;
    private String laboratory;
    private String ppc;
    private String ppv;

    public String getDesignation() {
        return designation;
    }
    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getLaboratory() {
        return laboratory;
    }
    public void setLaboratory(String laboratory) {
        this.laboratory = laboratory;
    }

    public String getPpc() {
        return ppc;
    }
    public void setPpc(String ppc) {
        this.ppc = ppc;
    }

    public String getPpv() {
        return ppv;
    }
    public void setPpv(String ppv) {
        this.ppv = ppv;
    }
}
