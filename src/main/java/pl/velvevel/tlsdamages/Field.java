/*
 * Mutable, serialisable field bean whose subfields make a tree. Each Field owns a list of child
 * Fields. addSubfield appends to that list, and getSubfields returns the same list object, so a
 * caller that edits the returned list edits the field itself.
 */
package pl.velvevel.tlsdamages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One field of a form: id, text, type (one of FormConst.FIELD_TYPE_*), default value, value and
 * value text, the required and visible flags, its order number and its nested subfields.
 */
public class Field implements Serializable {

    /**
     * Declared so that serialization uses this value rather than one computed from the class
     * shape, which would change whenever members change.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String text;
    private String type;
    private String defaultValue;
    private String value;
    private String valueText;
    /**
     * Both flags start false until a setter runs, so a new field is neither required nor visible.
     */
    private boolean required;
    private boolean visible;
    /**
     * Defaults to 0; nothing here keeps order numbers unique or sorted.
     */
    private int orderNr;
    /**
     * Created eagerly, so getSubfields never returns null for a new field; the list keeps
     * insertion order.
     */
    private List<Field> subfields = new ArrayList<Field>();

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getOrderNr() {
        return orderNr;
    }

    public void setOrderNr(int orderNr) {
        this.orderNr = orderNr;
    }

    public List<Field> getSubfields() {
        return subfields;
    }

    public void addSubfield(Field subfield) {
        subfields.add(subfield);
    }
}
