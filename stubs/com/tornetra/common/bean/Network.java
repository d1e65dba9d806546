// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): one ad network slot of a placement (source, code seat, app id, ad type, price).
package com.tornetra.common.bean;

import com.tornetra.common.interfacz.IBidWithNotify;

public class Network {
    private int source;
    private String codeSeatId;
    private String applicationId;
    private int adt;
    private double price;
    private IBidWithNotify bidInfo;

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getCodeSeatId() {
        return codeSeatId;
    }

    public void setCodeSeatId(String codeSeatId) {
        this.codeSeatId = codeSeatId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public int getAdt() {
        return adt;
    }

    public void setAdt(int adt) {
        this.adt = adt;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public IBidWithNotify getBidInfo() {
        return bidInfo;
    }

    public void setBidInfo(IBidWithNotify bidInfo) {
        this.bidInfo = bidInfo;
    }
}
