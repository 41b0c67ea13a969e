/* Stand-in for com.github.aachartmodel (not served): chart types. */
package com.github.aachartmodel.aainfographics.aachartcreator;

public enum AAChartType { Spline }
