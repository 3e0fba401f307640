/*
 * One quiz question: level, id, text, optional image URL, answer options and answer.
 */
package az.ustad.vgadajslovo.Model;

import java.util.ArrayList;
import java.util.List;

public class Question {

    public int Level;
    public String Id;
    public String Text;
    public String ImageUrl;
    /**
     * Empty only with the no-argument constructor. The other constructors store the caller's list
     * reference, and none of them sets Id.
     */
    public List<String> Options = new ArrayList<>();
    public String Answer;

    public Question() {}
    public Question(int level, String text, List<String> options,String answer)
    {
        Level = level;
        Text = text;
        Answer = answer;
        Options = options;
    }
    public Question(int level, String text, List<String> options,String answer,String imageUrl)
    {
        Level = level;
        Text = text;
        Answer = answer;
        Options = options;
        ImageUrl = imageUrl;
    }
}
