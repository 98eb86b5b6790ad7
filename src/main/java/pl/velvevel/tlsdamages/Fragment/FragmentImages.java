/*
 * Lists the images attached to the current record, taken from
 * TabsActivity.getSzkSzk().getImages(), through an ImageAdapter. The list has a select-all
 * checkbox, a take-picture button that delegates to the activity, and confirmed removal of checked
 * images through ImageDao and the adapter. Tapping a row opens the image in an external viewer
 * with ACTION_VIEW. The add methods append ImageField entries to the adapter and invalidate it, so
 * they depend on context from onCreate and on imageAdapter and imageDao from onCreateView.
 * setRetainInstance(true) keeps this instance, including sdPictureFileUri and sFileName read by
 * addImage(), across activity recreation.
 */
package pl.velvevel.tlsdamages.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.velvevel.tlsdamages.FormConst;
import pl.velvevel.tlsdamages.ImageField;
import pl.velvevel.tlsdamages.R;
import pl.velvevel.tlsdamages.activity.ImageAdapter;
import pl.velvevel.tlsdamages.activity.TabsActivity;
import pl.velvevel.tlsdamages.activity.ViewDialog;
import pl.velvevel.tlsdamages.db.ImageDao;
import pl.velvevel.tlsdamages.widget.FileContent;
import pl.velvevel.tlsdamages.widget.MyButton;

/**
 * This class represent form images layout.
 */
