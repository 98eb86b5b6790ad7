/*
 * Comparators for sorting dictionary entries, one by name and one by value.
 */
package pl.velvevel.tlsdamages;

import java.util.Comparator;

import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;

public class Comparators {

    public static Comparator<TLSDamagesSysDic> SYSDIC_COMPARATOR = new Comparator<TLSDamagesSysDic>() {
        @Override
        public int compare(TLSDamagesSysDic o1, TLSDamagesSysDic o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Orders by value; entries that are null or have no value, such as the empty choice, go first.
     */
    public static Comparator<TLSDamagesSysDic> SYSDIC_VALUE_COMPARATOR = new Comparator<TLSDamagesSysDic>() {
        @Override
        public int compare(TLSDamagesSysDic o1, TLSDamagesSysDic o2) {
            if ((o1 != null && o2 != null) && (o1.getValue()!=null && o2.getValue()!=null))
                return o1.getValue().compareTo(o2.getValue());
            else
                return Boolean.compare(o2 == null || o2.getValue() == null, o1 == null || o1.getValue() == null);
        }
    };
}
