package az.ustad.vgadajslovo.Duello;

public class Commands {
    public static String DataSplitter = ",";
    public static String CommandSplitter = "#";

    public static String CmdStart = "ST"; //StartGame
    public static String CmdAnswered = "QA"; //Opponent answered current question
    public static String CmdUsedJoker = "UJ"; //Opponent used joker
    public static String CmdCorrect = "CO"; //Opponent finded correct answer
    public static String CmdInCorrect = "IC"; //Opponent finded incorrect answer
    public static String CmdTimeout = "TO"; //Opponent timeouted on answer
    public static String CmdLeft = "LE"; //Opponent left from game
    public static String CmdUserInfo = "UI"; //Recive user info

    /**
     * Splits on "#" and needs at least two parts, else ArrayIndexOutOfBoundsException is thrown.
     * Any parts after the second are dropped.
     */
    public static Command ParseCommand(String commandStr) {
        String[] arr = commandStr.split(Commands.CommandSplitter);
        Command command = new Command(arr[0], arr[1]);
        return command;
    }
}
