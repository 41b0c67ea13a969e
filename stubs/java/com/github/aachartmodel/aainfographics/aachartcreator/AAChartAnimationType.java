/* Stand-in for com.github.aachartmodel (not served): chart animation types. */
package com.github.aachartmodel.aainfographics.aachartcreator;

public enum AAChartAnimationType { SwingFromTo }
