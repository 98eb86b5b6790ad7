package pl.velvevel.tlsdamages.activity;

import android.widget.TextView;

/**
 * One main menu tile: a TextView holding the icon glyph in the icon font, and the label.
 */
public class Item {
    private TextView image;
    private CharSequence title;

    public Item(TextView image, CharSequence title) {
        this.image = image;
        this.title = title;
    }

    public TextView getImage() {
        return image;
    }

    public CharSequence getTitle() {
        return title;
    }
}
