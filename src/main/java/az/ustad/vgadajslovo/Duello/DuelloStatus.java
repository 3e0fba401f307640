/*
 * Combines both players' answered flags and status codes for a duel into an outcome event posted
 * on the Otto bus. Callers must set IsMyAnswered and IsOpponentAnswered before passing statuses to
 * setMyStatus or setOpponentStatus, because the outcome check runs only inside those setters. Once
 * both flags are true and both statuses are non-empty, every setter call builds and posts a new
 * EndDuelloEvent.
 */
package az.ustad.vgadajslovo.Duello;

import az.ustad.vgadajslovo.Duello.Event.EndDuelloEvent;

import com.squareup.otto.Bus;

public class DuelloStatus {

    public Bus EventBus;

    public boolean IsCameUserInfo = false;
    public boolean IsGoneUserInfo = false;

    public boolean IsMyAnswered = false;
    public boolean IsOpponentAnswered = false;

    public boolean MyWin = false;

    private String MyStatus = "";

    private String OpponentStatus = "";

    public int OpponentLevel = -1;

    public boolean Finished = false;

    public DuelloStatus(Bus eventBus){
        EventBus = eventBus;
    }

    public void setMyStatus(String myStatus){
        MyStatus = myStatus;
        CheckStatus();
    }

    public void setOpponentStatus(String opponentStatus){
        OpponentStatus = opponentStatus;
        CheckStatus();
    }

    public String getMyStatus(){
        return MyStatus;
    }

    /**
     * Branches are tested in order, so exactly one outcome flag is set. "D" with "D" or "C" is a
     * last-round draw. "D" with any other code is a last-round win. "C" with "C" means go on. "C"
     * against another code is a win reported with the opponent's code. Another code against "C" is
     * a loss reported with my code. Any other pair is a plain draw. Example: mine "C" and opponent
     * "X" give MyWin true, IsWin true and WinReason "X".
     */
    private void CheckStatus(){
        if(IsMyAnswered && IsOpponentAnswered && !MyStatus.isEmpty() && !OpponentStatus.isEmpty())
        {
            EndDuelloEvent endDuelloEvent = new EndDuelloEvent();
            if(MyStatus.equals("D") && OpponentStatus.equals("D"))  //oyun bitti berabere
            {
                endDuelloEvent.IsDrawLast = true;
            }
            else if(MyStatus.equals("D") && !OpponentStatus.equals("C")) //ben bitirmisem. opponentbitirmeyib ya yanlis cavab verib ya yetisib ya ozu cixib.men qalib oldum
            {
                endDuelloEvent.IsWinLast = true;
            }
            else if(MyStatus.equals("D") && OpponentStatus.equals("C")) //ben bitirmisem. opponent yarisa girib ve men teq qalmisam.
            {
                endDuelloEvent.IsDrawLast = true;
            }
            else if(MyStatus.equals("C") && OpponentStatus.equals("C")) //ikimiz de yarisi tamamlamisiq.
            {
                endDuelloEvent.IsNext = true;
            }
            else if(MyStatus.equals("C") && !OpponentStatus.equals("C")) //Men bitirefem opponent ise askilrasa men qalib oldum
            {
                MyWin = true;
                endDuelloEvent.IsWin = true;
                endDuelloEvent.WinReason = OpponentStatus;
            }
            else if(!MyStatus.equals("C") && OpponentStatus.equals("C")) //men askilrsam opponent bitirse opponent qalib oldu.
            {
                endDuelloEvent.IsLose = true;
                endDuelloEvent.LoseReason = MyStatus;
            }
            else
            {
                //heckim bitirmeyib
                endDuelloEvent.IsDraw = true;
            }

            // Set before posting, so a subscriber that reads Finished while Otto dispatches
            // synchronously already sees true.
            Finished = true;

            EventBus.post(endDuelloEvent);
        }
    }

}
