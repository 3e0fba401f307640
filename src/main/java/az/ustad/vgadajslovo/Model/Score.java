/*
 * Plain record of index, user id, name, picture URL and integer score.
 */
package az.ustad.vgadajslovo.Model;

public class Score {
    public int Index;
    public String UserId;
    public String Name;
    public String PictureUrl;
    public int Score;

    public void Score() {
    }

}
