/*
 * Display item pairing text with an image resource id, a language and an optional value, plus a
 * comparator that sorts by text.
 */
package az.ustad.vgadajslovo.Model;

import java.util.Comparator;

public class ImageTextItem {
    public String Text;
    public String Value;
    public String Language;
    public int ImgResId;
    /**
     * Uses String.compareTo, so the order is case-sensitive and a null Text throws.
     */
    public static Comparator<ImageTextItem> COMPARE_TEXT = new Comparator<ImageTextItem>() {
        @Override
        public int compare(ImageTextItem one, ImageTextItem other) {
            return one.Text.compareTo(other.Text);

        }
    };

    public ImageTextItem(String text, int imgResId, String language) {
        this.ImgResId = imgResId;
        this.Text = text;
        this.Language = language;
    }
    public ImageTextItem(String text, String value, int imgResId, String language) {
        this.ImgResId = imgResId;
        this.Text = text;
        this.Value = value;
        this.Language = language;
    }
}
