/*
 * Converts between three naming forms with plain string work. These are delimited lower-case
 * database field names such as project_uuid, camel-case property names such as projectUuid, and
 * accessor names such as getProjectUuid. Conversions into property names produce camel case;
 * conversions into field names insert the delimiter before each ASCII capital and lower-case it.
 * Each method returns an empty string, or an empty array, when its main inputs are null or blank,
 * so callers test for emptiness rather than null. generateGetterSetterName chains through the
 * field-to-property conversion.
 */
package jp.ralnovio.adf.core.formatter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.adf.util.StringUtil;

/**
 * We are assuming getters and setters follow the usual get/set naming convention.<br>
 * Also delimiter using '_' is default now.<br>
 */
public class PropertyNameFormatter {
    public static final String DefaultGetterPrefix = "get";
    public static final String DefaultSetterPrefix = "set";
    public static final String DefaultDelimiter = "_";
    /**
     * This is the name derived from getClass, which every object has, so callers drop it.
     */
    public static final String IgnorePropertyName = "class";

    /**
     * These bound the ASCII upper-case range that marks a word start in camel case.
     */
    public static final char CharA = 'A';
    public static final char CharZ = 'Z';


    public static String generatePropertyNameFromDatabaseFieldName(String fieldName, String delimiter) {
        StringBuffer sb = new StringBuffer();

        if (!StringUtil.isNullOrWhiteSpace(fieldName)
                && !StringUtil.isNullOrWhiteSpace(delimiter)) {
            // The field is lower-cased before splitting, and String.split treats the delimiter as
            // a regular expression, so "_" splits literally while "." matches every character.
            String[] fields = fieldName.toLowerCase().split(delimiter);

            if (fields.length > 0) {
                for (int i = 0; i < fields.length; i++) {
                    // Empty segments from repeated or leading delimiters are skipped, and only
                    // index 0 keeps a lower-case start. So "user__name" becomes "userName", but
                    // "_id" becomes "Id".
                    if (!StringUtil.isNullOrEmpty(fields[i])) {
                        if (i == 0) {
                            sb.append(fields[i].substring(0, 1));
                        } else {
                            sb.append(fields[i].substring(0, 1).toUpperCase());
                        }

                        if (fields[i].length() > 1) {
                            sb.append(fields[i].substring(1));
                        }
                    }
                }
            }
        }

        return sb.toString();
    }

    public static String generatePropertyNameFromSetter(String methodName) {
        return generatePropertyNameFromMethod(methodName, DefaultSetterPrefix);
    }

    /**
     * With the "get" prefix, boolean accessors such as "isActive" give an empty name.
     */
    public static String generatePropertyNameFromGetter(String methodName) {
        return generatePropertyNameFromMethod(methodName, DefaultGetterPrefix);
    }

    public static String generatePropertyNameFromMethod(String methodName, String methodPrefix) {
        StringBuffer sb = new StringBuffer();

        if (!StringUtil.isNullOrWhiteSpace(methodName)
                && !StringUtil.isNullOrWhiteSpace(methodPrefix)) {
            // The name must be longer than the prefix, so "get" alone yields an empty string. Only
            // the first remaining character is lower-cased: "getURLPath" gives "uRLPath".
            if (methodName.startsWith(methodPrefix) && methodName.length() > methodPrefix.length()) {
                String property = methodName.substring(methodPrefix.length());

                if (!StringUtil.isNullOrWhiteSpace(property) && !property.equals("")) {
                    sb.append(property.substring(0, 1).toLowerCase());

                    if (property.length() > 1) {
                        sb.append(property.substring(1));
                    }
                }

            }
        }

        return sb.toString();
    }

    public static String[] generatePropertyNamesFromObject(Object obj, Class<?> type) {
        String[] array = new String[0];
        List<String> propertyList = new ArrayList<String>();

        if (obj != null
                && type != null) {

            // getMethods includes inherited public methods, so getClass appears here and is
            // removed by the IgnorePropertyName check. Methods without the get prefix give an
            // empty name and are dropped. Names come from type, and obj is only checked for null.
            Method[] methods = type.getMethods();

            for (Method m : methods) {
                String propertyName = generatePropertyNameFromGetter(m.getName());
                if (!StringUtil.isNullOrWhiteSpace(propertyName) && !propertyName.equals(IgnorePropertyName)) {
                    propertyList.add(generatePropertyNameFromGetter(m.getName()));
                }
            }
        }

        return propertyList.toArray(array);
    }

