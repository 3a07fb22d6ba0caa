/*
 * Pairs a text label with an int value; plain fields with no JSON mapping.
 */
package com.bilibili.bbq.account.bean;

/**
 * 名字与数值的组合
 */
public class LabelledValue {

    public String label;

    public int value;
}
