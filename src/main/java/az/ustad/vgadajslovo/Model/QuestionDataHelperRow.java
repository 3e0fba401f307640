/*
 * Plain row of four integer fields with no behaviour of its own.
 */
package az.ustad.vgadajslovo.Model;

public class QuestionDataHelperRow {
    public int Level;
    public int Count;
    public int Start;
    public int Random;
}
