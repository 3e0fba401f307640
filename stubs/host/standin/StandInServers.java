// Stand-in for the app's back-end servers: runs the stand-in web service (WebServiceServer) and
// the stand-in duel room service (RelayServer) on this machine until killed.
// Args: [webPort [relayPort]], default 18765 and 18766.
package standin;

public class StandInServers {

    public static void main(String[] args) throws Exception {
        int webPort = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        int relayPort = args.length > 1 ? Integer.parseInt(args[1]) : 18766;

        WebServiceServer.start(webPort);
        RelayServer.start(relayPort);

        System.out.println("stand-in servers: web " + webPort + " relay " + relayPort);
        System.out.flush();

        Thread.currentThread().join();
    }
}
