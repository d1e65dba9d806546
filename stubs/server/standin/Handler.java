/* Stand-in server (see StandIn): answers one request; a Reply, or anything else sent as JSON through Gson. */
package standin;

interface Handler {
    Object handle(Call call) throws Exception;
}
