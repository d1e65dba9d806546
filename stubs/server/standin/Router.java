/* Stand-in server (see StandIn): finds the handler of a request by method and path, on any host. */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Router {

    private static final class Route {
        final String method;
        final String path;
        final boolean prefix;
        final Handler handler;

        Route(String method, String path, boolean prefix, Handler handler) {
            this.method = method;
            this.path = Call.strip(path);
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    void get(String path, Handler h) {
        routes.add(new Route("GET", path, false, h));
    }

    void post(String path, Handler h) {
        routes.add(new Route("POST", path, false, h));
    }

    void any(String path, Handler h) {
        routes.add(new Route(null, path, false, h));
    }

    void prefix(String pathPrefix, Handler h) {
        routes.add(new Route(null, pathPrefix, true, h));
    }

    Reply dispatch(Call call) throws Exception {
        Route found = null;
        for (Route r : routes) {
            if (r.method != null && !r.method.equals(call.method())
                && !("HEAD".equals(call.method()) && "GET".equals(r.method))) continue;
            if (!r.prefix && r.path.equals(call.path())) {
                found = r;
                break;
            }
            if (r.prefix && call.path().startsWith(r.path) && (found == null || r.path.length() > found.path.length())) {
                found = r;
            }
        }
        if (found == null) {
            System.err.println("standin: no route for " + call.method() + " " + call.path());
            return Reply.status(404, "no route");
        }
        Object answer = found.handler.handle(call);
        return answer instanceof Reply ? (Reply) answer : Reply.json(answer);
    }
}
