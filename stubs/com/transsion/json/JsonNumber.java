// Stand-in for the Transsion JSON binding library (com.transsion.json, vendor, not served): a JSON number kept as its text until a type is chosen.
package com.transsion.json;

public class JsonNumber extends Number {
    private final String text;

    public JsonNumber(String text) {
        this.text = text.trim();
    }

    /** True when the text is a whole number that fits a long. */
    public boolean isLong() {
        if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
            return false;
        }
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public int intValue() {
        return (int) longValue();
    }

    @Override
    public long longValue() {
        return isLong() ? Long.parseLong(text) : (long) doubleValue();
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        return Double.parseDouble(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
