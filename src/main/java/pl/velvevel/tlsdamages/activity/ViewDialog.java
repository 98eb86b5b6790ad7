/*
 * Builds and shows a custom dialog whose title text and font icon are coloured by a DialogType.
 * Question dialogs get yes and no buttons, while the other types get a single OK button because
 * the negative button is removed from the layout. The last dialog built is kept in a field, so
 * findViewById and close act on it. showInfoWarningErrorDialog must therefore run before either of
 * them.
 */
package pl.velvevel.tlsdamages.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;

import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.awesome.FontManager;
import pl.velvevel.tlsdamages.widget.MyButton;

public class ViewDialog {

    /**
     * Replaced by each show call; findViewById and close always work on the most recent one.
     */
    private Dialog dialog;

    /**
     * Pairs an icon text resource with a hex colour used in the HTML font tag of both title and
     * icon.
     */
    public enum DialogType{
        INFORMATION(R.string.fa_info_circle, "#00B01E"),
        WARNING(R.string.fa_exclamation_circle, "#FFA700"),
        ERROR(R.string.fa_exclamation_circle, "#FF0000"),
        QUESTION(R.string.fa_question_circle, "#FF7F27");

        int icon;
        String color;

        DialogType(int ico, String col){
            this.icon = ico;
            this.color = col;
        }

        /**
         * The title goes into the HTML unescaped, so characters such as '<' in sTitle are parsed
         * as markup; the context parameter is not used.
         */
        private Spanned getTitle(Context context, String sTitle){
            return Html.fromHtml("<font color='" + this.color + "'>" + sTitle + "</font>");
        }

        private Spanned getIconText(Context context){
            // The icon resource text is drawn as a glyph because the image view is given the icon
            // typeface in showInfoWarningErrorDialog.
            return Html.fromHtml("<font color='" + this.color + "'>" + context.getResources().getText(this.icon) + "</font>");
        }
    };

    public void showInfoWarningErrorDialog(Context context,
                           DialogType dialogType,
                           String sTitle,
                           String sMesssage){
        // A fresh Dialog on every call; a dialog from an earlier call is not dismissed here.
        this.dialog = new Dialog(context);
        //remove title
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView, since Android refuses
        // feature requests once content is set; cancelable lets the back key dismiss the dialog.
        this.dialog.setCancelable(true);
        //set content from custom alert dialog layout
        this.dialog.setContentView(R.layout.alertdialog_custom_view);

        //set title and its text size
        TextView title = (TextView)this.dialog.findViewById(R.id.titile);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        title.setText(dialogType.getTitle(context, sTitle));

        //set content
        TextView message = (TextView)this.dialog.findViewById(R.id.message);
        message.setText(sMesssage);


        //Set image type and text

        TextView image = (TextView)this.dialog.findViewById(R.id.imageView);
        // Loaded with the application context so the typeface lookup is not tied to the calling
        // activity.
        Typeface iconFont = FontManager.getTypeface(context.getApplicationContext(), "20190328170719465076.ttf");
        FontManager.markAsIconContainer(image, iconFont);
        image.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        image.setText(dialogType.getIconText(context));

        //Set button icon and text

        // apply positive button on custom dialog
        MyButton btn_positive = this.dialog.findViewById(R.id.dialog_positive_btn);
        // Enum constants are singletons, so equals here is an identity check.
        if(!dialogType.equals(DialogType.QUESTION)){
            btn_positive.setButtonText(R.string.ok);
            btn_positive.setImageText(R.string.fa_check);
        }else{
            btn_positive.setButtonText(R.string.yes);
            btn_positive.setImageText(R.string.fa_check_circle);
        }


        // apply negative button on custom dialog
        MyButton btn_negative = this.dialog.findViewById(R.id.dialog_negative_btn);
        btn_negative.setButtonText(R.string.no);
        btn_negative.setImageText(R.string.fa_times_circle);

        // The negative button is removed rather than hidden so it takes no space; the parent check
        // avoids a cast on a detached view.
        if(!dialogType.equals(DialogType.QUESTION)){
            ViewParent par = btn_negative.getParent();
            if(par!= null)
                ((ViewGroup)par).removeView(btn_negative);
        }

        this.dialog.show();
    }

    /**
     * Searches the dialog's own content, so ids such as R.id.dialog_positive_btn resolve to its
     * buttons.
     */
    public View findViewById(int id){
        return this.dialog.findViewById(id);
    }

    public void close(){
        this.dialog.dismiss();
    }


}
