/*
 * Holds one soil reading: a description, a date-time string and eight double measurements, namely
 * temperature, humidity, conductivity, pH, N, P, K and feili. The constructor sets all ten fields
 * at once, and each field also has a setter, so an instance stays mutable after creation. No value
 * is checked, converted or given a unit here.
 */
package com.dornera.soilparamsdetection.bean;

public class SoilElementBean {

    private String description;
    /**
     * Kept as a String, so its format is whatever the caller passes; nothing here parses or orders
     * by it.
     */
    private String dateTime;
    /**
     * Plain doubles with no range enforced; a missing measurement has no marker other than
     * whatever value the caller supplies.
     */
    private double value_temp;
    private double value_hum;
    private double value_conductivity;
    private double value_ph;
    private double value_N;
    private double value_P;
    private double value_K;
    private double value_feili;

    /**
     * The eight numeric parameters are all doubles in the order temp, hum, conductivity, ph, n, p,
     * k, feili, so swapping two arguments still compiles and silently stores each value in the
     * wrong field.
     */
    public SoilElementBean(String description, String dateTime, double temp, double hum, double conductivity, double ph, double n, double p, double k, double feili) {
        this.description = description;
        this.dateTime = dateTime;
        this.value_temp = temp;
        this.value_hum = hum;
        this.value_conductivity = conductivity;
        this.value_ph = ph;
        this.value_N = n;
        this.value_P = p;
        this.value_K = k;
        this.value_feili = feili;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setValue_temp(double value_temp) {
        this.value_temp = value_temp;
    }

    public void setValue_hum(double value_hum) {
        this.value_hum = value_hum;
    }

    public void setValue_conductivity(double value_conductivity) {
        this.value_conductivity = value_conductivity;
    }

    public void setValue_ph(double value_ph) {
        this.value_ph = value_ph;
    }

    public void setValue_N(double value_N) {
        this.value_N = value_N;
    }

    public void setValue_P(double value_P) {
        this.value_P = value_P;
    }

    public void setValue_K(double value_K) {
        this.value_K = value_K;
    }

    public String getDescription() {
        return description;
    }

    public String getDateTime() {
        return dateTime;
    }

    public double getValue_temp() {
        return value_temp;
    }

    public double getValue_hum() {
        return value_hum;
    }

    public double getValue_conductivity() {
        return value_conductivity;
    }

    public double getValue_ph() {
        return value_ph;
    }

    public double getValue_N() {
        return value_N;
    }

    public double getValue_P() {
        return value_P;
    }

    public double getValue_K() {
        return value_K;
    }

    public double getValue_feili() {
        return value_feili;
    }

    /**
     * Completes the set of setters, so every field can be changed after construction.
     */
    public void setValue_feili(double value_feili) {
        this.value_feili = value_feili;
    }
}
