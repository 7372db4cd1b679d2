/*
 * Plain holder for one list entry, either a file or a folder, filled through setters. The adapter,
 * the category scan and the comparator read it, and its getters shape the JSON that openMode hands
 * back to JS.
 */
package com.af.aq_chooseflie.model;

/**
 * 目录中的一项：文件或文件夹
 */
public class Mulu {
    private String name;
    private String time; // 修改时间 yyyy-MM-dd HH:mm:ss
    /**
     * Milliseconds since the epoch as a decimal string; SortComparator parses it with
     * Long.parseLong, so it must be set to digits on every item it sorts.
     */
    private String timestamp;
    private String path;
    /**
     * Human-readable size, which the adapter shows for files only.
     */
    private String size;
    private boolean directory;
    private String type; // 扩展名
    private long sizeHolp; // 字节数
    /**
     * Selection state; the adapter reads it on each bind and DirFragment.refreshSort writes it.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean getDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSizeHolp() {
        return sizeHolp;
    }

    public void setSizeHolp(long sizeHolp) {
        this.sizeHolp = sizeHolp;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
