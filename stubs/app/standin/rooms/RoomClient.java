// Stand-in for the duel room-service client library: joins a two-player room on the stand-in
// relay (stubs/host/standin/RelayServer) over TCP, sends messages with a delivery report,
// receives the opponent's messages and reports the opponent leaving.
// Protocol, UTF-8 lines. To the relay: "JOIN type inviteId", "MSG id text", "BYE".
// From the relay: "WAIT" (first in the room: organizer), "PAIRED" (joined a waiting player),
// "PEER" (an opponent joined my room), "MSG text", "ACK id" (my message id was passed on),
// "LEFT" (the opponent left or dropped).
package standin.rooms;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RoomClient {

    /** Called on the client's own threads. */
    public interface Listener {
        void onJoined(boolean organizer);
        void onPeerJoined();
        void onMessage(String message);
        void onDelivered(int messageId);
        void onPeerLeft();
        void onDisconnected();
    }

    private final String host;
    private final int port;
    private final Listener listener;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private volatile Socket socket;
    private volatile Writer out;
    private final AtomicBoolean left = new AtomicBoolean(false);

    public RoomClient(String host, int port, Listener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    public void join(final String type, final String inviteId) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), 5000);
                    socket = s;
                    out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                    write("JOIN " + type + " " + (inviteId == null ? "" : inviteId));
                    Thread reader = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read();
                        }
                    }, "RoomClient-reader");
                    reader.setDaemon(true);
                    reader.start();
                } catch (Exception e) {
                    disconnected();
                }
            }
        });
    }

    public int send(final String message) {
        final int id = nextId.getAndIncrement();
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        write("MSG " + id + " " + message);
                    } catch (Exception e) {
                        disconnected();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // left or disconnected: nothing is sent
        }
        return id;
    }

    public void leave() {
        if (!left.compareAndSet(false, true))
            return;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write("BYE");
                } catch (Exception e) {
                }
                close();
            }
        });
        writer.shutdown();
    }

    private void write(String line) throws Exception {
        if (out == null)
            throw new IllegalStateException("not connected");
        out.write(line + "\n");
        out.flush();
    }

    private void read() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !left.get()) {
                if (line.equals("WAIT"))
                    listener.onJoined(true);
                else if (line.equals("PAIRED"))
                    listener.onJoined(false);
                else if (line.equals("PEER"))
                    listener.onPeerJoined();
                else if (line.startsWith("MSG "))
                    listener.onMessage(line.substring(4));
                else if (line.startsWith("ACK "))
                    listener.onDelivered(Integer.parseInt(line.substring(4).trim()));
                else if (line.equals("LEFT"))
                    listener.onPeerLeft();
            }
        } catch (Exception e) {
        }
        disconnected();
    }

    private void disconnected() {
        if (left.compareAndSet(false, true)) {
            close();
            writer.shutdown();
            listener.onDisconnected();
        }
    }

    private void close() {
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
        }
    }
}