    public static String generateDatabaseFieldNameFromPropertyName(String property) {
        return generateDatabaseFieldNameFromPropertyName(property, DefaultDelimiter);
    }

    public static String generateDatabaseFieldNameFromPropertyName(String property, String delimiter) {
        StringBuffer sb = new StringBuffer();

        if (!StringUtil.isNullOrWhiteSpace(property)
                && !StringUtil.isNullOrWhiteSpace(delimiter)) {

            // The first character is lower-cased without a delimiter, so "ProjectUuid" and
            // "projectUuid" both give "project_uuid".
            sb.append(property.substring(0, 1).toLowerCase());

            if (property.length() > 1) {
                for (int i = 1; i < property.length(); i++) {
                    char c = property.charAt(i);

                    // Each ASCII capital starts its own segment, so "userID" becomes "user_i_d".
                    // Digits and other characters are copied unchanged.
                    if (c >= CharA && c <= CharZ) {
                        sb.append(delimiter);
                        sb.append(property.substring(i, i + 1).toLowerCase());
                    } else {
                        sb.append(c);
                    }
                }
            }
        }

        return sb.toString();
    }

    public static String generateDatabaseFieldNameFromGetter(String methodName) {
        return generateDatabaseFieldNameFromGetter(methodName, DefaultGetterPrefix, DefaultDelimiter);
    }

    public static String generateDatabaseFieldNameFromGetter(String methodName, String methodPrefix,String delimiter) {
        StringBuffer sb = new StringBuffer();

        if (!StringUtil.isNullOrWhiteSpace(methodName)
                && !StringUtil.isNullOrWhiteSpace(methodPrefix)) {
            // After the prefix is stripped, this follows the same rule as the property conversion:
            // "getProjectUuid" becomes "project_uuid". A name that lacks the prefix, or equals it,
            // gives an empty string.
            if (methodName.startsWith(methodPrefix) && methodName.length() > methodPrefix.length()) {
                String property = methodName.substring(methodPrefix.length());

                if (!StringUtil.isNullOrWhiteSpace(property)) {
                    sb.append(property.substring(0, 1).toLowerCase());

                    if (property.length() > 1) {
                        for (int i = 1; i < property.length(); i++) {
                            char c = property.charAt(i);

                            if (c >= CharA && c <= CharZ) {
                                sb.append(delimiter);
                                sb.append(property.substring(i, i + 1).toLowerCase());
                            } else {
                                sb.append(c);
                            }
                        }
                    }
                }

            }
        }

        return sb.toString();
    }

    /**
     * フィールドの命名規則から呼び出すgetterメソッドを作成します。<br>
     *
     * @param fieldName project_uuid
     * @param delimiter _
     * @return getProjectUuid
     */
    public static String generateGetterName(String fieldName, String delimiter) {
        return generateGetterSetterName(fieldName, delimiter, "get");
    }

    /**
     * フィールドの命名規則から呼び出すsetterメソッドを作成します。<br>
     *
     * @param fieldName project_uuid
     * @param delimiter _
     * @return setProjectUuid
     */
    public static String generateSetterName( String fieldName, String delimiter) {
        return generateGetterSetterName(fieldName, delimiter, "set");
    }

    /**
     * フィールドの命名規則から呼び出すsetter/getterメソッドを作成します。<br>
     *
     * @param fieldName project_uuid
     * @param delimiter _
     * @param prefix set or get
     * @return setProjectUuid or getProjectUuid
     */
    public static String generateGetterSetterName( String fieldName, String delimiter, String prefix) {
        StringBuffer sb = new StringBuffer();
        // Round trip through camel case: "project_uuid" with "_" first gives "projectUuid". Its
        // first letter is then upper-cased after the prefix, giving "getProjectUuid". A blank
        // field name or delimiter leaves the result empty.
        String propertyName = generatePropertyNameFromDatabaseFieldName(fieldName, delimiter);

        if (!StringUtil.isNullOrWhiteSpace(propertyName)) {
            sb.append(prefix);
            sb.append(propertyName.substring(0, 1).toUpperCase());

            if (propertyName.length() > 1) {
                sb.append(propertyName.substring(1));
            }
        }

        return sb.toString();
    }

}
