/*
 * Wraps a single list of Events under the name activities. It has only accessors and toString, and
 * the list stays null unless the second constructor or setActivities provides one.
 */
package com.lorvobex.androidapp.sfkat.model.POJOs;

import java.util.List;

public class UserEvent {
    List<Events> activities;

    public UserEvent() {
    }

    public UserEvent(List<Events> activities) {
        this.activities = activities;
    }

    public List<Events> getActivities() {
        return activities;
    }

    public void setActivities(List<Events> activities) {
        this.activities = activities;
    }

    @Override
    public String toString() {
        return "UserEvent{" +
                "activities=" + activities +
                '}';
    }
}
