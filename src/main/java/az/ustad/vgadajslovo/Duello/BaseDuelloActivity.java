/*
 * Runs one side of a two-player duel over a room connection. Start opens a RoomClient to the host
 * and port in DuelServerAddress and joins a room of the duel type. The local player's moves go out
 * through Send as a command name, CommandSplitter and data. Each incoming message is parsed in
 * Received and turned into an event on eventBus. The inner Room listener is the only path from the
 * connection back into the activity, and it reposts every callback to the main thread. Send does
 * nothing until Start has run, and leaveRoom, called by Start and by onDestroy, tells the peer and
 * drops the client.
 */
package az.ustad.vgadajslovo.Duello;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import az.ustad.vgadajslovo.Duello.Event.AnsweredEvent;
import az.ustad.vgadajslovo.Duello.Event.CorrectEvent;
import az.ustad.vgadajslovo.Duello.Event.IncorrectEvent;
import az.ustad.vgadajslovo.Duello.Event.LeftEvent;
import az.ustad.vgadajslovo.Duello.Event.StartedDuelloEvent;
import az.ustad.vgadajslovo.Duello.Event.TimeoutEvent;
import az.ustad.vgadajslovo.Duello.Event.UsedJokerEvent;
import az.ustad.vgadajslovo.Duello.Event.UserInfoDeliveredEvent;
import az.ustad.vgadajslovo.Duello.Event.UserInfoEvent;
import az.ustad.vgadajslovo.Service.UtilHelper;
import az.ustad.vgadajslovo.Util.BaseActivity;
import az.ustad.vgadajslovo.webmodel.PwmRespAddDuelScore;
import az.ustad.vgadajslovo.webmodel.WebServiceClientVolley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Bus;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.rooms.RoomClient;

/**
 * Joins a duel room, sends this player's moves as Commands strings and posts the opponent's as
 * Duello events on the main thread through eventBus.
 */
public class BaseDuelloActivity extends BaseActivity {

    protected Bus eventBus;

