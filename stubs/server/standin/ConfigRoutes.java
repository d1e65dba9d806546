/* Stand-in server (see StandIn): what the app's start asks for: common, home-tab and ad config. */
package standin;

final class ConfigRoutes implements Routes {

    @Override
    public void register(Router r) {
    }
}
