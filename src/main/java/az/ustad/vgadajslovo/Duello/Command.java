package az.ustad.vgadajslovo.Duello;

/**
 * One parsed duel message: the command name and its data part (see Commands).
 */
public class Command {
    public String Cmd;
    public String Data;

    public Command(String cmd, String data) {
        Cmd = cmd;
        Data = data;
    }

    /**
     * The data fields, split by Commands.DataSplitter.
     */
    public String[] GetDataFields() {
        return Data.split(Commands.DataSplitter, -1);
    }
}