    /**
     * Every Room callback is posted through this handler, which keeps field access and event
     * posting for those callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between Start and leaveRoom; OnMain compares a callback's client with it to
     * drop callbacks from a room already left.
     */
    private RoomClient roomClient;
    /**
     * Set in onJoined. The organizer sends CmdStart when a peer joins, ignores an incoming
     * CmdStart, and answers the peer's user info with its own.
     */
    private boolean organizer = false;
    /**
     * Lets PostLeft post one LeftEvent per Start, whichever of the peer's CmdLeft, a peer-left
     * callback or a disconnect arrives first.
     */
    private boolean leftPosted = false;
    /**
     * The questions given to Start; the organizer posts them to itself and sends them to the peer
     * that joins.
     */
    private List<String> myQuestionIds;
    /**
     * Ids returned by Send for user-info messages; onDelivered posts UserInfoDeliveredEvent only
     * for these and ignores deliveries of other messages.
     */
    private List<Integer> userInfoMessageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = new Bus();
        eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        // Leaving before unregistering sends CmdLeft while the room is still open; callbacks
        // queued after this are dropped, because roomClient is then null.
        leaveRoom();
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Joins a room of the given type on the duel server; the first player waiting is the
     * organizer and plays the given questions.
     */
    public void Start(List<String> questionIds, String duelloType, int userId) {
        // Leaving any previous room first makes its pending callbacks fail the client check in
        // OnMain.
        leaveRoom();
        myQuestionIds = questionIds;
        // Per-duel state is reset: the role is learned again in onJoined, a new LeftEvent may be
        // posted, and ids from an earlier room no longer match.
        organizer = false;
        leftPosted = false;
        userInfoMessageIds.clear();

        String address = UtilHelper.settings.DuelServerAddress;
        // The address is split at its last colon, so "h:7000" gives host "h" and port 7000.
        int colon = address.lastIndexOf(':');
        Room room = new Room();
        roomClient = new RoomClient(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)), room);
        // The listener needs its own client to tell its callbacks apart from those of a later
        // room, so it is set before join.
        room.client = roomClient;
        roomClient.join(duelloType, "");
    }

    public boolean IsOrganizer() {
        return organizer;
    }

    public void leaveRoom() {
        if (roomClient != null) {
            // CmdLeft goes out before leave so the peer can post its LeftEvent; "-" stands in the
            // data part as for any empty data.
            Send(Commands.CmdLeft, "-");
            roomClient.leave();
            // With the client null, later sends return -1 and pending callbacks of this room are
            // dropped.
            roomClient = null;
        }
    }

    public void SendAnswered(int level) {
        // The level goes out as decimal text and comes back on the peer as the event's
        // QuestionIndex through ToInt.
        Send(Commands.CmdAnswered, String.valueOf(level));
    }

    public void SendCorrect(int level) {
        Send(Commands.CmdCorrect, String.valueOf(level));
    }

    public void SendIncorrect(int level) {
        Send(Commands.CmdInCorrect, String.valueOf(level));
    }

    public void SendTimeout(int level) {
        Send(Commands.CmdTimeout, String.valueOf(level));
    }

    public void SendUsedJoker(String joker) {
        // The joker text is not passed through Clean; null or empty goes out as "-", which the
        // peer receives as its Joker.
        Send(Commands.CmdUsedJoker, joker);
    }

    /**
     * Sends my id, name, picture, duel totals and city; totals are 0 when they cannot be fetched.
     */
    public void SendUserInfo() {
        // Fetches this player's totals first; the message goes out from either callback, with
        // zeros when the response is null or the request fails.
        new WebServiceClientVolley().getUserDuelStats(UtilHelper.GetUserId(), new Response.Listener<PwmRespAddDuelScore>() {
            @Override
            public void onResponse(PwmRespAddDuelScore score) {
                if (score == null)
                    SendUserInfo("0", "0");
                else
                    SendUserInfo(String.valueOf(score.getTotalWinCounter()), String.valueOf(score.getTotalScore()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilHelper.ErrorLog("SendUserInfo: " + volleyError, "", false);
                SendUserInfo("0", "0");
            }
        });
    }

    private void SendUserInfo(String totalWinCounter, String totalScore) {
        // Six fields in the order Received reads them. Clean takes both splitters and newlines out
        // of each text so that no value can shift the fields.
        String data = UtilHelper.GetUserId() + Commands.DataSplitter
                + Clean(UtilHelper.GetUsername()) + Commands.DataSplitter
                + Clean(UtilHelper.GetPictureUrl()) + Commands.DataSplitter
                + Clean(totalWinCounter) + Commands.DataSplitter
                + Clean(totalScore) + Commands.DataSplitter
                + Clean(UtilHelper.GetUserCity());
        int id = Send(Commands.CmdUserInfo, data);
        // A non-positive id means nothing was sent, because Send returns -1 with no client, so
        // only real ids wait for onDelivered.
        if (id > 0)
            userInfoMessageIds.add(id);
    }

    public void GetUserDuelStats(int userId, Response.Listener<PwmRespAddDuelScore> listener) {
        // Errors are only logged, so listener is not called when the request fails.
        new WebServiceClientVolley().getUserDuelStats(userId, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilHelper.ErrorLog("GetUserDuelStats: " + volleyError, "", false);
            }
        });
    }

    private int Send(String cmd, String data) {
        if (roomClient == null)
            return -1;
        // A null or empty data part is sent as "-", so the part after CommandSplitter is never
        // empty. The result is the client's message id, or -1 when there is no room.
        return roomClient.send(cmd + Commands.CommandSplitter + (data == null || data.isEmpty() ? "-" : data));
    }

    private static String Clean(String s) {
        // Separators are replaced by spaces rather than removed, and null becomes "", so a missing
        // name or city still fills its field.
        return s == null ? "" : s.replace(Commands.DataSplitter, " ").replace(Commands.CommandSplitter, " ").replace('\n', ' ');
    }

    private void Post(Object event) {
        eventBus.post(event);
    }

    private static int ToInt(String s) {
        try {
            // Any parse failure gives 0, including null, where trim throws, so a malformed field
            // from the peer cannot stop Received: " 12 " gives 12 and "x" gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static BigInteger ToBig(String s) {
        try {
            // The score is kept as a BigInteger, and text such as "-" gives ZERO.
            return new BigInteger(s.trim());
        } catch (Exception e) {
            return BigInteger.ZERO;
        }
    }

    /**
     * Called on the main thread from Room.onMessage. Unknown commands, and user info with fewer
     * than six fields, fall through all branches and are ignored.
     */
    private void Received(String message) {
        Command command = Commands.ParseCommand(message);
        String[] fields = command.GetDataFields();

        if (command.Cmd.equals(Commands.CmdAnswered)) {
            AnsweredEvent event = new AnsweredEvent();
            event.QuestionIndex = ToInt(command.Data);
            Post(event);
        } else if (command.Cmd.equals(Commands.CmdCorrect)) {
            CorrectEvent event = new CorrectEvent();
            event.QuestionIndex = ToInt(command.Data);
            Post(event);
        } else if (command.Cmd.equals(Commands.CmdInCorrect)) {
            IncorrectEvent event = new IncorrectEvent();
            event.QuestionIndex = ToInt(command.Data);
            Post(event);
        } else if (command.Cmd.equals(Commands.CmdTimeout)) {
            TimeoutEvent event = new TimeoutEvent();
            event.QuestionIndex = ToInt(command.Data);
            Post(event);
        } else if (command.Cmd.equals(Commands.CmdUsedJoker)) {
            UsedJokerEvent event = new UsedJokerEvent();
            event.Joker = command.Data;
            Post(event);
        } else if (command.Cmd.equals(Commands.CmdLeft)) {
            // A CmdLeft from the peer goes through the same once-only guard as a lost connection.
            PostLeft();
        } else if (command.Cmd.equals(Commands.CmdStart)) {
            // The organizer already posted its own questions in onJoined, so only the joining
            // player takes the list from CmdStart, which onPeerJoined built by joining the ids
            // with DataSplitter.
            if (!organizer) {
                StartedDuelloEvent event = new StartedDuelloEvent();
                event.QuestionIds = new ArrayList<>(Arrays.asList(fields));
                Post(event);
            }
        } else if (command.Cmd.equals(Commands.CmdUserInfo) && fields.length >= 6) {
            UserInfoEvent event = new UserInfoEvent();
            event.UserId = ToInt(fields[0]);
            event.Username = fields[1];
            event.ImageUrl = fields[2];
            event.TotalWinCounter = ToInt(fields[3]);
            event.TotalScore = ToBig(fields[4]);
            event.Location = fields[5];
            Post(event);
            // Only the organizer answers, so the exchange ends after one message each way instead
            // of bouncing between the players.
            if (organizer)
                SendUserInfo();
        }
    }

    private void PostLeft() {
        if (!leftPosted) {
            leftPosted = true;
            Post(new LeftEvent());
        }
    }

    /**
     * The room's callbacks, on the client's thread; each hops to the main thread and is dropped
     * when its room has been left meanwhile.
     */
    private class Room implements RoomClient.Listener {
        RoomClient client;

        private void OnMain(final Runnable r) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A callback is dropped when Start or leaveRoom replaced or cleared roomClient
                    // in the meantime, or when the activity is finishing.
                    if (client == roomClient && !isFinishing())
                        r.run();
                }
            });
        }

        @Override
        public void onJoined(final boolean isOrganizer) {
            OnMain(new Runnable() {
                @Override
                public void run() {
                    // Until this runs, organizer stays false as Start left it, so an early
                    // CmdStart would be taken as the joining player's.
                    organizer = isOrganizer;
                    // The organizer starts its connecting wait at once with its own questions.
                    if (organizer) {
                        StartedDuelloEvent event = new StartedDuelloEvent();
                        event.QuestionIds = myQuestionIds;
                        Post(event);
                    }
                }
            });
        }

        @Override
        public void onPeerJoined() {
            OnMain(new Runnable() {
                @Override
                public void run() {
                    // Sends the question ids joined by DataSplitter; the peer's Received splits
                    // them back into its StartedDuelloEvent.
                    Send(Commands.CmdStart, TextUtils.join(Commands.DataSplitter, myQuestionIds));
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            OnMain(new Runnable() {
                @Override
                public void run() {
                    Received(message);
                }
            });
        }

        @Override
        public void onDelivered(final int messageId) {
            OnMain(new Runnable() {
                @Override
                public void run() {
                    // remove(Integer) removes by value; remove(int) would take the id as a list
                    // position.
                    if (userInfoMessageIds.remove(Integer.valueOf(messageId)))
                        Post(new UserInfoDeliveredEvent());
                }
            });
        }

        @Override
        public void onPeerLeft() {
            OnMain(new Runnable() {
                @Override
                public void run() {
                    PostLeft();
                }
            });
        }

        @Override
        public void onDisconnected() {
            // A lost connection is handled like the peer leaving and ends in the same single
            // LeftEvent.
            onPeerLeft();
        }
    }
}
