/*
 * Picks the address for the data query from the integer returned by
 * NetworkEnvironment.getEnvironment(). The values 0, 2 and 4 each map to their own host, and every
 * other value falls through to the default host.
 */
package pelvibex;

public class PelviBexUrl {

    public static String getPelviBexUrl() {
        switch (env.NetworkEnvironment.getEnvironment()) {
            case 0:
                return "https://api.adplatform.example/platform/trafficdispatch/v1/consumer-not-login/pelvibex/query/getPelviBexData";
            case 2:
                return "https://api-fat0101.adstaging.example/platform/trafficdispatch/v1/consumer-not-login/pelvibex/query/getPelviBexData";
            case 4:
                return "http://api.fat1.adplatform.example/platform/trafficdispatch/v1/consumer-not-login/pelvibex/query/getPelviBexData";
            default:
                return "http://api.test.adplatform.example/platform/trafficdispatch/v1/consumer-not-login/pelvibex/query/getPelviBexData";
        }
    }
}
