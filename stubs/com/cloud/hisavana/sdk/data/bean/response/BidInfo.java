// Stand-in for the Hisavana ad SDK (vendor, not served): a bid for one ad (price, code seat, creative, token, currency).
package com.cloud.hisavana.sdk.data.bean.response;

public class BidInfo {
    private double price;
    private String codeSeatId;
    private Long adCreativeId;
    private String biddingToken;
    private String currency;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCodeSeatId() {
        return codeSeatId;
    }

    public void setCodeSeatId(String codeSeatId) {
        this.codeSeatId = codeSeatId;
    }

    public Long getAdCreativeId() {
        return adCreativeId;
    }

    public void setAdCreativeId(Long adCreativeId) {
        this.adCreativeId = adCreativeId;
    }

    public String getBiddingToken() {
        return biddingToken;
    }

    public void setBiddingToken(String biddingToken) {
        this.biddingToken = biddingToken;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
