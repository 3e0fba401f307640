// Stand-in for the duel room service: a small TCP relay on 127.0.0.1 that pairs two players
// asking for the same room type and invite id (the first waits and is the organizer, the second
// pairs with it), passes their messages, acks each one to its sender once written to the peer,
// and tells a player "LEFT" when its opponent leaves (BYE) or drops. A new pair per duel.
// Protocol (UTF-8 lines) as in stubs/app/standin/rooms/RoomClient.java.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RelayServer {

    private final ServerSocket server;
    private final Map<String, Player> waiting = new HashMap<>();
    private final Set<Player> players = ConcurrentHashMap.newKeySet();

    private class Player {
        final Socket socket;
        final Writer out;
        String room;
        Player peer;

        Player(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(String line) {
            synchronized (out) {
                try {
                    out.write(line + "\n");
                    out.flush();
                } catch (IOException e) {
                    close();
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private RelayServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static RelayServer start(int port) throws IOException {
        RelayServer relay = new RelayServer(port);
        daemon(relay::acceptLoop, "relay-accept");
        return relay;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Player p : players)
            p.close();
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Player p = new Player(s);
                players.add(p);
                daemon(() -> serve(p), "relay-player");
            } catch (IOException e) {
                // closed by stop(), or one failed accept
            }
        }
    }

    private void serve(Player me) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(me.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith("JOIN ")) {
                    join(me, line.substring(5));
                } else if (line.startsWith("MSG ")) {
                    String[] parts = line.split(" ", 3);
                    Player peer;
                    synchronized (this) {
                        peer = me.peer;
                    }
                    if (peer != null && parts.length == 3) {
                        peer.send("MSG " + parts[2]);
                        me.send("ACK " + parts[1]);
                    }
                } else if (line.equals("BYE")) {
                    break;
                }
            }
        } catch (IOException e) {
            // dropped
        }
        gone(me);
    }

    private synchronized void join(Player me, String room) {
        if (me.room != null)
            return;
        me.room = room;
        Player other = waiting.remove(room);
        if (other == null || other.socket.isClosed()) {
            waiting.put(room, me);
            me.send("WAIT");
        } else {
            me.peer = other;
            other.peer = me;
            me.send("PAIRED");
            other.send("PEER");
        }
    }

    private void gone(Player me) {
        Player peer;
        synchronized (this) {
            if (me.room != null)
                waiting.remove(me.room, me);
            peer = me.peer;
            me.peer = null;
            if (peer != null)
                peer.peer = null;
        }
        if (peer != null)
            peer.send("LEFT");
        players.remove(me);
        me.close();
    }
}
