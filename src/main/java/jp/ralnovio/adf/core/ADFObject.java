/*
 * Base class with a reflective toString for debugging. It writes the runtime class name through
 * StringUtil.appendLine, then a bracketed list of "name:value" pairs. Each pair comes from a
 * public method whose name starts with "get", with the name derived by PropertyNameFormatter. The
 * getClass entry is skipped, and a getter that throws contributes its exception message in place
 * of a value.
 */
package jp.ralnovio.adf.core;

import java.lang.reflect.Method;

import jp.ralnovio.adf.core.formatter.PropertyNameFormatter;
import jp.ralnovio.adf.util.StringUtil;

public abstract class ADFObject {

    private static final String Brace_R = "]";
    private static final String Brace_L = "[";
    private static final String ToStringDelimiter = ":";
    private static final String Comma = ", ";

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        Class<?> c = this.getClass();
        Method[] methods = c.getMethods();

        StringUtil.appendLine(sb, c.getName());

        sb.append(Brace_L);

        for (Method m : methods) {
            if (m.getName().startsWith("get")) {
                String propertyName = PropertyNameFormatter.generatePropertyNameFromGetter(m.getName());

                if (!StringUtil.isNullOrWhiteSpace(propertyName)
                        && !propertyName.equals(PropertyNameFormatter.IgnorePropertyName)) {
                    sb.append(propertyName);
                    sb.append(ToStringDelimiter);

                    try {
                        // The invoke passes no arguments, so a public get-prefixed method that
                        // takes parameters fails here and shows its exception message.
                        sb.append(m.invoke(this));
                    } catch (Exception e) {
                        sb.append(e.getMessage());
                    }

                    sb.append(Comma);
                }
            }
        }

        if (sb.length() >= Comma.length()) {
            // Drops the ", " left after the last appended pair.
            sb.delete(sb.length() - Comma.length(), sb.length());
        }

        sb.append(Brace_R);

        return sb.toString();
    }

}
