/*
 * Stand-in server (see StandIn): the ad server of the app's own ads (PDB). Ad networks are not rebuilt: with the
 * seed it never fills. A test may add its own campaign (table "ad_campaigns", rows {bidId, native: the ad as
 * PdbAdInfo reads it}); the server then bids it for each request.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;

final class AdRoutes implements Routes {

    @Override
    public void register(Router r) {
        // A campaign request for an ad unit: the first campaign the store holds, or no bid (204, as OpenRTB answers).
        r.post("adl/campaign/get", call -> {
            List<JsonObject> campaigns = StandIn.store().table("ad_campaigns");
            return campaigns.isEmpty() ? Reply.status(204, "") : Reply.dto(campaigns.get(0), false);
        });
    }
}
