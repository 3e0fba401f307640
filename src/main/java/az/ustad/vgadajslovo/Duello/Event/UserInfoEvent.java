/*
 * User profile payload: id, name, image URL, win count, BigInteger total score and location.
 */
package az.ustad.vgadajslovo.Duello.Event;

import java.math.BigInteger;

public class UserInfoEvent {
    public int UserId;
    public String Username;
    public String ImageUrl;
    public Integer TotalWinCounter;
    public BigInteger TotalScore;
    public String Location;
}
