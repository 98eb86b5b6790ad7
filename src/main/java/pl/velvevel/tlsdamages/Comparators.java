package pl.velvevel.tlsdamages;

import java.util.Comparator;

import pl.velvevel.tlsdamages.entity.TLSDamagesSysDic;

public class Comparators {

    /**
     * Orders by name; a null entry or name throws.
     */
    public static Comparator<TLSDamagesSysDic> SYSDIC_COMPARATOR = new Comparator<TLSDamagesSysDic>() {
        @Override
        public int compare(TLSDamagesSysDic o1, TLSDamagesSysDic o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Orders by value. If either entry or its value is null, 100 is returned, ranking o1 after o2.
     */
    public static Comparator<TLSDamagesSysDic> SYSDIC_VALUE_COMPARATOR = new Comparator<TLSDamagesSysDic>() {
        @Override
        public int compare(TLSDamagesSysDic o1, TLSDamagesSysDic o2) {
            if ((o1 != null && o2 != null) && (o1.getValue()!=null && o2.getValue()!=null))
                return o1.getValue().compareTo(o2.getValue());
            else
                return 100;
        }
    };
}
