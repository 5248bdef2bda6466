// Stand-in for Answers' ContentViewEvent (Fabric is a server that can't be had here).
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(contentName);
    }
}
