/* Stand-in server (see StandIn): the ad server of the app's own ads (PDB). Ad networks are not rebuilt: it never fills. */
package standin;

final class AdRoutes implements Routes {

    @Override
    public void register(Router r) {
        // A campaign request for an ad unit: no campaign fills it (the answer carries no ad).
        r.post("adl/campaign/get", call -> Reply.dto(null, false));
    }
}
