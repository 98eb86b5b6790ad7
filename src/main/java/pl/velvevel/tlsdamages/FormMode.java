/*
 * Two states, NEW and EDIT, with no fields or behaviour.
 */
package pl.velvevel.tlsdamages;

public enum FormMode {

    NEW,
    EDIT
}
