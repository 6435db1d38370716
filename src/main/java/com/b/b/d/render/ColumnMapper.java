/*
 * Turns configuration and header strings into lookups: one method maps quoted names to the labels
 * in front of them, and the other translates each field to its column position in a header row.
 */
package com.b.b.d.render;

import com.draterel.printer.core.FieldDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColumnMapper {
    // Maps the quoted part of each entry to the text in front of it.
    public static Map<String, String> parseKeyValuePairs(String[] allConfigNames) {
        // The first group is greedy, so Part Name"part_name" gives the entry part_name -> Part
        // Name. Entries without a quoted tail are skipped, and a repeated quoted name keeps the
        // last label.
        String regex = "(.+)\"(.+)\"";
        Map<String, String> mappedNames = new HashMap<>();
        Pattern pattern = Pattern.compile(regex);

        for (String name : allConfigNames) {
            Matcher matcher = pattern.matcher(name);
            if (matcher.find() && matcher.groupCount() == 2) {
                mappedNames.put(matcher.group(2), matcher.group(1));
            }
        }

        return mappedNames;
    }

    // Finds each field's column in the headers; the index of a "quantity" column goes into specialColumns[0].
    public static int[] mapColumnIndexes(FieldDescriptor[] originals, String[] dbHeaders, int[] specialColumns) throws PrinterException {
        HashMap map = new HashMap();

        int i;
        for(i = 0; i < dbHeaders.length; ++i) {
            map.put(dbHeaders[i], i);
            // The match ignores case and the last matching header wins; specialColumns is left
            // untouched when no header matches. Example: headers name, QUANTITY, price with fields
            // price, name return [2, 0] and set specialColumns[0] to 1.
            if (dbHeaders[i].toLowerCase().equals("quantity")) {
                specialColumns[0] = i;
            }
        }

        int[] newIndexes = new int[originals.length];

        for(i = 0; i < originals.length; ++i) {
            Integer newIdx = (Integer)map.get(originals[i].fieldName);
            if (newIdx == null) {
                throw new PrinterException("Column headings do not match data...cannot sort.");
            }

            newIndexes[i] = newIdx.intValue();
        }

        return newIndexes;
    }
}
