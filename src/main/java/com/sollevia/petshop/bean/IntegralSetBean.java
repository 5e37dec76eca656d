/*
 * Plain data holder with three nullable boxed values, two Double and one Integer, each read and
 * written through a plain getter and setter with no checks or derived logic.
 */
package com.sollevia.petshop.bean;

public class IntegralSetBean {

    private Double ceiling;
    private Double proportion;
    private Integer integral;

    public Double getCeiling() {
        return ceiling;
    }

    public void setCeiling(Double ceiling) {
        this.ceiling = ceiling;
    }

    public Double getProportion() {
        return proportion;
    }

    public void setProportion(Double proportion) {
        this.proportion = proportion;
    }

    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
    }
}
