/* Stand-in for com.github.aachartmodel (not served): the scrollable plot area setting. */
package com.github.aachartmodel.aainfographics.aaoptionsmodel;

public class AAScrollablePlotArea {
    public Float scrollPositionX;

    public AAScrollablePlotArea scrollPositionX(Float scrollPositionX) {
        this.scrollPositionX = scrollPositionX;
        return this;
    }
}
