/*
 * Singly linked node pairing one ad response with a reference to the next node, which stays null
 * until setNext sets it.
 */
package app.ads;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;

public class AdsNode {

    private AdsDTO adsDto;
    private AdsNode next;

    public AdsNode(AdsDTO adsDto) {
        this.adsDto = adsDto;
    }

    public AdsDTO getAdsDTO() {
        return adsDto;
    }

    public void setNext(AdsNode node) {
        next = node;
    }

    public AdsNode getNext() {
        return next;
    }
}
