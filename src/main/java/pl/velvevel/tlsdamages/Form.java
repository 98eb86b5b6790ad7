package pl.velvevel.tlsdamages;

import java.util.ArrayList;
import java.util.List;

/**
 * A form read from or written to a form XML file: its id, text and key field id, the file name it
 * came from, its fields and, in a separate list, its image fields.
 */
public class Form {

    private String id;
    private String text;
    private String keyFieldId;
    private String fileName;
    private List<Field> objects = new ArrayList<Field>();
    private List<ImageField> imageFields = new ArrayList<ImageField>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getKeyFieldId() {
        return keyFieldId;
    }

    public void setKeyFieldId(String keyFieldId) {
        this.keyFieldId = keyFieldId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The fields other than image fields, in file order.
     */
    public List<Field> getObjects() {
        return objects;
    }

    public List<ImageField> getImageFields() {
        return imageFields;
    }
}
