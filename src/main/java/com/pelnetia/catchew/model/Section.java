/*
 * Describes a section by id, name and type strings. SectionedArticles.addArticle reads the type to
 * pick one of three group lists and parses the id as the position of a group in it, so there the
 * id must be a decimal integer.
 */
package com.pelnetia.catchew.model;

public class Section extends BaseItem {
    private String sectionId;
    private String sectionName;
    private String sectionType;

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }
}
