/*
 * Orders strings case-insensitively by lowercasing each character pair until one differs, so "abc"
 * against "ABD" yields 'c' - 'd' = -1. When one string is a prefix of the other, the length
 * difference decides, so "ab" sorts before "ABC" (2 - 3 = -1).
 */
package com.g1.cdq.platform.datamanager.dao.table;

import java.util.Comparator;

public class CaseInsensitiveStringComparator implements Comparator {
    public static final Comparator INSTANCE = new CaseInsensitiveStringComparator();

    public int compare(Object o1, Object o2) {
        String s1 = (String)o1;
        String s2 = (String)o2;
        char[] chArray1 = s1.toCharArray();
        char[] chArray2 = s2.toCharArray();
        int result = 0;
        int length = Math.min(chArray1.length, chArray2.length);
        for (int i = 0; result == 0 && i < length; i++) {
            char ch1 = Character.toLowerCase(chArray1[i]);
            char ch2 = Character.toLowerCase(chArray2[i]);
            result = ch1 - ch2;
        }
        if (result == 0) {
            result = chArray1.length - chArray2.length;
        }
        return result;
    }
}
