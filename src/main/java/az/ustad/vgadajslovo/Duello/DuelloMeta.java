/*
 * Plain holder for the opponent's user id, username and image URL, defaulting to zero and empty
 * strings.
 */
package az.ustad.vgadajslovo.Duello;

public class DuelloMeta {
    public int OpponentUserId = 0;
    public String OpponentUsername = "";
    public String OpponentImageUrl = "";
}
