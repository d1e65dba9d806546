/* Stand-in server (see StandIn): a group of routes, registered once when the server starts. */
package standin;

interface Routes {
    void register(Router r);
}
