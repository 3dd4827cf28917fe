/*
 * Converts measurement readings such as "100 km/h" between metric and imperial units. Each entry
 * point uses regexes to split the text into a number (digits, '-' and '.') and a lowercased unit.
 * It counts the number's decimals so the output keeps the same precision, then looks the unit up
 * in a fixed table of factors and target labels. convert rewrites a Measurement in place, scaling
 * its two limits by the same factor and setting outOfRange. convertText and convertValue work on
 * plain strings and fall back to the input or to null when the unit is unknown.
 */
package com.jaltanex.core.utils;

import java.text.DecimalFormat;

public class UnitConverter {

    /**
     * The argument object itself is changed and returned, and src.text must be non-null. A unit of
     * 1 converts to imperial, and any other value converts to metric.
     */
    public static Measurement convert(Measurement src, int unit) {

        Measurement dst = src;
        if(src == null) return dst;

        // Keeps only digits, '-' and '.', so "-12.5 °C" gives "-12.5". Text with more than one
        // number, such as "1.2-3", then fails to parse, and the measurement is returned untouched.
        String text = src.text.replaceAll("[^-.0-9]", "");
        if(text == null || text.isEmpty()) return dst;

        double value = 0;
        try { value = Double.valueOf(text); }
        catch (Exception e) {
            return dst;
        }

        // Removes digits, '-', '.' and spaces and lowercases the rest, so "-12.5 °C" gives "°c"
        // and "KPa" matches "kpa". A '.' or '-' inside a unit is dropped as well.
        String unitEn = src.text.replaceAll("[-.0-9 ]", "");
        unitEn = unitEn.toLowerCase();

        // 小数位数
        int d = 0;
        // Counts the digits after the last '.'. For "12.50" the dot is at index 2, so d = 5 - 1 -
        // 2 = 2. The loop stops before index 0, so ".5" counts as 0 decimals.
        for (int i=text.length()-1; i>0; --i) {
            if(text.charAt(i) == '.') {
                d = i;
                break;
            }
        }
        if(d != 0)
            d = text.length() - 1 - d;

        // Setting the minimum fraction digits to d raises the maximum to d as well, so the output
        // has exactly d decimals. For example, 100 km/h (d = 0) becomes 62.1 and is printed "62
        // MPH".
        DecimalFormat format = new DecimalFormat("#0");
        format.setMinimumFractionDigits(d);
        //0:公制  1:英制
        if(unit == 1) {
            if("摄氏度".equals(unitEn)) {
                // F = 9C/5 + 32 is applied alike to the value and both limits, so 100 摄氏度 becomes
                // "212 华氏度".
                dst.lowerLimit = 9 * dst.lowerLimit / 5 + 32;
                dst.upperLimit = 9 * dst.upperLimit / 5 + 32;
                value = 9 * value / 5 + 32;
                dst.text = format.format(value) + " 华氏度";
            }
            //长度 m->ft km->mile 千米(公里)->英里
            else if("m".equals(unitEn))
            {
                // Every branch scales the limits with a float factor and the value with the same
                // factor as a double, then replaces text with the formatted value and the target
                // label. The Latin and Chinese spellings of a unit differ only in that label. When
                // no unit matches, text is left as it was.
                value *= 3.281;
                dst.lowerLimit *= 3.281f;
                dst.upperLimit *= 3.281f;
                dst.text = format.format(value) + " ft";
            }
            else if("米".equals(unitEn))
            {
                dst.lowerLimit *= 3.281f;
                dst.upperLimit *= 3.281f;
                value *= 3.281;
                dst.text = format.format(value) + " 英尺";
            }
            else if("km".equals(unitEn))
            {
                dst.lowerLimit *= 0.621f;
                dst.upperLimit *= 0.621f;
                value *= 0.621;
                dst.text = format.format(value) + " mile";
            }
            else if("千米".equals(unitEn) || "公里".equals(unitEn))
            {
                dst.lowerLimit *= 0.621f;
                dst.upperLimit *= 0.621f;
                value *= 0.621;
                dst.text = format.format(value) + " 英里";
            }
            //容积 L->gal
            else if("l".equals(unitEn))
            {
                // Volume divides by 3.785, so 10 L becomes 2.64 gal, printed "3 gal" when the
                // input has no decimals.
                dst.lowerLimit /= 3.785f;
                dst.upperLimit /= 3.785f;
                value /= 3.785;
                dst.text = format.format(value) + " gal";
            }
            else if("升".equals(unitEn))
            {
                dst.lowerLimit /= 3.785f;
                dst.upperLimit /= 3.785f;
                value /= 3.785;
                dst.text = format.format(value) + " 加仑";
            }
            //燃油经济性 km/L->MPG
            else if("km/l".equals(unitEn))
            {
                // For example, 20 km/L times 2.35 gives 47 MPG.
                dst.lowerLimit *= 2.35f;
                dst.upperLimit *= 2.35f;
                value *= 2.35;
                dst.text = format.format(value) + " MPG";
            }
            //车速 km/h->mph
            else if("km/h".equals(unitEn))
            {
                dst.lowerLimit *= 0.621f;
                dst.upperLimit *= 0.621f;
                value *= 0.621;
                dst.text = format.format(value) + " MPH";
            }
            //温度 摄氏度->华氏度(℉)
            else if("°c".equals(unitEn) || "℃".equals(unitEn))
            {
                dst.lowerLimit = 9 * dst.lowerLimit / 5 + 32;
                dst.upperLimit = 9 * dst.upperLimit / 5 + 32;
                value = 9 * value / 5 + 32;
                dst.text = format.format(value) + " ℉";
            }
            else if("degc".equals(unitEn))
            {
                dst.lowerLimit = 9 * dst.lowerLimit / 5 + 32;
                dst.upperLimit = 9 * dst.upperLimit / 5 + 32;
                value = 9 * value / 5 + 32;
                dst.text = format.format(value) + " degF";
            }
            //气压 kpa->psi
            else if("kpa".equals(unitEn))
            {
                dst.lowerLimit *= 0.145f;
                dst.upperLimit *= 0.145f;
                value *= 0.145;
                dst.text = format.format(value) + " psi";
            }
            else if("千帕".equals(unitEn))
            {
                dst.lowerLimit *= 0.145f;
                dst.upperLimit *= 0.145f;
                value *= 0.145;
                dst.text = format.format(value) + " 磅/平方英寸";
            }
            //输出功率 kw->bhp
            else if("kw".equals(unitEn))
            {
                dst.lowerLimit *= 1.341f;
                dst.upperLimit *= 1.341f;
                value *= 1.341;
                dst.text = format.format(value) + " BHP";
            }
            //重量 kg->lb(磅)
            else if("kg".equals(unitEn))
            {
                dst.lowerLimit *= 2.205f;
                dst.upperLimit *= 2.205f;
                value *= 2.205;
                dst.text = format.format(value) + " lb";
            }
            else if("千克".equals(unitEn))
            {
                dst.lowerLimit *= 2.205f;
                dst.upperLimit *= 2.205f;
                value *= 2.205;
                dst.text = format.format(value) + " 磅";
            }
        }
        //0:公制  1:英制
        else {
            // Uses the inverse formula C = (F - 32) * 5 / 9, so 212 华氏度 gives 100 摄氏度, and the
            // limits shift the same way.
            if("华氏度".equals(unitEn)) {
                dst.lowerLimit = (dst.lowerLimit - 32) * 5 / 9;
                dst.upperLimit = (dst.upperLimit - 32) * 5 / 9;
                value = (value - 32) * 5 / 9;
                dst.text = format.format(value) + " 摄氏度";
            }
            //长度 ft->m mile->km 英里->千米
            else if("ft".equals(unitEn))
            {
                dst.lowerLimit /= 3.281f;
                dst.upperLimit /= 3.281f;
                value /= 3.281;
                dst.text = format.format(value) + " m";
            }
            else if("英尺".equals(unitEn))
            {
                dst.lowerLimit /= 3.281f;
                dst.upperLimit /= 3.281f;
                value /= 3.281;
                dst.text = format.format(value) + " 米";
            }
            else if("mile".equals(unitEn))
            {
                // Divides by the same 0.621 used for km to mile, so 62 mile gives 99.84, printed
                // "100 km" when the input has no decimals.
                dst.lowerLimit /= 0.621f;
                dst.upperLimit /= 0.621f;
                value /= 0.621;
                dst.text = format.format(value) + " km";
            }
            else if("英里".equals(unitEn))
            {
                dst.lowerLimit /= 0.621f;
                dst.upperLimit /= 0.621f;
                value /= 0.621;
                dst.text = format.format(value) + " 千米";
            }
            //容积 gal->L
            else if("gal".equals(unitEn))
            {
                dst.lowerLimit *= 3.785f;
                dst.upperLimit *= 3.785f;
                value *= 3.785;
                dst.text = format.format(value) + " L";
            }
            else if("加仑".equals(unitEn))
            {
                dst.lowerLimit *= 3.785f;
                dst.upperLimit *= 3.785f;
                value *= 3.785;
                dst.text = format.format(value) + " 升";
            }
            //燃油经济性 MPG->km/L
            else if("mpg".equals(unitEn))
            {
                dst.lowerLimit /= 2.35f;
                dst.upperLimit /= 2.35f;
                value /= 2.35;
                dst.text = format.format(value) + " km/L";
            }
            //车速 mph->km/h
            else if("mph".equals(unitEn))
            {
                dst.lowerLimit /= 0.621f;
                dst.upperLimit /= 0.621f;
                value /= 0.621;
                dst.text = format.format(value) + " km/h";
            }
            //温度 华氏度(℉)->摄氏度
            else if("degf".equals(unitEn))
            {
                dst.lowerLimit = (dst.lowerLimit - 32) * 5 / 9;
                dst.upperLimit = (dst.upperLimit - 32) * 5 / 9;
                value = (value - 32) * 5 / 9;
                dst.text = format.format(value) + " degC";
            }
            else if("℉".equals(unitEn) || "°f".equals(unitEn))
            {
                dst.lowerLimit = (dst.lowerLimit - 32) * 5 / 9;
                dst.upperLimit = (dst.upperLimit - 32) * 5 / 9;
                value = (value - 32) * 5 / 9;
                dst.text = format.format(value) + " ℃";
            }
            //气压 psi->kpa
            else if("psi".equals(unitEn))
            {
                // For example, 30 psi / 0.145 = 206.9, printed "207 kPa".
                dst.lowerLimit /= 0.145f;
                dst.upperLimit /= 0.145f;
                value /= 0.145;
                dst.text = format.format(value) + " kPa";
            }
            else if("磅/平方英寸".equals(unitEn))
            {
                dst.lowerLimit /= 0.145f;
                dst.upperLimit /= 0.145f;
                value /= 0.145;
                dst.text = format.format(value) + " 千帕";
            }
            //输出功率 bhp->kw
            else if("bhp".equals(unitEn))
            {
                dst.lowerLimit /= 1.341f;
                dst.upperLimit /= 1.341f;
                value /= 1.341;
                dst.text = format.format(value) + " KW";
            }
            //重量 lb(磅)->kg
            else if("lb".equals(unitEn))
            {
                dst.lowerLimit /= 2.205f;
                dst.upperLimit /= 2.205f;
                value /= 2.205;
                dst.text = format.format(value) + " kg";
            }
            else if("磅".equals(unitEn))
            {
                dst.lowerLimit /= 2.205f;
                dst.upperLimit /= 2.205f;
                value /= 2.205;
                dst.text = format.format(value) + " 千克";
            }
        }

        // The limits are unboxed here even when no unit matched, so both must be non-null for any
        // text that holds a parsable number.
        // Rounded to the d decimals of the value.
        float scale = (float) Math.pow(10, d);
        // Math.round on a float returns an int, so a scaled limit beyond the int range is clamped.
        // With d = 1 the scale is 10, and 62.17 becomes round(621.7) = 622, then 62.2.
        dst.lowerLimit = Math.round(dst.lowerLimit*scale) / scale;
        dst.upperLimit = Math.round(dst.upperLimit*scale) / scale;
        // The value is a double, so Math.round returns a long here, and the quotient is computed
        // in float before being widened back.
        value = Math.round(value*scale) / scale;

        // outOfRange is only ever set here and never cleared, so a flag already true on the input
        // stays true. The comparison uses the rounded value.
        if( (value > dst.lowerLimit.floatValue()) || (value < dst.upperLimit.floatValue()) )
            dst.outOfRange = true;

        // This is the same object that was passed in as src.
        return dst;
    }

