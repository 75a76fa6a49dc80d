/*
 * Base for model objects, giving each a label and a detail string that subclasses can also reach
 * directly as protected fields.
 */
package com.pelnetia.catchew.model;

public class BaseItem {
    protected String label;
    protected String detail;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLabel() {
        return label;
    }

    public String getDetail() {
        return detail;
    }
}
