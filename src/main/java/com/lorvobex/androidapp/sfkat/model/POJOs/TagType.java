/*
 * Describes a group of DomainTag values: an id, a name, a flag for whether several tags in the
 * group may be chosen at once, a stored count and the tag list itself. It only holds these values;
 * nothing here enforces the multi-select flag.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.List;

public class TagType {
    int type_id;
    String type_name;
    /**
     * Only stored and returned; the class puts no limit on how many tags are picked.
     */
    boolean type_multi_selected;
    /**
     * Stored as given; nothing here ties it to tags.size().
     */
    int tags_count;
    List<DomainTag> tags;

    public TagType() {
    }

    public TagType(int type_id, String type_name, boolean type_multi_selected, int tags_count, List<DomainTag> tags) {
        this.type_id = type_id;
        this.type_name = type_name;
        this.type_multi_selected = type_multi_selected;
        this.tags_count = tags_count;
        // Keeps the caller's list by reference.
        this.tags = tags;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public boolean isType_multi_selected() {
        return type_multi_selected;
    }

    public void setType_multi_selected(boolean type_multi_selected) {
        this.type_multi_selected = type_multi_selected;
    }

    public int getTags_count() {
        return tags_count;
    }

    public void setTags_count(int tags_count) {
        this.tags_count = tags_count;
    }

    public List<DomainTag> getTags() {
        return tags;
    }

    public void setTags(List<DomainTag> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "TagType{" +
                "type_id=" + type_id +
                ", type_name='" + type_name + '\'' +
                ", type_multi_selected=" + type_multi_selected +
                ", tags_count=" + tags_count +
                ", tags=" + tags +
                '}';
    }
}