public class FragmentImages extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Set once in onCreate; because the instance is retained, onCreate does not run again when the
     * activity is recreated.
     */
    private TabsActivity context;
    private ViewDialog dialog = null;

    // view
    private View view;

    // widgets
    private ImageAdapter imageAdapter;
    /**
     * Checking or unchecking it sets the same flag on every adapter item.
     */
    private CheckBox selectAllImagesCheckBox;

    // images
    private ImageDao imageDao;
    private MyButton buttonTakePicture;
    private MyButton buttonRemoveSelectedImage;

    // data
    private Uri sdPictureFileUri;
    /**
     * File name recorded on the ImageField that addImage() builds for the picture at
     * sdPictureFileUri.
     */
    private String sFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (TabsActivity) getActivity();
        // A retained fragment survives configuration changes, so field values set before a
        // rotation are still present after it.
        setRetainInstance(true);
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_images, container, false);
        ((TextView) view.findViewById(R.id.layoutTitle)).setText(R.string.image_list);

        imageDao = new ImageDao(context);
        imageAdapter = new ImageAdapter(context, R.layout.image_list_row_layout, context.getSzkSzk().getImages());

        selectAllImagesCheckBox = (CheckBox) view.findViewById(R.id.imageSelectAll);
        selectAllImagesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every item's checked flag is updated first and the adapter is notified only
                // once, so the list redraws a single time.
                for (int i = 0; i < imageAdapter.getCount(); i++) {
                    imageAdapter.getItem(i).setChecked(isChecked);
                }
                imageAdapter.notifyDataSetChanged();
            }
        });

        setListAdapter(imageAdapter);
        // Refreshes the list for the adapter created just above.
        imageAdapter.notifyDataSetChanged();

        buttonTakePicture = (MyButton) view.findViewById(R.id.buttonTakePicture);
        buttonTakePicture.setButtonText(R.string.action_take_picture);
        buttonTakePicture.setImageText(R.string.fa_camera);
        buttonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture(view);
            }
        });

        buttonRemoveSelectedImage = (MyButton) view.findViewById(R.id.buttonRemoveSelectedImage);
        buttonRemoveSelectedImage.setButtonText(R.string.action_remove_selected);
        buttonRemoveSelectedImage.setImageText(R.string.fa_trash_alt);
        buttonRemoveSelectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeSelectedImage(view);
            }
        });

        return view;
    }

    /**
     * This method take new picture.
     */
    public void takePicture(View view) {
        // Picture taking is handled by the activity; both arguments are passed as null.
        context.takePicture(null, null);
    }

    /**
     * This method remove selected images.
     */
    public void removeSelectedImage(View view) {
        // The selection is captured when the button is pressed and reused by the confirm handler
        // below.
        final ArrayList<ImageField> sel = imageAdapter.getSelected();
        // With nothing selected, only a warning is shown and nothing is removed.
        if (sel == null || sel.isEmpty()) {
            dialog = new ViewDialog();
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.WARNING, getString(R.string.info), getString(R.string.layout_no_selected_objects_to_remove));
            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });
        } else {
            dialog = new ViewDialog();
            // A question dialog: the negative button just closes it, and the positive button
            // performs the removal.
            dialog.showInfoWarningErrorDialog(context, ViewDialog.DialogType.QUESTION, getString(R.string.layout_remove), getString(R.string.layout_remove_question));

            MyButton btn_negative = (MyButton) dialog.findViewById(R.id.dialog_negative_btn);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.close();
                    dialog = null;
                }
            });

            MyButton btn_positive = (MyButton) dialog.findViewById(R.id.dialog_positive_btn);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each item's checked flag is tested again at confirm time, so an item
                    // unchecked while the dialog was open is kept; the database row is removed
                    // before the adapter entry.
                    for (ImageField img : sel) {
                        if (img.isChecked()) {
                            imageDao.remove(img);
                            imageAdapter.remove(img);
                        }
                    }
                    dialog.close();
                    dialog = null;
                }
            });
        }
    }

    /**
     * Puts the record's image list into the activity's own intent and sets RESULT_OK; it does not
     * finish the activity.
     */
    public void closeForm(View view) {
        Intent intent = context.getIntent();
        intent.putExtra(getResources().getString(R.string.image_list_objects), context.getSzkSzk().getImages());
        context.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * These method run intent with selected ImagesFiled from listView.
     *
     * @param    adapter adapter.
     * @param    view view object.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        ImageField imageField = (ImageField) adapter.getItemAtPosition(position);
        if (imageField != null) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            intent.setDataAndType(Uri.fromFile(new File(imageField.getFilePath())), "image/png");
            context.startActivity(intent);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Unlike onItemClick, this resolves the file from the images directory plus the stored
        // file name, not from the stored path.
        ImageField imageField = (ImageField) l.getItemAtPosition(position);
        if (imageField != null) {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            new FileContent(imageField.getFilePath());

            File file = new File(FormConst.getTlsDamagesImagesDir(), imageField.getFileName());
            // The authority must match a FileProvider declared by the app, and getUriForFile
            // throws IllegalArgumentException for a file outside that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(FormConst.getContext(), "pl.com.velvevel.tlsdamages5.fileprovider", file);

            intent.setDataAndType(uri, "image/png");

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            context.startActivity(intent);
        }
    }

    /**
     * This method adds image taken to the picture file uri.
     */
    public ImageField addImage() {
        // Stays null when there is no picture Uri or its file cannot be read, so callers must
        // handle a null result.
        ImageField imageField = null;
        // With no picture Uri, nothing is added and null is returned.
        if (sdPictureFileUri != null) {
            try {
                // The whole file is read in 8 KB chunks; an IOException returns null before the
                // adapter is touched, so an unreadable picture is never listed.
                InputStream inputStream = new FileInputStream(sdPictureFileUri.getPath());
                byte[] buf = new byte[8192];
                int len;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((len = inputStream.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                inputStream.close();
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            imageField = new ImageField();
            imageField.setFileName(sFileName);
            imageField.setFilePath(sdPictureFileUri.getPath());
            // The new entry is tied to the current record's id, which is 0 for a record that has
            // no id yet.
            imageField.setSzkId(context.getSzkSzk().getId());
            imageAdapter.add(imageField);
            // Invalidation makes the list rebuild its rows from the updated adapter contents.
            imageAdapter.notifyDataSetInvalidated();
        }
        return imageField;
    }

    /**
     * This method creates image object.
     *
     * @param    fileName file name.
     * @param    filePath file path.
     */
    public ImageField addImage(String fileName, String filePath) {
        // Only builds the object: it is not added to the adapter and gets no record id.
        ImageField imageField = new ImageField();
        imageField.setFileName(fileName);
        imageField.setFilePath(filePath);
        return imageField;
    }

    /**
     * This method adds image object to the image list.
     *
     * @param    imageField object.
     * @return   list of image objects.
     */
    public ArrayList<ImageField> addImageToImageList(ImageField imageField) {
        // Adds the entry and returns the adapter's full list, including the new item.
        imageAdapter.add(imageField);
        imageAdapter.notifyDataSetInvalidated();
        return imageAdapter != null ? imageAdapter.getAll() : new ArrayList<ImageField>();
    }

    /**
     * This method adds image file to the image list.
     *
     * @param    fileName for image.
     * @param    filePath for image.
     */
    public ArrayList<ImageField> addImageToList(String fileName, String filePath) {

        ImageField imageField = new ImageField();
        // Name and path both come from the FileContent built from fileName.
        FileContent fileContent = new FileContent(fileName);
        imageField.setFileName(fileContent.getFileName());

        imageField.setFilePath(fileContent.getFile().getPath());

        // Without an activity or a record, nothing is added and the current list is returned
        // unchanged.
        if (context != null && context.getSzkSzk() != null) {
            imageField.setSzkId(context.getSzkSzk().getId());
            imageAdapter.add(imageField);
            imageAdapter.notifyDataSetInvalidated();
        }
        return imageAdapter != null ? imageAdapter.getAll() : new ArrayList<ImageField>();
    }

    public void refreshImageList() {
        // Forces the list to rebuild, for callers that change the image data outside this
        // fragment.
        imageAdapter.notifyDataSetInvalidated();
    }
}
