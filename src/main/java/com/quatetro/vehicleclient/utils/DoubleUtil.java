/*
 * Adds, subtracts and multiplies doubles through BigDecimal values built from their decimal
 * strings, so 0.1 plus 0.2 gives 0.3 rather than 0.30000000000000004.
 */
package com.quatetro.vehicleclient.utils;

import java.math.BigDecimal;

/**
 * 精确的加减乘运算
 */
public class DoubleUtil {

    public static double sum(double a, double b) {
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double sub(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
