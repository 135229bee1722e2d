/*
 * Holds one setting as public fields: a short id, a string value and a string type.
 */
package com.dornera.soilparamsdetection.bean;

public class OneparanBean {
    public short id ;
    public String value ;  //设置的参数值
    public String dataType;
}
