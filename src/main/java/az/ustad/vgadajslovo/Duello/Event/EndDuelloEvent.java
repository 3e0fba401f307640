/*
 * Duel outcome: DuelloStatus sets one flag, plus the relevant status code on a win or loss.
 */
package az.ustad.vgadajslovo.Duello.Event;

public class EndDuelloEvent {
    public boolean IsLose;
    public boolean IsWin;
    public boolean IsDraw;
    public boolean IsWinLast;
    public boolean IsDrawLast;
    public boolean IsNext;

    public String WinReason;
    public String LoseReason;
}
