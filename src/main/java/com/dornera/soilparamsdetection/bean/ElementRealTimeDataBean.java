package com.dornera.soilparamsdetection.bean;

/**
 * One card of the main grid: type 0..7 is temperature, humidity, conductivity, pH, N, P, K and
 * fertility, in that order.
 */
public class ElementRealTimeDataBean {
    private String name;
    private int type;
    private double value;
    private boolean selected;

    public ElementRealTimeDataBean() {
    }

    public ElementRealTimeDataBean(String name, int type, double value, boolean selected) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
