/*
 * Replaces the platform library's resource list, which can't be had here.
 */
package com.vmware.vcac.platform.rest.data;

import java.util.List;

/**
 * A list of resources as the server sends it: {"content":[...]}.
 */
public class Resources<T> {
    private List<T> content;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }
}
