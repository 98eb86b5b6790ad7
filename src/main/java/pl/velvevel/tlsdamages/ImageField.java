/*
 * Wraps a form Field of type image, using the field's value as the file name and its value text as
 * the file path. The setters write through to the field, so saving the form stores them.
 */
package pl.velvevel.tlsdamages;

import java.io.Serializable;

public class ImageField implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long szkId;
    private Field field;
    private boolean checked;
    private String fileName;
    private String filePath;

    public ImageField() {
        this.field = new Field();

        // A new image field gets "image" as both its id and its type.
        this.field.setId(FormConst.FIELD_TYPE_IMAGE);
        field.setType(FormConst.FIELD_TYPE_IMAGE);
    }

    public ImageField(Field field) {
        this.field = field;

        fileName = field.getValue();
        filePath = field.getValueText();

    }

    public Field getField() {
        return field;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.field.setValue(fileName);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        this.field.setValueText(filePath);
    }

    /**
     * Overwrites the same field value that setFileName uses. Afterwards getFileName still returns
     * the name, while the field, and any saved form, carries the Base64 content.
     */
    public void setBase64(String base64) {
        this.field.setValue(base64);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSzkId() {
        return szkId;
    }

    public void setSzkId(long szkId) {
        this.szkId = szkId;
    }
}