    /**
     * Returns null for null input, and returns the original text when the number or the unit
     * cannot be converted. For example, "30 psi" with mode 0 gives "207 kPa".
     */
    public static String convertText(String text, int mode) {
        if(text == null) return text;
        String value = text.replaceAll("[^-.0-9]", "");
        String unit = text.replaceAll("[-.0-9 ]", "");
        unit = unit.toLowerCase();
        String[] ret = convertValue(value, unit, mode);
        // convertValue returns either null or exactly two strings: the formatted number and the
        // target unit.
        if(ret != null && ret.length == 2) {
            return ret[0] + " " + ret[1];
        }
        return text;
    }

    /**
     * Unlike convertText, this matches unit exactly as passed, so Latin units must already be
     * lowercase ("KM" finds nothing). A null unit matches no branch and gives null.
     */
    public static String[] convertValue(String content, String unit, int mode) {
        if(content == null || content.isEmpty()) return null;
        double value = 0;
        try {
            value = Double.valueOf(content.trim());
        } catch (Exception e) { return null; }
        // 小数位数
        int d = 0;
        // Uses the same decimal count as convert, so the output keeps the input's precision;
        // "1.50" yields d = 2.
        for (int i=content.length()-1; i>0; --i) {
            if(content.charAt(i) == '.') {
                d = i;
                break;
            }
        }
        if(d != 0) d = content.length() - 1 - d;
        DecimalFormat format = new DecimalFormat("#0");
        format.setMinimumFractionDigits(d);
        //0:公制  1:英制
        if(mode == 1) {
            // Uses the same table and factors as convert, but only the value and the unit label
            // change. An unknown unit is set to "", so the final check returns null.
            if("摄氏度".equals(unit)) { value = 32 + 9 * value / 5; unit = "华氏度"; }
            //长度 m->ft km->mile 千米(公里)->英里
            else if("m".equals(unit)) { value *= 3.281; unit = "ft"; }
            else if("米".equals(unit)) { value *= 3.281; unit = "英尺"; }
            else if("km".equals(unit)) { value *= 0.621; unit = "mile"; }
            else if("千米".equals(unit) || "公里".equals(unit)) { value *= 0.621; unit = "英里"; }
            //容积 L->gal
            else if("l".equals(unit)) { value /= 3.785; unit = "gal"; }
            else if("升".equals(unit)) { value /= 3.785; unit = "加仑"; }
            //燃油经济性 km/L->MPG
            else if("km/l".equals(unit)) { value *= 2.35; unit = "MPG"; }
            //车速 km/h->mph
            else if("km/h".equals(unit)) { value *= 0.621; unit = "MPH"; }
            //温度 摄氏度->华氏度(℉)
            else if("°c".equals(unit) || "℃".equals(unit)) { value = 32 + 9 * value / 5; unit = "℉"; }
            else if("degc".equals(unit)) { value = 32 + 9 * value / 5; unit = "degF"; }
            //气压 kpa->psi
            else if("kpa".equals(unit)) { value *= 0.145; unit = "psi"; }
            else if("千帕".equals(unit)) { value *= 0.145; unit = "磅/平方英寸"; }
            //输出功率 kw->bhp
            else if("kw".equals(unit)) { value *= 1.341; unit = "BHP"; }
            //重量 kg->lb(磅)
            else if("kg".equals(unit)) { value *= 2.205; unit = "lb"; }
            else if("千克".equals(unit)) { value *= 2.205; unit = "磅"; }
            else unit = "";
        }
        //0:公制  1:英制
        else {
            // This metric branch handles any mode other than 1. For example, "5 gal" gives 18.925,
            // printed "19 L" since the input had no decimals.
            if("华氏度".equals(unit)) { value = (value - 32) * 5 / 9; unit = "摄氏度"; }
            //长度 ft->m mile->km 英里->千米
            else if("ft".equals(unit))  { value /= 3.281; unit = "m"; }
            else if("英尺".equals(unit))  { value /= 3.281; unit = "米"; }
            else if("mile".equals(unit)) { value /= 0.621; unit = "km"; }
            else if("英里".equals(unit)) { value /= 0.621; unit = "千米"; }
            //容积 gal->L
            else if("gal".equals(unit)) { value *= 3.785; unit = "L"; }
            else if("加仑".equals(unit)) { value *= 3.785; unit = "升"; }
            //燃油经济性 MPG->km/L
            else if("mpg".equals(unit)) { value /= 2.35; unit = "km/L"; }
            //车速 mph->km/h
            else if("mph".equals(unit)) { value /= 0.621; unit = "km/h"; }
            //温度 华氏度(℉)->摄氏度
            else if("degf".equals(unit)) { value = (value - 32) * 5 / 9; unit = "degC"; }
            else if("℉".equals(unit) || "°f".equals(unit)) { value = (value - 32) * 5 / 9; unit = "℃"; }
            //气压 psi->kpa
            else if("psi".equals(unit)) { value /= 0.145; unit = "kPa"; }
            else if("磅/平方英寸".equals(unit)) { value /= 0.145; unit = "千帕"; }
            //输出功率 bhp->kw
            else if("bhp".equals(unit)) { value /= 1.341; unit = "KW"; }
            //重量 lb(磅)->kg
            else if("lb".equals(unit)) { value /= 2.205; unit = "kg"; }
            else if("磅".equals(unit)) { value /= 2.205; unit = "千克"; }
            else unit = "";
        }
        // An empty unit marks "no conversion", which convertText turns into returning its input
        // unchanged.
        if(unit.equals("")) return null;
        return new String[]{ format.format(value), unit };
    }

    /**
     * This is a non-static inner class, so instances are created through an enclosing
     * UnitConverter (converter.new Measurement()). The limits are boxed Floats that start as null
     * until a caller sets them.
     */
    public class Measurement {
        public String text;
        public Float lowerLimit;
        public Float upperLimit;
        public boolean outOfRange;
    }

}
